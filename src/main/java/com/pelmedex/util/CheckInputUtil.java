/*
 * Removes every character from 一 to 龥 and every U+FF00–U+FFEF form, plus a 《 or 》 only at the very
 * start, then trims surrounding whitespace.
 */
package com.pelmedex.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class CheckInputUtil {
	 public static String stringFilter(String str)throws PatternSyntaxException{     
		        String   regEx  =  "^[《》]|[一-龥]|[\uff00-\uffef]";     
		        Pattern   p   =   Pattern.compile(regEx);     
		        Matcher   m   =   p.matcher(str);     
		        return   m.replaceAll("").trim();     
		    }  
}
