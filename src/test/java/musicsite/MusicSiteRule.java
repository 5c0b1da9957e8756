package musicsite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fu.music.download.util.SogouMusicSearcher;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Runs the stand-in music site on 127.0.0.1 and points the app at it. */
public class MusicSiteRule extends ExternalResource {
	public MusicSite site;

	@Override
	protected void before() throws Throwable {
		// Port 0 takes a free port. The folder is relative to the working directory.
		site = new MusicSite(new File("stubs/musicsite"), 0);
		// Set once the server is up, so the app gets its real port.
		System.setProperty(SogouMusicSearcher.SITE_PROPERTY, site.getUrl());
	}

	@Override
	protected void after() {
		System.clearProperty(SogouMusicSearcher.SITE_PROPERTY);
		site.stop();
	}

	/** Runs the main looper until the app's own threads have brought the condition about. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 500 rounds of 10 ms, about 5 s, and then the assert fails.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
