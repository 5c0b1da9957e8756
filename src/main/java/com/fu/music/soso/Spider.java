/*
 * Reads a whole local file or URL response into one string, joining lines with no separator so the
 * regex patterns used elsewhere can match across what were line breaks. Any I/O error is printed
 * and yields an empty string.
 */
package com.fu.music.soso;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * 爬虫的类
 *
 */
public class Spider {
	public String getContentByFile(String filename) {
		String content="";
		try {
			FileReader fr =new FileReader(filename);
			content =readFile(new BufferedReader(fr));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}     
		return content;
	}
	public String getURLContentByUrl(String strUrl) {
		String content ="";
		try {
			URL url = new URL(strUrl);
			InputStreamReader  isr =new InputStreamReader(url.openStream());  
			// A malformed URL is also an IOException, so it too ends in an empty string.
			content =readFile(new BufferedReader(isr));
		} catch (IOException e) {
			e.printStackTrace();
		}   
		return content;
	}
	
	private String readFile(BufferedReader br){
		StringBuffer sb =new StringBuffer();
		try {
			String s;
			while ((s = br.readLine()) != null) {
				sb.append(s);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A page cut off by a read error counts as not read, like one that can't be opened.
			return "";
		} finally {
			try {
				// Closing the buffered reader also closes the file or stream under it.
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
