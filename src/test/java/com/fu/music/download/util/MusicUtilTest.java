/*
 * Pins down MusicUtil's string helpers as they now behave.
 */
package com.fu.music.download.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class MusicUtilTest {

	@Test
	public void helpersAsWritten() {
		assertEquals(Collections.emptyList(), MusicUtil.getListByToken(null));
		assertEquals(Arrays.asList("a", "b"), MusicUtil.getListByToken("a:b:"));
		assertEquals(Arrays.asList("", "a"), MusicUtil.getListByToken(":a"));
		// "abc" plus one CJK character gives 5, so that character counts as two.
		assertEquals(5, MusicUtil.getLengthOfItemTitle("abc\u4e2d"));
		assertEquals("", MusicUtil.nullToStr(null));
		assertEquals("x", MusicUtil.nullToStr("x"));
	}
}
