/*
 * Checks the result-page parts: SongList reading a local page, ContentPattern's matching,
 * Replace's substitution and WeakReferenceHashTable's put and get.
 */
package com.fu.music.soso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fu.music.search.WeakReferenceHashTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.TreeSet;

public class SosoPartsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds one result block as SongList reads it: a form of song, url, singer and album inputs,
	 * then "<tr>".
	 */
	private static String form(String song, String url) {
		return "<form id=\"f\">\n<input name=\"song\" value=\"" + song + "\">\n<input name=\"url\" value=\"" + url
				+ "\">\n<input name=\"singer\" value=\"S\">\n<input name=\"album\" value=\"B\">\n</form><tr>\n";
	}

	@Test
	public void songListReadsAPageAndSkipsARepeatedName() throws Exception {
		File page = folder.newFile("page.html");
		// The page opens with the splitResNum script, then three blocks, the first two sharing the
		// name "Yesterday".
		Files.write(page.toPath(), ("<script language=\"javascript\">splitResNum(45);</script>\n"
				+ form("Yesterday", "u1") + form("Yesterday", "u2") + form("Let It Be", "u3")).getBytes("UTF-8"));
		TreeSet<String> names = new TreeSet<String>();
		for (Song song : new SongList(page.toURI().toURL().toString()).getSongList()) {
			names.add(song.getName());
		}
		assertEquals(new TreeSet<String>(Arrays.asList("Let It Be", "Yesterday")), names);
		// Two songs, not three, shows the repeated name is dropped by SongList and not merely
		// merged by the TreeSet above.
		assertEquals(2, new SongList(page.toURI().toURL().toString()).getSongList().size());
	}

	@Test
	public void patternsReplaceAndWeakTableAsWritten() {
		// "<B> x </b>" still yields "x", so matching ignores case and trims; the set keeps "x"
		// once.
		assertEquals(new HashSet<String>(Arrays.asList("x", "y")),
				ContentPattern.getListByContentPattern("<B> x </b><b>y</b><b>x</b>", "<b>(.*?)</b>"));
		assertEquals("x", ContentPattern.getStringByContentPattern("<b> x </b><b>y</b>", "<b>(.*?)</b>"));
		// No match gives an empty string, not null.
		assertEquals("", ContentPattern.getStringByContentPattern("none", "<b>(.*?)</b>"));
		// Two calls strip the brackets, leaving "45".
		assertEquals("45", Replace.YYReplace(Replace.YYReplace("(45)", "(", ""), ")", ""));
		// The "." is replaced as plain text, so each dot becomes a dash.
		assertEquals("a-b-c", Replace.YYReplace("a.b.c", ".", "-"));

		WeakReferenceHashTable<String, String> table = new WeakReferenceHashTable<String, String>();
		// A distinct String object, so the returned value is checked against this very instance.
		String first = new String("first");
		assertNull(table.put("k", first));
		// put returns the value it replaced, and null when the key was new.
		assertEquals(first, table.put("k", "second"));
		assertEquals("second", table.get("k"));
		assertNull(table.get("missing"));
	}
}
