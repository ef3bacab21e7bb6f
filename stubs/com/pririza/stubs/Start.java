package com.pririza.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pririza.MainActivity;
import com.pririza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start: runs MainActivity under Robolectric as a phone would, on the stand-ins, and prints
 * what the screen shows while the main looper runs, tapping Play after the first second. Only the
 * README's start command runs it; its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		AudioDecoder.registerTracks(RuntimeEnvironment.getApplication());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabWidget tabs = activity.findViewById(android.R.id.tabs);
		for (int i = 0; i < tabs.getTabCount(); i++)
			System.out.println("SCREEN tab: " + ((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText());
		for (int second = 0; second < 6; second++) {
			if (second == 1)
				activity.findViewById(R.id.btnPlay).performClick();
			show(activity);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	private static void show(MainActivity activity) {
		TextView time = activity.findViewById(R.id.lapsedTimeText);
		boolean playShows = activity.findViewById(R.id.btnPlay).getVisibility() == View.VISIBLE;
		System.out.println("SCREEN Listen: time left " + time.getText() + ", " + (playShows ? "Play" : "Pause") + " shows");
	}
}
