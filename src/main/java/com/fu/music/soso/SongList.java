/*
 * Downloads one search-result page, reads the total hit count once to derive a page count, and
 * extracts one Song per form block, skipping names already seen. The constructor does all the
 * fetching, and getSongList only returns that result. listedSongNames is shared by every
 * extraction call, so each name is kept once per instance.
 */
package com.fu.music.soso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SongList {
	
	private int maxPage =2;
	private boolean isMaxPageRead =false;

	private List<Song> songList;
	private HashSet<String> listedSongNames =new HashSet<String>();

	public SongList(String sourceUrl) {
		songList = spiderBySinger(sourceUrl);
	}

	public List<Song> getSongList() {
		return songList;
	}
	
	private List<Song> spiderBySinger(String sourceUrl) {
		List<Song> sosoList =new ArrayList<Song>();
		this.listedSongNames.clear();
		String data = new Spider().getURLContentByUrl(sourceUrl);
		setMaxPageByContent(data);
		sosoList.addAll(getSongListByContent(data));
		return sosoList;
	}

	private void setMaxPageByContent(String data) {
		if(isMaxPageRead ==false){
			
			String resultstr = ContentPattern.getStringByContentPattern(data,
					"<script language=\"javascript\">splitResNum(.*?);</script>");
			if(resultstr!=null && !resultstr.equals("")){
				resultstr = Replace.YYReplace(resultstr, "(", "");
				resultstr = Replace.YYReplace(resultstr, ")", "");
				// 每页20条，最多50页
				int page = Integer.parseInt(resultstr)/20 +1;
				if(page>50){
					this.maxPage =50;
				}else{
					this.maxPage = page;
				}
			}
			// This is set even when no count was found, so a later page never replaces the default
			// of 2.
			isMaxPageRead =true;
		}
	}

	public ArrayList<Song> getSongListByContent(String data) {
		ArrayList<Song> list = new ArrayList<Song>();
		HashSet<String> resultstr = ContentPattern.getListByContentPattern(data,
			"<form id=(.*?)<tr>");
		for (String s :resultstr) {
			Song newsong =getSongByContent(s);
			// Only a first-seen name gets setName, so this check drops repeats.
			if(newsong.getName()!=null)
				list.add(newsong);
		}
		return list;
	}
	
	private Song getSongByContent(String l){
		Song newsong =new Song();
		String songname = ContentPattern.getStringByContentPattern(l,"name=\"song\"\\s+value=\"(.*?)\">");
		if(!this.listedSongNames.contains(songname.trim())){
			this.listedSongNames.add(songname.trim());
			
			String address = ContentPattern.getStringByContentPattern(l,"name=\"url\"\\s+value=\"(.*?)\">");
			String singer = ContentPattern.getStringByContentPattern(l,"name=\"singer\"\\s+value=\"(.*?)\">");
			String special = ContentPattern.getStringByContentPattern(l,"name=\"album\"\\s+value=\"(.*?)\">");
			
			newsong.setAddress(address);
			newsong.setName(songname);
			newsong.setSpecial(special);
			newsong.setSinger(singer);
		}
		return newsong;
	}

}
