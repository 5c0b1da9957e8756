/*
 * Holds the name, address, singer and special values of one song; only the name can be read back.
 */
package com.fu.music.soso;

/**
 * A song read from a result page.
 */
public class Song {
	private String name;
	private String address;
	private String singer;
	private String special;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public void setSpecial(String special) {
		this.special = special;
	}
}
