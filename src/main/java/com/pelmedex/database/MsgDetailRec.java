/*
 * Holds one message's text, sender and recipient ids, attachment fields, send status, local id and
 * an optional bitmap, with plain getters and setters. The fields are package-private, so classes
 * in this package can read and write them directly as well as through the accessors.
 */
package com.pelmedex.database;

import android.graphics.Bitmap;

import java.util.List;

public class MsgDetailRec 
{
		String fileidentity;
		String filename;
		String filepath;
		String Content;
		String fromids;
		String privateletterid;
		
		String toids;

		/**
		 * Starts null; getConfiglist returns the stored list itself rather than a copy.
		 */
		List<Config_file> configlist;
		int ishaveattatchfile;

		long createTime;

		int sendstatus;			//发送状态
		
		int localid;
		Bitmap bitmap;

		/**
		 * Copies all thirteen fields from the argument; configlist and bitmap are copied as
		 * references, so both records then share one list and one Bitmap, and later changes
		 * through either are seen by both.
		 */
		public void copy(MsgDetailRec copy)
		{
			this.Content = copy.Content;
			this.fromids = copy.fromids;
			this.privateletterid = copy.privateletterid;
			this.configlist = copy.configlist;
			this.ishaveattatchfile = copy.ishaveattatchfile;
			this.createTime = copy.createTime;
			this.sendstatus = copy.sendstatus;
			this.localid = copy.localid;
			this.bitmap = copy.bitmap;
			this.filename = copy.filename;
			this.filepath = copy.filepath;
			this.fileidentity = copy.fileidentity;
			this.toids = copy.toids;
		}
		
		public String getFileidentity() {
			return fileidentity;
		}


		public void setFileidentity(String fileidentity) {
			this.fileidentity = fileidentity;
		}


		public String getFilename() {
			return filename;
		}


		public void setFilename(String filename) {
			this.filename = filename;
		}


		public String getFilepath() {
			return filepath;
		}


		public void setFilepath(String filepath) {
			this.filepath = filepath;
		}


		public String getContent() {
			return Content;
		}


		public void setContent(String content) {
			// No this is needed, since the lower-case parameter does not hide the capitalised
			// field.
			Content = content;
		}


		public String getFromids() {
			return fromids;
		}


		public void setFromids(String fromids) {
			this.fromids = fromids;
		}


		public String getPrivateletterid() {
			return privateletterid;
		}


		public void setPrivateletterid(String privateletterid) {
			this.privateletterid = privateletterid;
		}


		public List<Config_file> getConfiglist() {
			return configlist;
		}


		public void setConfiglist(List<Config_file> configlist) {
			this.configlist = configlist;
		}


		public int getIshaveattatchfile() {
			return ishaveattatchfile;
		}


		public void setIshaveattatchfile(int ishaveattatchfile) {
			this.ishaveattatchfile = ishaveattatchfile;
		}


		public long getCreateTime() {
			return createTime;
		}


		public void setCreateTime(long createtime) {
			this.createTime = createtime;
		}


		public int getSendstatus() {
			return sendstatus;
		}


		public void setSendstatus(int sendstatus) {
			this.sendstatus = sendstatus;
		}
		

		public int getLocalid() {
			return localid;
		}

		public void setLocalid(int localid) {
			this.localid = localid;
		}
		
		public Bitmap getBitmap() {
			return bitmap;
		}


		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
		public String getToids()
		{
			return toids;
		}

		public void setToids(String toids)
		{
			this.toids = toids;
		}
}
