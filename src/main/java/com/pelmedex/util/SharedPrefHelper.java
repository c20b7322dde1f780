/*
 * Remembers the last folder chosen for each folder type, per space, in a private SharedPreferences
 * file. The constructor names that file after the space and reuses the name as a key prefix.
 * getLastFolder and saveLastFolder build the same four keys from that prefix, the type and an
 * optional user id, so a read gets back what was saved under the same type and user. The record
 * class follows the type: MediaFolderRec for music and video, FolderRec for files, AlbumRec for
 * pictures.
 */
package com.pelmedex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmedex.bean.AlbumRec;
import com.pelmedex.bean.FolderRec;
import com.pelmedex.bean.MediaFolderRec;

public class SharedPrefHelper {
	
	private SharedPreferences sp;
	
	private String name;
	
	private  String LAST_FOLDER_KEY;
	private  String FOLDER_ID_KEY;
	private  String FOLDER_NAME_KEY;
	private  String FOLDER_COUNT_KEY;
	private  String FOLDER_COVERPATH_KEY;
	
	public SharedPrefHelper(Context context,String spaceType,String spaceuid,String spaceid) {
		super();
		if(spaceid==null){
			spaceid="0";
		}
		// With type "user", uid "12" and no space id, the file name and key prefix are
		// "user_12_0". A null spaceid becomes "0" so it never appears as the text "null".
		name=spaceType+"_"+spaceuid+"_"+spaceid;
		sp=context.getSharedPreferences(name, Context.MODE_PRIVATE);
		
		LAST_FOLDER_KEY=name;
	}
	
	public synchronized Object getLastFolder(int type,String userid){
		
		// Keys are rebuilt on every call because they live in fields (shared with send threads, so
		// the calls are synchronized). With prefix "g_5_0", type 3 and user "7" the id key is
		// "g_5_0_3_7_id"; with no user it is "g_5_0_3_id".
		if(userid==null){
			FOLDER_ID_KEY=LAST_FOLDER_KEY+"_"+type+"_id";
			FOLDER_NAME_KEY=LAST_FOLDER_KEY+"_"+type+"_name";
			FOLDER_COUNT_KEY=LAST_FOLDER_KEY+"_"+type+"_count";
			FOLDER_COVERPATH_KEY=LAST_FOLDER_KEY+"_"+type+"_path";
		}else{
			FOLDER_ID_KEY=LAST_FOLDER_KEY+"_"+type+"_"+userid+"_id";
			FOLDER_NAME_KEY=LAST_FOLDER_KEY+"_"+type+"_"+userid+"_name";
			FOLDER_COUNT_KEY=LAST_FOLDER_KEY+"_"+type+"_"+userid+"_count";
			FOLDER_COVERPATH_KEY=LAST_FOLDER_KEY+"_"+type+"_"+userid+"_path";
		}

		
		// Missing keys fall back to id "0", an empty name and count 0, so a space with nothing
		// saved yields an empty record rather than null. An unknown type returns null. Music and
		// video differ only in the foldertype text.
		if(type==Commstr.FOLDER_TYPE_MUSIC){
			MediaFolderRec rec=new MediaFolderRec();
			rec.setFoldertype("music");
			rec.setId(sp.getString(FOLDER_ID_KEY, "0"));
			rec.setName(sp.getString(FOLDER_NAME_KEY, ""));
			rec.setPhotonum(sp.getInt(FOLDER_COUNT_KEY, 0));
			return rec;
		}else if(type==Commstr.FOLDER_TYPE_VEDIO){
			MediaFolderRec rec=new MediaFolderRec();
			rec.setFoldertype("vedio");
			rec.setId(sp.getString(FOLDER_ID_KEY, "0"));
			rec.setName(sp.getString(FOLDER_NAME_KEY, ""));
			rec.setPhotonum(sp.getInt(FOLDER_COUNT_KEY, 0));
			return rec;
		}else if(type==Commstr.FOLDER_TYPE_FILE){
			// File folders keep only id and name; the count and cover path keys are not used for
			// this type.
			FolderRec rec=new FolderRec();
			rec.setId(sp.getString(FOLDER_ID_KEY, "0"));
			rec.setFoldername(sp.getString(FOLDER_NAME_KEY, ""));

			return rec;
		}else if(type==Commstr.FOLDER_TYPE_PIC){
			AlbumRec rec=new AlbumRec();
			rec.setId(sp.getString(FOLDER_ID_KEY, "0"));
			rec.setName(sp.getString(FOLDER_NAME_KEY, ""));
			rec.setCoverphotopath(sp.getString(FOLDER_COVERPATH_KEY, ""));
			return rec;
		}
		return null;
		
	}
	
	public synchronized void saveLastFolder(Object obj,int type,String userid){
		
		if(userid==null){
			FOLDER_ID_KEY=LAST_FOLDER_KEY+"_"+type+"_id";
			FOLDER_NAME_KEY=LAST_FOLDER_KEY+"_"+type+"_name";
			FOLDER_COUNT_KEY=LAST_FOLDER_KEY+"_"+type+"_count";
			FOLDER_COVERPATH_KEY=LAST_FOLDER_KEY+"_"+type+"_path";
		}else{
			FOLDER_ID_KEY=LAST_FOLDER_KEY+"_"+type+"_"+userid+"_id";
			FOLDER_NAME_KEY=LAST_FOLDER_KEY+"_"+type+"_"+userid+"_name";
			FOLDER_COUNT_KEY=LAST_FOLDER_KEY+"_"+type+"_"+userid+"_count";
			FOLDER_COVERPATH_KEY=LAST_FOLDER_KEY+"_"+type+"_"+userid+"_path";
		}
		
		// The cast must match the type: a record of another class throws ClassCastException. An
		// unknown type writes nothing but still commits.
		SharedPreferences.Editor editor=sp.edit();
		
		if(type==Commstr.FOLDER_TYPE_MUSIC){
			MediaFolderRec rec=(MediaFolderRec) obj;
			editor.putString(FOLDER_ID_KEY, rec.getId());
			editor.putString(FOLDER_NAME_KEY, rec.getName());
			editor.putInt(FOLDER_COUNT_KEY, rec.getPhotonum());
		}else if(type==Commstr.FOLDER_TYPE_VEDIO){
			MediaFolderRec rec=(MediaFolderRec) obj;
			editor.putString(FOLDER_ID_KEY, rec.getId());
			editor.putString(FOLDER_NAME_KEY, rec.getName());
			editor.putInt(FOLDER_COUNT_KEY, rec.getPhotonum());
		}else if(type==Commstr.FOLDER_TYPE_FILE){
			FolderRec rec=(FolderRec) obj;
			editor.putString(FOLDER_ID_KEY, rec.getId());
			editor.putString(FOLDER_NAME_KEY, rec.getFoldername());
		}else if(type==Commstr.FOLDER_TYPE_PIC){
			AlbumRec rec=(AlbumRec) obj;
			editor.putString(FOLDER_ID_KEY, rec.getId());
			editor.putString(FOLDER_NAME_KEY, rec.getName());
			editor.putString(FOLDER_COVERPATH_KEY, rec.getCoverphotopath());
		}
		
		// commit writes synchronously while the lock is held, so a following getLastFolder on this
		// helper sees the new values.
		editor.commit();
	}

}
