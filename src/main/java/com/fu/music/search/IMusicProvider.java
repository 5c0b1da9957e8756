package com.fu.music.search;

import java.util.List;

/**
 * Implementations return a raw List; callers cast the elements themselves.
 */
public interface IMusicProvider {
	/**
	 * 搜索音乐，并且返回结果
	 * 
	 * @param str
	 * @return
	 */
	public List search(String str);
	
	/**
	 * 搜索音乐，并且返回结果的第n页
	 * 
	 * @param str
	 * @param page
	 * @return
	 */
	public List search(String str, int page);
	
	
}
