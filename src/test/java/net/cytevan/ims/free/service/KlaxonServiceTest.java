/*
 * Starts KlaxonService with the arrival-alarm command and checks that it vibrates, then stops
 * itself once the alarm sound has played to its end.
 */
package net.cytevan.ims.free.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Vibrator;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class KlaxonServiceTest {

	@Test
	public void alertVibratesPlaysAndStopsWhenSoundEnds() {
		Context app = Device.app();
		// The default alarm ringtone is registered as 2000 ms long with no preparation delay, so
		// the shadow player can prepare it and report when it finishes.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
		Intent intent = new Intent(app, KlaxonService.class).putExtra(Constants.ACTION, "KLAXONSERVICE.start_arrival_alarm");
		KlaxonService service = Robolectric.buildService(KlaxonService.class, intent).create().startCommand(0, 1).get();

		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertFalse(shadowOf(service).isStoppedBySelf());
		// Idling 3 s takes the clock past the 2 s end of playback, whose completion is what stops
		// the service.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
