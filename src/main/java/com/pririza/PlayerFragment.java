/*
 * Shows the player controls: play, pause, stop and rewind buttons, a track seek bar with a time
 * label, and a 0–100 soundtrack volume bar. Each user action goes to the host activity through
 * PlayerFragmentCallBackListner, which onAttach requires and onDetach clears. The activity sends
 * state back through setPlayDuration for the track length, updateSeekBar for the position, and the
 * make*Visible methods for the buttons. While the user drags the track bar, isSeeking holds back
 * position updates, and the seek is sent once on release.
 */
package com.pririza;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class PlayerFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	private PlayerFragmentCallBackListner _listener;
	private Button play_button, pause_button;
	private Button rewind_button;
	private Button stop_button;
	
	private SeekBar seekBar, soundtrackVolume;
	private TextView lapsedTimeText;
	/**
	 * True only between the start and the end of a touch on the track bar.
	 */
	boolean isSeeking;
	/**
	 * Track length used as the seek bar maximum; it may be set before the view exists.
	 */
	int maxDuration;
	private SharedPreferences sp;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Reset because a new view starts with no drag in progress.
		isSeeking = false;
        View rootView = inflater.inflate(R.layout.player, container, false);
		initUX(rootView);
		return rootView;
	}
	
	private void initUX(View rootview) {
		System.out.println("INIT UX  ");
		// Volume changes are stored here under "audio_player_volume" and "volume_seek_bar".
		sp = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE); 
		
		// Placeholder maximum in milliseconds until setPlayDuration gives the real length; a length
		// given before the view existed is kept.
		if (maxDuration == 0)
			maxDuration = 1516303;
		lapsedTimeText = (TextView)rootview.findViewById(R.id.lapsedTimeText);
		soundtrackVolume = (SeekBar)rootview.findViewById(R.id.seekBarSoundTrack);
		seekBar = (SeekBar)rootview.findViewById(R.id.seekBarTrack);	
		
		soundtrackVolume.setMax(100);
		// Starts at the middle; on a restore the activity overwrites it through updateVolumeBar.
		soundtrackVolume.setProgress(50);
		seekBar.setMax(maxDuration);
		
		play_button = (Button) rootview.findViewById(R.id.btnPlay);
		pause_button = (Button)rootview.findViewById(R.id.btnPause);
		stop_button = (Button) rootview.findViewById(R.id.btnStop);
		rewind_button = (Button) rootview.findViewById(R.id.btnRewind);
		// Pause starts hidden; the make*Visible methods and onClick always show exactly one of
		// play and pause.
		pause_button.setVisibility(View.INVISIBLE);
		play_button.setOnClickListener(this);
		
		rewind_button.setOnClickListener(this);
		pause_button.setOnClickListener(this);
		stop_button.setOnClickListener(this);
		
		soundtrackVolume.setOnSeekBarChangeListener(this);
		seekBar.setOnSeekBarChangeListener(this);
	}

	public void makePlayButtonVisible()
	{
		play_button.setVisibility(View.VISIBLE);
		pause_button.setVisibility(View.INVISIBLE);
	}
	
	public void makePauseButtonVisible()
	{
		play_button.setVisibility(View.INVISIBLE);
		pause_button.setVisibility(View.VISIBLE);
	}

	public void updateVolumeBar(int progress) 
	{
		soundtrackVolume.setProgress(progress);
	}
	
	public int getVolumeProgress()
	{
		return soundtrackVolume.getProgress();
	}
	
	/**
	 * The value is stored even when no view exists yet, so initUX can use it; the bar itself is
	 * updated only if it exists.
	 */
	public void setPlayDuration(int duration)
	{
		System.out.println("PLAY DURATION  "+duration);
		maxDuration = duration;
		if(seekBar!=null)
			seekBar.setMax(maxDuration);
	}
	
	/**
	 * Ignored before the view exists or while the user is dragging the track bar.
	 */
	public void updateSeekBar(int position) 
	{
		System.out.println("updateSeekBar "+position);
		if(seekBar!=null)
		{
			System.out.println("updateSeekBar "+position);
			System.out.println("SeekBar MAX"+seekBar.getMax());
			if (isSeeking == false)
			{
				// The label shows time remaining, not time elapsed: with max 1516303 and position
				// 16303 the remainder is 1500000 ms, which is 1500 s and shows as "25:00". Minutes
				// are not wrapped at 60.
				int currentMillSec = seekBar.getMax() - position;
				float seconds = (float) ((currentMillSec) / 1000.0);
				int remminutes = (int) seconds / 60;
				int remSeconds = (int) seconds % 60;
				String strTime = (remminutes < 10 ? "0" + remminutes : ""+remminutes) + ":" + (remSeconds < 10 ? "0" + remSeconds : ""+remSeconds);
				lapsedTimeText.setText(strTime);
				seekBar.setProgress(position);
			}
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		// MainActivity's handler for this is empty.
		_listener.playerFragmentAttached();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Throws unless the host implements the callback interface, so _listener is set before any
		// click or seek.
		if(!(activity instanceof PlayerFragmentCallBackListner))
		{
			throw new ClassCastException(activity.toString() + " must implemenet PlayerFragment.PlayerFragmentCallBackListner");
		}
		_listener = (PlayerFragmentCallBackListner) activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the fragment keeps no reference to the activity once detached.
		_listener = null;
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			// Stop resets the buttons after forwarding; the other cases swap the buttons before
			// forwarding.
			case R.id.btnStop:
			{
				_listener.stop();
				makePlayButtonVisible();
			}
			break;
			case R.id.btnPause:
			{
				play_button.setVisibility(View.VISIBLE);
				pause_button.setVisibility(View.INVISIBLE);
				_listener.pause();
			}
			break;
			case R.id.btnPlay:
			{
				play_button.setVisibility(View.INVISIBLE);
				pause_button.setVisibility(View.VISIBLE);
				_listener.play();
			}
			break;
			// Rewind shows pause, the same as play.
			case R.id.btnRewind:
			{
				play_button.setVisibility(View.INVISIBLE);
				pause_button.setVisibility(View.VISIBLE);
				_listener.rewind();
			}
			break;
		}
	}
	
	public interface PlayerFragmentCallBackListner 
	{
		public void playerFragmentAttached();
		public void play();
		public void pause();
		public void stop();
		public void adjustGuideVolume(float volume);
		public void adjustSoundTrackVolume(float volume);
		public void seekToPosition(int seekPosition);
		public void rewind();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{
		// Progress 0–100 maps to 0.0–1.0, e.g. 50 gives 0.5; track bar changes are ignored here
		// and sent only on release.
		float _volume = (float) (progress / 100.0);
		switch(seekBar.getId())
		{
			case R.id.seekBarSoundTrack:
			{
				_listener.adjustSoundTrackVolume(_volume);
				// Two separate edits are each committed synchronously on every change during a
				// drag.
				sp.edit().putFloat("audio_player_volume", _volume).commit();
				sp.edit().putInt("volume_seek_bar", progress).commit();
			}
			break;
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) 
	{
		// Only the track bar sets isSeeking; the volume bar applies its value live in
		// onProgressChanged.
		if (seekBar.getId() == R.id.seekBarTrack)
			isSeeking = true;
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) 
	{
		if (seekBar.getId() == R.id.seekBarTrack)
		{
			Log.i("relax", "SEEK POSITION  "+seekBar.getProgress());
			// Sends the final position once, then lets updateSeekBar move the bar again.
			_listener.seekToPosition(seekBar.getProgress());
			isSeeking = false;
		}
	}
}
