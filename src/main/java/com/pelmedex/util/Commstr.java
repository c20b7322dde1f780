/*
 * Defines shared public constants (mostly short strings, a few small int codes and a base server
 * address) so separate classes can refer to one spelling instead of retyping it. All fields are
 * compile-time constants, and several string values repeat under different names. The nested
 * ManifestMetaData class reads entries from this app's own manifest meta-data through
 * PackageManager on every call, with typed getters that cast the raw value. Config holds a fixed
 * developer switch.
 */
package com.pelmedex.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Commstr {

	/**
	 * Key strings here are not unique: "name", "type" and "userid" each back more than one
	 * constant, so such a pair cannot hold two separate values in the same key-value container.
	 */
	public static final String SPACE_NAME = "listname";
	public static final String SPACE_LOGO = "logo";
	public static final String SPACE_CREATE_NAME = "creatername";
	public static final String SPACE_ID = "spaceid";
	public static final String VEDIO_PATH = "path";
	public static final String VEDIO_COVER = "cover";
	public static final String VEDIO_SIZE = "size";
	/**
	 * Same string as PERSONAL_USER_NAME and SHAREPRE_NAME.
	 */
	public static final String VEDIO_NAME = "name";
	public static final String ALBUME_ID = "albumeid";
	public static final String ALBUME_NAME = "albumename";
	public static final String PIC_ID = "picid";
	public static final String PIC_URL = "url";
	public static final String PERSONAL_USER_NAME = "name";
	public static final String PIC_DESC = "desc";
	/**
	 * Shares the string "type" with FOLDER_TYPE.
	 */
	public static final String NEWS_TYPE = "type";
	public static final String NEWS_TYPE_VEDIO = "vedio";
	public static final String NEWS_TYPE_MUSIC = "music";
	public static final String BITMAP_DATA = "bitmap";
	public static final String BUNDLE_DATA = "bundle";
	public static final String PIC_POSITION = "position";
	/**
	 * Both the ACTIVIY_FROM and ACTIVITY_FROM spellings exist in this class, so search for both
	 * when tracing these constants.
	 */
	public static final String ACTIVIY_FROM = "from";
	public static final String ACTIVIY_FROM_DRAFT = "draft";
	public static final String ACTIVIY_FROM_VEDIOLIST = "vediolist";
	public static final String ACTIVIY_FROM_ALBUMLIST = "albumlist";
	public static final String ACTIVIY_FROM_PIC_LIST = "list";
	public static final String ACTIVIY_FROM_SPACE = "space";
	public static final String ACTIVIY_FROM_TALK = "talk";
	public static final String ACTIVIY_FROM_NEWS = "news";
	public static final String ACTIVIY_FROM_USERINFO = "userinfo";
	/**
	 * Spelled with ACTIVITY_, unlike the ACTIVIY_ constants just above it.
	 */
	public static final String ACTIVITY_FROM_TARGET_PERSON = "target_person";
	
	public static final String TYPE_CHANGE_SOCIAL = "changesocial";
	public static final String TYPE_GET_LOVERS = "get_lovers";
	public static final String FUNS = "fensi";
	public static final String TASK = "task";
	public static final String TODO_CREATE = "todo";
	/**
	 * Same string as SHAREPRE_UID.
	 */
	public static final String USERID = "userid";
	public static final String USER_MAIL = "mail";
	public static final String USER_SUMMARY = "summary";
	public static final String USER_RESPONSIBILIYY = "responsibility";
	public static final String USER_DEPARTMENT = "department";
	public static final String USER_SEX = "sex";
	public static final String USER_HEAD = "userhead";
	public static final String USER_HEAD_150 = "userhead150";
	public static final String USER_IS_FOCUS = "ismylover";
	//id 数组
	public static final String IDS = "ids";
	/**
	 * The four action codes are the consecutive ints 0 to 3, so each is distinct and all can serve
	 * as switch case labels.
	 */
	public static final int ACTION_DELETE_ITEM = 0;
	public static final int ACTION_EDIT_ITEM = 1;
	public static final int ACTION_CREATE_ITEM = 2;
	public static final int ACTION_CHANGE_ITEM_STATUS = 3;
	
	//file library
	public static final String TYPE_FILE_LIBRARY_COLLECT_FILE = "file_library_collect_file";
	/**
	 * This tag and every file-library tag below equal their constant name without the TYPE_
	 * prefix, in lowercase, which makes a value easy to map back to its constant.
	 */
	public static final String TYPE_FILE_LIBRARY_COLLECT_FOLDER = "file_library_collect_folder";
	public static final String TYPE_FILE_LIBRARY_DELETE_FOLDER = "file_library_delete_folder";
	public static final String TYPE_FILE_LIBRARY_DELETE_FILE = "file_library_delete_file";
	public static final String TYPE_FILE_LIBRARY_MOVE_FILE = "file_library_move_file";
	public static final String TYPE_FILE_LIBRARY_COPY_FILE = "file_library_copy_file";
	public static final String TYPE_FILE_LIBRARY_COPY_FOLDER = "file_library_copy_folder";
	public static final String TYPE_FILE_LIBRARY_CREATE_FOLDER = "file_library_create_folder";
	public static final String TYPE_FILE_LIBRARY_MOVE_FOLDER = "file_library_move_folder";
	public static final String TYPE_FILE_LIBRARY_RENAME_FILE = "file_library_rename_file";
	public static final String TYPE_FILE_LIBRARY_FROM_MY = "file_library_from_my";
	public static final String TYPE_FILE_LIBRARY_FROM_OTHERS = "file_library_from_others";
	public static final String TYPE_FILE_LIBRARY_FILES_AND_FOLDERS_LIST = "file_library_files_and_folders_list";
	public static final String TYPE_FILE_LIBRARY_RENAME_FOLDER = "file_library_rename_folder";

	//file library
	public static final String FOLDER_NAME = "foldername";
	public static final String FOLDER_ID = "folderid";
	public static final String MEMBER = "member";
	public static final String LISTID = "listid";
	/**
	 * The value repeats PUBLIIC letter for letter, so code must use this constant rather than
	 * retype the word.
	 */
	public static final String TYPE_FILE_LIBRARY_FROM_PUBLIIC_SPACE = "file_library_from_publiic_space";
	public static final String TYPE_FILE_LIBRARY_AUTH_FOLDER = "file_library_auth_folder";
	/**
	 * Same key string as NEWS_TYPE; the int codes below start at 1, so 0 matches none of them.
	 */
	public static final String FOLDER_TYPE = "type";
	public static final int FOLDER_TYPE_MUSIC = 1;
	public static final int FOLDER_TYPE_VEDIO = 2;
	public static final int FOLDER_TYPE_FILE = 3;
	public static final int FOLDER_TYPE_PIC = 4;


	/**
	 * SHAREPRE_NAME and SHAREPRE_UID reuse "name" and "userid", the values of VEDIO_NAME,
	 * PERSONAL_USER_NAME and USERID.
	 */
	public static final String SHAREPRE_NAME = "name";
	public static final String SHAREPRE_PASSWORD = "password";
	public static final String SHAREPRE_AUTO = "auto";
	public static final String SHAREPRE_AUTOLOGIN = "YES";
	public static final String SHAREPRE_UID = "userid";
	public static final String SHAREPRE_CurCID = "curcid";

	//folder select type
	public static final String FOLDER_SELECT_TYPE = "foldertype";
	/**
	 * These are lowercase strings, separate from the int FOLDER_TYPE codes, and there is no
	 * picture entry among them.
	 */
	public static final String FOLDER_SELECT_TYPE_MUSIC = "music";
	public static final String FOLDER_SELECT_TYPE_VEDIO = "vedio";
	public static final String FOLDER_SELECT_TYPE_FILE = "file";
	
	//msg
	public static final String MSG_REFRESH_TODO_LIST = "msg_refresh_todo_list";
	/**
	 * This tag and each message tag below equal their constant name in lowercase.
	 */
	public static final String MSG_REGISTER_TOKEN = "msg_register_token";
	public static final String MSG_LATEST_CONTACT_CHANGE = "msg_latest_contact_change";
	public static final String MSG_MY_FOCUS_CHANGE = "msg_my_focus_change";
	public static final String MSG_FILTER_CHARGER_OR_CREATOR = "msg_filter_charger_or_creator";
	public static final String MSG_FILE_LIBRARY_ITEM_ON_CLICK_POSITION = "msg_file_library_item_on_click_position";
	
	/**
	 * Shares the value 0 with ACTION_DELETE_ITEM, so the two cannot be told apart by value alone.
	 */
	public static final int REQUEST_CODE_TALK_DETAIL = 0;
	
	//activity from
	public static final String ACTIVITY_FROM_CREATE_PERSON = "create_person";
	public static final String ACTIVITY_FROM_TODO_LIST = "todo_list";
	public static final String ACTIVITY_FROM_CONTACT = "contact";
	
	public static final String AREA_LIST = "areas";
	public static final String AREA = "area";
	
	/**
	 * Plural list keys, distinct from the single-item keys PIC_ID, PIC_URL and PIC_DESC, so one
	 * container can hold both kinds.
	 */
	public static final String PICS_ID_LIST = "picIds";
	public static final String PICS_URL_LIST = "pics";
	public static final String PICS_DESC_LIST = "descs";
	
	public static final String SERVER_URL = "http://www.server.example/";
	public static final String ABSID = "absid";
	public static final String INDEX = "index";

	/**
	 * Each public getter goes through readKey, which repeats the PackageManager lookup on every
	 * call; nothing is cached.
	 */
	public static class ManifestMetaData {
			/**
			 * Asks for this app's own package with GET_META_DATA so that ApplicationInfo.metaData
			 * is filled, then reads keyName from it; an absent key gives null, and a
			 * NameNotFoundException is caught and also leaves null.
			 */
			private static Object readKey(Context context, String keyName) {
			Object result = null;
			try {
				ApplicationInfo appi = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				Bundle bundle = appi.metaData;
				result = bundle.get(keyName);
			} catch (PackageManager.NameNotFoundException e) {
			}
			return result;
		}

		/**
		 * The cast followed by auto-unboxing means a missing key throws NullPointerException and a
		 * value of another type throws ClassCastException, so the key must hold an int.
		 */
		public static int getInt(Context context, String keyName) {
			return (Integer) readKey(context, keyName);
		}

		/**
		 * A missing key returns null, because casting null succeeds, while a value of another type
		 * throws ClassCastException.
		 */
		public static String getString(Context context, String keyName) {
			return (String) readKey(context, keyName);
		}
		
		/**
		 * Returns the boxed Boolean, so a missing key yields null rather than an exception;
		 * callers that unbox must check first.
		 */
		public static Boolean getBoolean(Context context, String keyName) {
			return (Boolean) readKey(context, keyName);
		}
		
		/**
		 * Untyped access for callers that test the value's class themselves; returns null when the
		 * key is absent.
		 */
		public static Object get(Context context, String keyName) {
			return readKey(context, keyName);
		}
		
	}
	
	public static class Config {
		/**
		 * A compile-time constant false, so the Java compiler may drop code guarded by an if on
		 * it.
		 */
		public static final boolean DEVELOPER_MODE = false;
	}


}
