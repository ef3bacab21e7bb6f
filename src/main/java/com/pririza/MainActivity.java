/*
 * Hosts a four-tab screen and drives the relaxation audio by building the guide track list,
 * creating a RelaxAudioPlayer, and passing the player and settings fragment callbacks on to it.
 * The player fragment pF comes from the TabManager and is fed the track duration, the button state
 * and, once a second from a Handler loop that reposts itself, the playback position. Phone calls
 * and audio focus changes pause playback. A restore rebuilds the UI and the player without
 * starting the loop, reapplies the saved intro choice, position and volume, and then restarts the
 * loop; onDestroy stops the loop, the call listener, the focus request and the player.
 */
package com.pririza;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements AudioManager.OnAudioFocusChangeListener,PlayerFragment.PlayerFragmentCallBackListner, SettingsFragment.SettingsFragmentCallBackListner, RelaxAudioPlayer.AudioPlayerEvent
{
    /**
     * Base for track URIs; each track is this base plus "/" and its raw resource id.
     */
    private static final Uri CONTENTURI = Uri.parse("android.resource://com.pririza/raw");
	/**
	 * The tab content and tab strip are made visible only after setup finishes, in
	 * showRelaxInterface(true) or at the end of onRestoreInstanceState.
	 */
	private FrameLayout _tabContent;
	private TabWidget _tabWidget;
    private TabHost mTabHost;
    private TabManager mtabManager;
    private PlayerFragment pF;
    public  RelaxAudioPlayer relaxAudioPlayer;
    private AudioManager am;
    /**
     * One instance is registered for call state and later unregistered with LISTEN_NONE, so the
     * same object must be passed both times.
     */
    private TeleListener teleListener = new TeleListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Singleton.getInstance().setmainActivity(this);
        
        am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        _tabContent = (FrameLayout) findViewById(R.id.realtabcontent);
        _tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        // Passing true starts the once-a-second seek loop and shows the tabs; a restore passes
        // false and does both itself later.
        showRelaxInterface(true);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The loop, the call listener and the focus request hold this activity; the player is its own.
    	seekHandler.removeCallbacks(run);
    	((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(teleListener, PhoneStateListener.LISTEN_NONE);
    	am.abandonAudioFocus(this);
    	relaxAudioPlayer.release();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {	
    	super.onSaveInstanceState(outState);    	
    	// These keys are read back in onRestoreInstanceState; the volume stored is the fragment's
    	// 0–100 bar value, not the float volume.
    	outState.putInt("audio_player_position", relaxAudioPlayer.getCurrentPosition());
    	outState.putInt("volume_seek_bar", pF.getVolumeProgress());
    	outState.putBoolean("introduction", relaxAudioPlayer.isIntroAvailable);
    	Log.d("Main Activity", "SavedInstanceState");
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	Log.e("ONRESTOREINSTANCE","called");
    	// The old tabs are removed before the layout is set again, so the new TabHost is filled
    	// with fresh tabs.
    	if (mtabManager != null){ mtabManager.removeTabs(); }
        setContentView(R.layout.activity_main);
        Singleton.getInstance().setmainActivity(this);
        
        am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        _tabContent = (FrameLayout) findViewById(R.id.realtabcontent);
        _tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        // Passing false leaves the seek loop and tab visibility for the end of this method, after
        // the saved state has been applied.
        showRelaxInterface(false);
    	// Rebuilds the guide from the saved intro flag with male always true, which also updates
    	// the seek bar maximum.
    	updateGuideTrack(savedInstanceState.getBoolean("introduction"),true);
    	int player_pos = savedInstanceState.getInt("audio_player_position");
    	// Any pending tick is cleared before seeking, so only one loop runs once it is restarted
    	// below.
    	seekHandler.removeCallbacks(run);
    	relaxAudioPlayer.seekPlayer(player_pos);
    	pF.updateSeekBar(player_pos);
    	pF.updateVolumeBar(savedInstanceState.getInt("volume_seek_bar"));
    	// Turns bar progress into a 0–1 volume, e.g. 75 / 100.0 = 0.75.
    	adjustSoundTrackVolume((float) (savedInstanceState.getInt("volume_seek_bar")/100.0));
    	// The first tick comes after one second; from then on seekUpdation reposts itself.
    	seekHandler.postDelayed(run, 1000);
    	_tabContent.setVisibility(View.VISIBLE);
		_tabWidget.setVisibility(View.VISIBLE);
    }
    
    
    private void showRelaxInterface(boolean initatePlayer) 
    {
        TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // Registering the same TeleListener again replaces it, so a restore adds no second one.
        TelephonyMgr.listen(teleListener,PhoneStateListener.LISTEN_CALL_STATE);
        
        // Index 0 holds the intro track and index 1 the main track, the same order
        // updateGuideTrack uses.
        guide = new ArrayList<Uri>();
		guide.add(0, Uri.parse(CONTENTURI +"/"+ R.raw.introfree));
		guide.add(1, Uri.parse(CONTENTURI +"/"+ R.raw.freemain));
		
    	mTabHost = (TabHost)findViewById(android.R.id.tabhost);
    	mTabHost.setup();
        mtabManager = new TabManager(this, mTabHost, R.id.realtabcontent);
        
	    mtabManager.addTab(mTabHost.newTabSpec("player").setIndicator("Listen"), PlayerFragment.class, null);
	    mtabManager.addTab(mTabHost.newTabSpec("settings").setIndicator("Settings"), SettingsFragment.class, null);
	    mtabManager.addTab(mTabHost.newTabSpec("connect").setIndicator("Connect"), ConnectFragment.class, null);
	    // pF is looked up by the "player" tag right after that tab is added; setPlayDuration and
	    // seekUpdation below need it to be non-null.
	    pF =  (PlayerFragment)mtabManager.getFragmentbyTag("player");
        mtabManager.addTab(mTabHost.newTabSpec("moreapps").setIndicator("Upgrade"), MoreAppsFragment.class, null);
	    
	    int h = getHeight();
	    for(int i=0;i<mTabHost.getTabWidget().getChildCount();i++)
	    {
	    	TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
	        tv.setTextColor((Color.parseColor("#ffffff")));
	        tv.setSingleLine(true);
	        tv.setPadding(0,0,0,0);
	        // Titles are 1/40 of the screen height in pixels, e.g. 1280 / 40 = 32 px
	        // (integer division).
	        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, h/40);
	    }
	    // On a restore the earlier player is released before a new one replaces it.
	    if (relaxAudioPlayer != null) relaxAudioPlayer.release();
	    // Built from the application context, with this activity receiving player events such as
	    // completedPlaying.
	    relaxAudioPlayer = new RelaxAudioPlayer(guide,getApplicationContext(),this);
        pF.setPlayDuration(relaxAudioPlayer.getPlayDuration());
        if(initatePlayer)
        {
		seekUpdation();
		_tabContent.setVisibility(View.VISIBLE);
		_tabWidget.setVisibility(View.VISIBLE);
        }
    }
    
    
    class TeleListener extends PhoneStateListener
    {
        @Override
        public void onCallStateChanged(int state,String incomingNumber){
        super.onCallStateChanged(state, incomingNumber);
        switch (state) {
            // Idle does nothing, so playback stays paused after a call ends until the user presses
            // play.
            case TelephonyManager.CALL_STATE_IDLE:
                break;
            // Both off-hook and ringing pause only when audio is playing, and then reset the
            // buttons to show play.
            case TelephonyManager.CALL_STATE_OFFHOOK:
            	if(relaxAudioPlayer.isAudioPlaying())
            	{
            		relaxAudioPlayer.pause();
            		pF.makePlayButtonVisible();
            	}
                break;
            case TelephonyManager.CALL_STATE_RINGING:
            	if(relaxAudioPlayer.isAudioPlaying())
            	{
            		relaxAudioPlayer.pause();
            		pF.makePlayButtonVisible();
            	}
                break;
            }
        }
    }
    private int getHeight()
	{
		Display d = getWindowManager().getDefaultDisplay();
    	DisplayMetrics metrics = new DisplayMetrics();
    	d.getMetrics(metrics);
    	// Height of the default display in pixels, used to scale the tab titles.
    	return metrics.heightPixels;
	}
    ArrayList<Uri> guide;

    /**
     * Created while the activity is constructed, so run executes on that thread and can update the
     * views.
     */
    Handler seekHandler = new Handler();
    Runnable run = new Runnable() 
    {
		@Override
		public void run() 
		{
			seekUpdation();
		}	
    };
    /**
     * Each call pushes the player's current position to the seek bar and schedules run again in
     * 1000 ms, so the loop continues until removeCallbacks(run).
     */
    public void seekUpdation() 
    {
    	pF.updateSeekBar(relaxAudioPlayer.getCurrentPosition());
    	seekHandler.postDelayed(run, 1000);
    }

	@Override
	public void seekToPosition(int seekPosition) 
	{
		// Called when the user releases the track bar; the value is in the same units as
		// getCurrentPosition, which fills that bar.
		relaxAudioPlayer.seekPlayer(seekPosition);
	}

	@Override
	public void playerFragmentAttached() {
	}

	@Override
	public void play() 
	{
        // Playback starts only if focus is granted; otherwise nothing plays.
        int result = am.requestAudioFocus(this,AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        System.out.println("requestAudioFocus ------ "+result);
        
        if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        {
			// The duration is refreshed before each play, so the seek bar maximum matches the
			// current guide.
			pF.setPlayDuration(relaxAudioPlayer.getPlayDuration());
			relaxAudioPlayer.play();
        }
	}

	@Override
	public void pause() {
		relaxAudioPlayer.pause();	
	}

	@Override
	public void stop() {	
		relaxAudioPlayer.stop();
	}

	@Override
	public void adjustGuideVolume(float volume) {
		relaxAudioPlayer.changeGuideVolume(volume);
	}

	@Override
	public void adjustSoundTrackVolume(float volume) {
		relaxAudioPlayer.changeGuideVolume(volume);
	}

	@Override
	public void updateGuideTrack(boolean intro, boolean male) 
	{
		pF.makePlayButtonVisible();
		ArrayList<Uri> guide = new ArrayList<Uri>();
		if(male)
		{
			if(intro)
			{
				guide.add(Uri.parse(CONTENTURI +"/"+ R.raw.introfree));
				guide.add(Uri.parse(CONTENTURI +"/"+ R.raw.freemain));
			}
			else
			{
				guide.add(Uri.parse(CONTENTURI +"/"+ R.raw.freemain));
			}
		}
		relaxAudioPlayer.updateGuide(guide);
        pF.setPlayDuration(relaxAudioPlayer.getPlayDuration());
	}
	
	@Override
	public void onBackPressed() {   
		moveTaskToBack(true);
	}
	
	@Override
	public void rewind() {
		relaxAudioPlayer.rewind();
	}
	
	@Override
	public void completedPlaying()
	{
		pF.makePlayButtonVisible();
	}


	@Override
	public void onAudioFocusChange(int focusChange) {
		relaxAudioPlayer.pause();
		pF.makePlayButtonVisible();	
	}
	
    /**
     * Chooses an action from the player's _isPlaying flag and sets the buttons to match the new
     * state.
     */
    public void togglePlayPause()
    {
        if (relaxAudioPlayer._isPlaying)
        {
           	pause();
           	pF.makePlayButtonVisible();
        } 
        else
        {
        	play();
        	pF.makePauseButtonVisible();
        }
    }
}
