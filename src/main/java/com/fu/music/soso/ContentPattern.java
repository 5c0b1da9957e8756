/*
 * Pulls capture group 1 out of page text, matching case-insensitively, returning either every
 * distinct match or only the first; callers' patterns must contain a capturing group.
 */
package com.fu.music.soso;

import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  通过正则表达式获取对应的数据
 */
public class ContentPattern {

	public static HashSet<String> getListByContentPattern(String content, String pattern){
		HashSet<String> list = new HashSet<String>();
		Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(content);
		while (m.find()) {
			// Each match is trimmed, and the set keeps one copy of each, in no fixed order.
			String s = m.group(1).trim();
			if(!list.contains(s)){
				list.add(s);
			}
		}
		return list;
	}
	
	public static String getStringByContentPattern(String content, String pattern){
		// Returns an empty string, not null, when nothing matches.
		String s = "";
		Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(content);
		if (m.find()) {
			s = m.group(1).trim();
		}
		return s;
	}
	
}
