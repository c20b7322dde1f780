/*
 * Classifies a file name by the text after its last dot: mp3 or wav in any letter case gives
 * Audio, and anything else, including a name with no dot, gives Unknow; Video is never returned.
 */
package com.pelmedex.util;

public class FileUtil {
	
	public static class FileType
	{
		public static final int Audio = 0;
		public static final int Video = 1;
		public static final int Unknow = -1;
	}
	
	public static int getFileType(String strFileName) {
		int nType = FileType.Unknow;
		
		int nIndex = strFileName.lastIndexOf(".");
		if( nIndex == -1 )
		{
			// Cannot judge file type
			return nType;
		}
		
		String strName = strFileName.substring(nIndex + 1);
		if( strName.compareToIgnoreCase("mp3") == 0 )
		{
			nType = FileType.Audio;
		}
		else if( strName.compareToIgnoreCase("wav") == 0 )
		{
			nType = FileType.Audio;
		}

		
		return nType;
	}
}
