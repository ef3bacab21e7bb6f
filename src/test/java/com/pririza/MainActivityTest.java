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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void startApp() throws Exception {
		AudioDecoder.registerTracks(RuntimeEnvironment.getApplication());
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(player = shadow));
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

	@Test
	public void playPauseStopAndRewind() {
		click(R.id.btnPlay);
		assertTrue(player.isReallyPlaying());
		assertTrue(shows(R.id.btnPause));
		assertFalse(shows(R.id.btnPlay));
		idle(1200);
		click(R.id.btnPause);
		assertEquals(State.PAUSED, player.getState());
		assertTrue(shows(R.id.btnPlay));
		click(R.id.btnStop);
		assertFalse(player.isReallyPlaying());
		assertEquals(INTRO, player.getDataSource());
		assertEquals(0, activity.relaxAudioPlayer.getCurrentPosition());
		idle(1500);
		click(R.id.btnRewind);
		assertTrue(player.isReallyPlaying());
		assertEquals(INTRO, player.getDataSource());
		assertEquals(0, activity.relaxAudioPlayer.getCurrentPosition());
	}

	@Test
	public void playStartsOnlyWithAudioFocus() {
		AudioManager audio = activity.getSystemService(AudioManager.class);
		shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
		activity.togglePlayPause();
		assertFalse(player.isReallyPlaying());
		shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		activity.togglePlayPause();
		assertTrue(player.isReallyPlaying());
		assertTrue(shows(R.id.btnPause));
		activity.togglePlayPause();
		assertEquals(State.PAUSED, player.getState());
		assertTrue(shows(R.id.btnPlay));
	}

	@Test
	public void heldTrackBarIsLeftAloneThenSeeksIntoTheMainTrack() {
		click(R.id.btnPlay);
		idle(500);
		click(R.id.btnPause);
		SeekBar bar = bar(R.id.seekBarTrack);
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 1800f / 3500;
		touch(bar, MotionEvent.ACTION_DOWN, x);
		int held = bar.getProgress();
		assertTrue(held > 1000);
		idle(1000);
		assertEquals(held, bar.getProgress());
		assertEquals("", timeLeft());
		click(R.id.btnPlay);
		touch(bar, MotionEvent.ACTION_UP, x);
		idle(0);
		assertEquals(MAIN, player.getDataSource());
		assertEquals(held - 1000, player.getCurrentPositionRaw());
		assertTrue(player.isReallyPlaying());
		assertEquals(held, activity.relaxAudioPlayer.getCurrentPosition());
	}

	@Test
	public void seekFromTheMainTrackBackIntoTheIntro() {
		activity.seekToPosition(2000);
		activity.seekToPosition(300);
		idle(0);
		assertEquals(INTRO, player.getDataSource());
		assertEquals(300, activity.relaxAudioPlayer.getCurrentPosition());
	}

	@Test
	public void volumeBarSetsAndStoresTheVolume() {
		bar(R.id.seekBarSoundTrack).setProgress(30);
		assertEquals(0.3f, player.getLeftVolume(), 0.001f);
		SharedPreferences prefs = activity.getSharedPreferences("MyPrefs", 0);
		assertEquals(0.3f, prefs.getFloat("audio_player_volume", 0), 0.001f);
		assertEquals(30, prefs.getInt("volume_seek_bar", 0));
	}

	@Test
	public void timeLeftCountsDownOverTheWholeGuide() {
		click(R.id.btnPlay);
		idle(1000);
		assertEquals("00:02", timeLeft());
		idle(1000);
		assertEquals("00:01", timeLeft());
	}

	@Test
	public void introHandsOnToMainThenTheGuideEndsOnTheFirstTrack() {
		click(R.id.btnPlay);
		idle(1500);
		assertEquals(MAIN, player.getDataSource());
		assertTrue(player.isReallyPlaying());
		assertEquals(1500, activity.relaxAudioPlayer.getCurrentPosition());
		idle(2100);
		assertEquals(INTRO, player.getDataSource());
		assertFalse(player.isReallyPlaying());
		assertTrue(shows(R.id.btnPlay));
		activity.togglePlayPause();
		assertTrue(player.isReallyPlaying());
	}

	@Test
	public void guideWithoutIntroEndsOnItsOneTrack() {
		activity.updateGuideTrack(false, true);
		click(R.id.btnPlay);
		idle(2600);
		assertEquals(MAIN, player.getDataSource());
		assertFalse(player.isReallyPlaying());
		assertTrue(shows(R.id.btnPlay));
	}

	@Test
	public void playIntroductionRowSwitchesTheIntroOffAndOn() {
		TabWidget tabs = activity.findViewById(android.R.id.tabs);
		tabs.getChildTabViewAt(1).performClick();
		idle(0);
		ListView list = activity.findViewById(R.id.listView_main);
		CheckBox tick = list.getChildAt(0).findViewById(R.id.tickmark);
		assertTrue(tick.isChecked());
		assertTrue(tick.isShown());

		list.performItemClick(list.getChildAt(0), 0, 0);
		assertFalse(tick.isChecked());
		assertEquals(View.INVISIBLE, tick.getVisibility());
		assertFalse(activity.relaxAudioPlayer.isIntroAvailable);
		assertEquals(MAIN, player.getDataSource());
		tabs.getChildTabViewAt(0).performClick();
		assertEquals(2500, bar(R.id.seekBarTrack).getMax());
		assertTrue(shows(R.id.btnPlay));

		tabs.getChildTabViewAt(1).performClick();
		idle(0);
		list = activity.findViewById(R.id.listView_main);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.tickmark)).isChecked());
		assertTrue(activity.relaxAudioPlayer.isIntroAvailable);
		tabs.getChildTabViewAt(0).performClick();
		assertEquals(3500, bar(R.id.seekBarTrack).getMax());
	}

	@Test
	public void callsAndAudioFocusChangesPausePlayback() {
		click(R.id.btnPlay);
		shadowOf(activity.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		idle(0);
		assertEquals(State.PAUSED, player.getState());
		assertTrue(shows(R.id.btnPlay));

		click(R.id.btnPlay);
		shadowOf(activity.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle(0);
		assertTrue(player.isReallyPlaying());
		AudioManager audio = activity.getSystemService(AudioManager.class);
		shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertEquals(State.PAUSED, player.getState());
		assertTrue(shows(R.id.btnPlay));
	}

	@Test
	public void backKeyMovesTheTaskToTheBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void turningThePhoneKeepsPositionVolumeAndIntroFlag() {
		activity.updateGuideTrack(false, true);
		click(R.id.btnPlay);
		idle(1500);
		click(R.id.btnPause);
		int position = activity.relaxAudioPlayer.getCurrentPosition();
		bar(R.id.seekBarSoundTrack).setProgress(30);

		MainActivity old = activity;
		activity = controller.recreate().get();
		assertFalse(activity.relaxAudioPlayer.isIntroAvailable);
		assertEquals(position, activity.relaxAudioPlayer.getCurrentPosition());
		assertEquals(30, bar(R.id.seekBarSoundTrack).getProgress());
		assertEquals(0.3f, player.getLeftVolume(), 0.001f);
		assertEquals(4, ((TabWidget) activity.findViewById(android.R.id.tabs)).getTabCount());
		int loops = 0;
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
				m = ReflectionHelpers.getField(m, "next")) {
			assertTrue(m.getCallback() != old.run);
			if (m.getCallback() == activity.run)
				loops++;
		}
		assertEquals(1, loops);
		// Only the player in use is left unreleased, with one call listener and no stale focus holder.
		for (ShadowMediaPlayer built : players.subList(0, players.size() - 1))
			assertEquals(State.END, built.getState());
		assertEquals(1, calls(activity).size());
		assertEquals(old, shadowOf(old.getSystemService(AudioManager.class)).getLastAbandonedAudioFocusListener());
	}

	private static Map<?, ?> calls(MainActivity activity) {
		return ReflectionHelpers.getField(shadowOf(activity.getSystemService(TelephonyManager.class)), "phoneStateRegistrations");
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
