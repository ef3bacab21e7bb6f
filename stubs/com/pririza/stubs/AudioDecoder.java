package com.pririza.stubs;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.pririza.R;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Host stand-in for the device's audio decoder. Robolectric plays nothing and knows no track's
 * length: for each raw track this registers the duration read from the track's own WAV header,
 * keyed by the URI that MainActivity builds. Robolectric clears it after each test, so call it
 * before MainActivity is built.
 */
public final class AudioDecoder {

	public static void registerTracks(Context context) throws Exception {
		for (Field track : R.raw.class.getFields()) {
			int id = track.getInt(null);
			byte[] header = new byte[44];
			try (DataInputStream in = new DataInputStream(context.getResources().openRawResource(id))) {
				in.readFully(header);
			}
			// Byte rate at offset 28, size of the data chunk at offset 40.
			ByteBuffer wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
			int duration = (int) (wav.getInt(40) * 1000L / wav.getInt(28));
			DataSource source = DataSource.toDataSource("android.resource://com.pririza/raw/" + id);
			ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(duration, 0));
			ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + duration);
		}
	}
}
