package com.pririza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pririza.stubs.AudioDecoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The jobs of ../shared/JOBS.md, run through MainActivity on the stand-ins in stubs/: the intro
 * lasts 1000 ms and the main track 2500 ms.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final DataSource INTRO = track(R.raw.introfree);
	private static final DataSource MAIN = track(R.raw.freemain);

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ShadowMediaPlayer player;

	@Before
	public void startApp() throws Exception {
		AudioDecoder.registerTracks(RuntimeEnvironment.getApplication());
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void startShowsFourTabsAndTheListenTab() {
		TabWidget tabs = activity.findViewById(android.R.id.tabs);
		String[] titles = { "Listen", "Settings", "Connect", "Upgrade" };
		assertEquals(titles.length, tabs.getTabCount());
		for (int i = 0; i < titles.length; i++) {
			TextView title = tabs.getChildTabViewAt(i).findViewById(android.R.id.title);
			assertEquals(titles[i], title.getText().toString());
			assertEquals(Color.WHITE, title.getCurrentTextColor());
			assertEquals(1, title.getMaxLines());
		}
		assertTrue(shows(R.id.btnPlay));
		assertFalse(shows(R.id.btnPause));
		assertEquals(50, bar(R.id.seekBarSoundTrack).getProgress());
		assertEquals(100, bar(R.id.seekBarSoundTrack).getMax());
		assertEquals(3500, bar(R.id.seekBarTrack).getMax());
		idle(1000);
		assertEquals("00:03", timeLeft());

		int[] screens = { R.id.listView_main, R.id.connectImage, R.id.upgradeImage };
		for (int i = 0; i < screens.length; i++) {
			tabs.getChildTabViewAt(i + 1).performClick();
			assertTrue(shows(screens[i]));
			assertEquals(null, activity.findViewById(R.id.btnPlay));
		}
	}













	private static DataSource track(int id) {
		return DataSource.toDataSource("android.resource://com.pririza/raw/" + id);
	}

	private static void idle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private boolean shows(int id) {
		return activity.findViewById(id).isShown();
	}

	private SeekBar bar(int id) {
		return activity.findViewById(id);
	}

	private String timeLeft() {
		return ((TextView) activity.findViewById(R.id.lapsedTimeText)).getText().toString();
	}

	private static void touch(View view, int action, float x) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
	}
}
