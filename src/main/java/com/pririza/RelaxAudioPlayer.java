/*
 * Plays a guide of one or two audio tracks back to back through a single MediaPlayer and presents
 * them to callers as one timeline. The player is created on the first track. When that track ends,
 * onCompletion moves to the second track if there is one; after the last track it reloads the
 * first and notifies the AudioPlayerEvent listener. Every track switch goes through
 * changeGuideTrack, which sets isPreparing, and a seek requested meanwhile is stored and applied
 * in onPrepared. getPlayDuration fills playerDurations, which getCurrentPosition and seekPlayer
 * need to map timeline positions onto tracks, so it must run before them.
 */
package com.pririza;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class RelaxAudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

	private Context _context;
	/**
	 * Callback fired after the last guide track ends and the player has been reloaded on the first
	 * track.
	 */
	public interface AudioPlayerEvent{
		public void completedPlaying();
	}
	private AudioPlayerEvent _listener;
	
	/**
	 * Guide tracks in play order; the logic below handles lists of one or two entries.
	 */
	ArrayList<Uri> playerTarcks;
	public  boolean _isPlaying;
	private MediaPlayer player;
	/**
	 * Per-track lengths in milliseconds from the track metadata, 0 when a length is unknown; stays
	 * null until getPlayDuration runs.
	 */
	int[] playerDurations;
	/**
	 * Index of the track currently loaded in player.
	 */
	private int currentGuideTrackIndex;
	boolean isIntroAvailable;
	
	
	ArrayList<Uri> soundTrack;
	int soundtrackEndTime;
	boolean isSoundTrackEndingPlaying; 
	boolean shouldLoopSoundTrack;
	boolean isSoundTrackActive;
	
	/**
	 * isPreparing is true from changeGuideTrack until onPrepared; cachedSeek and
	 * cachedSeekPosition hold a seek postponed to onPrepared; playAfterPreParing asks onPrepared
	 * to resume after an automatic advance.
	 */
	boolean isPreparing;
	boolean cachedSeek;
	int cachedSeekPosition;
	boolean playAfterPreParing;
	
	
	/**
	 * guideTracks must hold at least one entry, because element 0 is loaded straight away.
	 */
	public RelaxAudioPlayer(ArrayList<Uri> guideTracks, Context context, AudioPlayerEvent listener){
		
		playerTarcks=guideTracks;
		
		_listener = listener;
		_isPlaying = false;
		isSoundTrackEndingPlaying = false;
		
		currentGuideTrackIndex = 0;

		_context = context;
		
		Log.i("COMPLETE RELAXATION", "TRACK "+playerTarcks.get(0));
		 player = MediaPlayer.create(context, playerTarcks.get(0));
		 player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		
		currentGuideTrackIndex=0;
		player.setLooping(false); 
		
    	isPreparing=false;
    	player.setOnCompletionListener(this);
    	player.setOnPreparedListener(this);
    	
    	// Two tracks means the first one is treated as an introduction.
    	if(playerTarcks.size()==2)
    		isIntroAvailable=true;
    	else
    		isIntroAvailable=false;
	}
	
	public boolean isAudioPlaying(){
		return _isPlaying;
	}
	/**
	 * reset is required before a new data source can be set; IOException from prepare is left to
	 * callers, which print it.
	 */
	private void changeGuideTrack(Uri track) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException{
		isPreparing=true;
		player.reset();
		player.setDataSource(_context, track);
		player.prepare();
	}
	public void play(){
		
		
		player.start();
		_isPlaying = true;
	}
	
	/**
	 * A stopped MediaPlayer cannot start again until it is re-prepared, so the first track is
	 * reloaded here; that is why rewind can call play right after stop and start from the
	 * beginning.
	 */
	public void stop(){
		player.stop();
		_isPlaying = false;
		currentGuideTrackIndex=0;
		try {
			changeGuideTrack(playerTarcks.get(currentGuideTrackIndex));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void rewind(){
		stop();
		play();
	}
	
	public void release(){
		player.release();
	}
	
	/**
	 * Unlike stop, pause keeps the loaded track and its position.
	 */
	public void pause(){
		player.pause();
		_isPlaying = false;
		
	}
	
	public void changeGuideVolume(float volume){
		player.setVolume(volume, volume);
	}
	
	/**
	 * Durations and the intro flag are recomputed for the new list before stop reloads its first
	 * track.
	 */
	public void updateGuide(ArrayList<Uri> guideTracks){
		
		playerTarcks = guideTracks;
		getPlayDuration();
		
		if(playerTarcks.size()==2)
    		isIntroAvailable=true;
    	else
    		isIntroAvailable=false;
		
		stop();
	}

	//Implementation of MediaPlayer.OnCompletionListener
	@Override
	public void onCompletion(MediaPlayer mp) {
		
		System.out.println("Completed playback");
        System.out.println("Completed playback player");
		if(currentGuideTrackIndex==0 && playerTarcks.size()==2){
			currentGuideTrackIndex++;
			
			try {
				playAfterPreParing = true;
				changeGuideTrack(playerTarcks.get(currentGuideTrackIndex));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else if(currentGuideTrackIndex==1 && playerTarcks.size()==2){
			playAfterPreParing=false;
			player.stop();
			_isPlaying = false;
			currentGuideTrackIndex=0;
			try {
				changeGuideTrack(playerTarcks.get(currentGuideTrackIndex));
				_listener.completedPlaying();
				
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}else if(currentGuideTrackIndex==0 && playerTarcks.size()==1){
			playAfterPreParing=false;
			player.stop();
			_isPlaying = false;
			currentGuideTrackIndex=0;
			try {
				changeGuideTrack(playerTarcks.get(currentGuideTrackIndex));
				_listener.completedPlaying();
				
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
	}
	
	/**
	 * Adds the lengths of earlier tracks to the position inside the loaded one; with durations
	 * {60000, 300000}, index 1 and the player at 5000, the result is 65000.
	 */
	public int getCurrentPosition(){
		if(currentGuideTrackIndex==1)
			return playerDurations[0]+player.getCurrentPosition();
		else if(currentGuideTrackIndex==2)
			return playerDurations[0]+playerDurations[1]+player.getCurrentPosition();
		else
			return player.getCurrentPosition();
	}
	
	/**
	 * Reads METADATA_KEY_DURATION, a millisecond string, for each track and sums it; with values
	 * "60000" and "300000" it returns 360000 and leaves {60000, 300000} in playerDurations.
	 */
	public int getPlayDuration(){
		
		playerDurations = new int[playerTarcks.size()];
		
		int total_duration=0;
		for(int i=0;i<playerTarcks.size();i++){

		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		metaRetriever.setDataSource(_context, playerTarcks.get(i));
		String duration=metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		try {
			metaRetriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		Log.i("COMPLETE RELAXATION Track", playerTarcks.get(i).getScheme());
		Log.i("COMPLETE RELAXATION Track", duration+"");

		// A track with no duration metadata counts as 0 both here and in playerDurations.
		if(duration!=null)
			total_duration+=Integer.parseInt(duration);
		else
			total_duration+=0;
		Log.i("COMPLETE RELAXATION","DURATIONS CALCULATED  "+duration);
		
		
		playerDurations[i]=duration!=null ? Integer.parseInt(duration) : 0;
		
		Log.d("Total Duration", total_duration+"");
		}
		return total_duration;
		
	}
	
	
	/**
	 * pos is a timeline position in milliseconds. Depending on the loaded track, it either seeks
	 * within that track or loads another and subtracts the earlier tracks' lengths. With durations
	 * {60000, 300000}, index 0 and pos 90000, track 1 is loaded and seeked to 30000. A pos exactly
	 * equal to playerDurations[0] or to the sum of both matches none of the comparisons and
	 * changes nothing.
	 */
	public void seekPlayer(int pos){
	
	
		int seekPos=0;
		
		if(currentGuideTrackIndex==2){
			if(pos>playerDurations[1]+playerDurations[0]){
				seekPos=pos-(playerDurations[1]+playerDurations[0]);
				if(!isPreparing)
					player.seekTo(seekPos);
				else{
					cachedSeekPosition=seekPos;
					cachedSeek=true;
				}
				return;
			}
			if(pos>playerDurations[0] && pos<playerDurations[1]+playerDurations[0]){
				seekPos=pos-playerDurations[0];
				
				currentGuideTrackIndex=1;
				try {
					changeGuideTrack(playerTarcks.get(currentGuideTrackIndex));
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// Seek now if isPreparing is already cleared; otherwise onPrepared applies the
				// cached position and restarts playback if _isPlaying is set.
				if(!isPreparing){
					player.seekTo(seekPos);
					if(_isPlaying)
						player.start();
				}
				else{
					cachedSeekPosition=seekPos;
					cachedSeek=true;
				}
				
				return;
				
			}
	    	if(pos<playerDurations[0]){
	    		
				currentGuideTrackIndex=0;
				try {
					changeGuideTrack(playerTarcks.get(currentGuideTrackIndex));
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if(!isPreparing){
					player.seekTo(pos);
					if(_isPlaying)
						player.start();
				}
				else{
					cachedSeekPosition=pos;
					cachedSeek=true;
				}
				return;
				
			}
		}
		
		if(currentGuideTrackIndex==1){
			
			if(pos>playerDurations[0] && pos<playerDurations[1]+playerDurations[0]){
					seekPos=pos-playerDurations[0];
					
					if(!isPreparing)
						player.seekTo(seekPos);
					else{
						cachedSeekPosition=seekPos;
						cachedSeek=true;
					}
					return;
				}
			
			if(pos>playerDurations[1]+playerDurations[0]){
					seekPos=pos-(playerDurations[1]+playerDurations[0]);
					
					currentGuideTrackIndex=2;
					try {
						changeGuideTrack(playerTarcks.get(currentGuideTrackIndex));
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					if(!isPreparing){
						player.seekTo(seekPos);
						if(_isPlaying)
							player.start();
					}
					else{
						cachedSeekPosition=seekPos;
						cachedSeek=true;
					}					
					return;
					
				}
				if(pos<playerDurations[0]){
					
					currentGuideTrackIndex=0;
					try {
						changeGuideTrack(playerTarcks.get(currentGuideTrackIndex));
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					if(!isPreparing){
						player.seekTo(pos);
						if(_isPlaying)
							player.start();
					}else{
						cachedSeekPosition=pos;
						cachedSeek=true;
					}
					return;
					
				}
		    }
			
			if(currentGuideTrackIndex==0){
				if(pos>playerDurations[0]){
					seekPos=pos-playerDurations[0];
					
					currentGuideTrackIndex=1;
					try {
						changeGuideTrack(playerTarcks.get(currentGuideTrackIndex));
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					if(!isPreparing){
						player.seekTo(seekPos);
						if(_isPlaying)
							player.start();
					}else{
						cachedSeekPosition=seekPos;
						cachedSeek=true;
					}
					
				}else if(pos<playerDurations[0]){
					if(!isPreparing)
						player.seekTo(pos);
					else{
						cachedSeekPosition=pos;
						cachedSeek=true;
					}
					
				}
		    }		
	}

	//Implementation of MediaPlayer.OnPreparedListener
	@Override
	public void onPrepared(MediaPlayer mp) {
		isPreparing=false;
		if(cachedSeek){
			player.seekTo(cachedSeekPosition);
			if(_isPlaying)
				player.start();
			
			cachedSeek=false;
		}
		if(playAfterPreParing){
			playAfterPreParing=false;
			if(_isPlaying)
				player.start();
		}
	}
}
