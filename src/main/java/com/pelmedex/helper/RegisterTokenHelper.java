/*
 * Registers or unregisters a device token with the server and keeps a copy of a token in a text
 * file on external storage. registerToken and unRegisterToken share getRegParams, which picks the
 * server task and sends the current user's id with the token; replies come back to this object as
 * listener. createToken derives a token by hashing. isSaved, saveToken, getToken and removeToken
 * read and write one file per given name under a fixed folder.
 */
package com.pelmedex.helper;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.pelmedex.ActivityBase;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.http.HttpHelperWraper.HttpRequestParam;
import com.pelmedex.http.HttpHelperWraper.OnNetListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class RegisterTokenHelper implements OnNetListener
{
	private Context mSrc;
	
	private final String REGISTER = "register";
	private final String UNREGISTER = "unregister";
	
	public RegisterTokenHelper(Context src)
	{
		mSrc = src;
	}
	
	/**
	 * mSrc must be an ActivityBase, or the cast that reads the user id throws ClassCastException;
	 * a type other than the two constants leaves param.task unset.
	 */
	private HttpRequestParam getRegParams(String type,String token)
	{
		HttpHelperWraper http = new HttpHelperWraper();
		HttpRequestParam param = http.getParam();
		if (type.equals(REGISTER))
		{
			param.task = "user_registeUserTokenByAndrold.json";
		}else if (type.equals(UNREGISTER)) {
			param.task = "user_unregisteUserToken.json";
		}
		
		param.ctx = mSrc;
		param.listener = this;
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		requestparams.put("userid", ((ActivityBase)mSrc).getUserAccount().getUserid());
		requestparams.put("token", token);
		param.nodesrequest = requestparams;
		return param;
	}
	public void registerToken(String token)
	{
		HttpHelperWraper http = new HttpHelperWraper();
		HttpRequestParam param = getRegParams(REGISTER,token);
		http.AsyncTask(param);
	}
	
	public void unRegisterToken(String token)
	{
		HttpHelperWraper http = new HttpHelperWraper();
		HttpRequestParam param = getRegParams(UNREGISTER,token);
		http.AsyncTask(param);
	}
	
	/**
	 * The millisecond clock makes each call give a different input, even for the same username.
	 */
	public String createToken(String username)
	{
		String str = username + System.currentTimeMillis();
		return toMd5(str);
	}
	
	private String toMd5(String str) 
	{
		byte[] digesta = null;
		try {
			MessageDigest alga = java.security.MessageDigest.getInstance("MD5");
			if (alga != null) {
				// getBytes uses the platform default charset, so non-ASCII names are hashed in
				// that encoding.
				byte[] input = str.getBytes();
				alga.update(input, 0, input.length);
				digesta = alga.digest();
				// Signum 1 reads the 16-byte digest as a positive number; toString(16) omits
				// leading zeros, so the result has at most 32 hex digits and can have fewer.
				BigInteger bi = new BigInteger(1, digesta);
				return bi.toString(16);
			} else {
				return null;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public boolean isSaved(String filename)
	{
		boolean isFileExist = false;
		// Only MEDIA_UNMOUNTED stops the lookup; other storage states fall through to the file
		// check.
		boolean isUnMount = Environment.getExternalStorageState().equals(
				Environment.MEDIA_UNMOUNTED);
		if(isUnMount){
			return isFileExist;
		}
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		File file = new File(path + "/zhiliren/token" + "/" + filename + ".txt");
		if(file.exists()){
			isFileExist = true;
		}
		return isFileExist;
	}
	
	public void saveToken(String filename,String token){
		boolean isUnMount = Environment.getExternalStorageState().equals(
				Environment.MEDIA_UNMOUNTED);
		if(isUnMount){
			return;
		}
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		File folder = new File(path + "/zhiliren/token");
		if (!folder.exists()){
			folder.mkdirs();
		}
		File file = new File(path + "/zhiliren/token" + "/" + filename + ".txt");
		// An existing file is kept as it is, so a token saved once is not replaced until
		// removeToken deletes it.
		if (!file.exists()){
			try {
				file.createNewFile();
				BufferedWriter output = new BufferedWriter(new FileWriter(file));
				output.write(token);
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void removeToken(String filename){
		boolean isUnMount = Environment.getExternalStorageState().equals(
				Environment.MEDIA_UNMOUNTED);
		if(isUnMount){
			return;
		}
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		File folder = new File(path + "/zhiliren/token");
		if (folder.exists()){
			File file = new File(path + "/zhiliren/token" + "/" + filename + ".txt");
			if(file.exists()){
				file.delete();
			}
		}else {
			return;
		}
	}
	
	public String getToken(String filename)
	{
		boolean isUnMount = Environment.getExternalStorageState().equals(
				Environment.MEDIA_UNMOUNTED);
		if(isUnMount){
			return "";
		}
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		File folder = new File(path + "/zhiliren/token");
		if (!folder.exists()){
			return "";
		}
		
		File file = new File(path + "/zhiliren/token" + "/" + filename + ".txt");
		String result = "";
		// readLine returns only the first line, or null for an empty file; a missing file or a
		// read error leaves the empty string.
		if(file.exists()){
			try {
				BufferedReader bReader = new BufferedReader(new FileReader(file));
				result = bReader.readLine();
				bReader.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public void onNetSuccess(HttpRequestParam param)
	{
	
		
	}

	@Override
	public void onNetError(HttpRequestParam param)
	{

		// Failures are only logged; nothing is retried or reported to the user.
		Log.i("helper_debug","onNetError");
	}


}
