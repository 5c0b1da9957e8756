package net.avs234;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for another program's native-decoder playback service: a plain Service that binds to
 * nothing, so that PlayService can extend it.
 */
public class AndLessSrv extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
