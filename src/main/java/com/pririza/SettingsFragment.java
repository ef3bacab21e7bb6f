/*
 * Shows a one-row settings list whose "Play Introduction" row toggles a tick mark, and reports the
 * choice to the host activity. onCreateView binds the ListView, builds the row from the intro
 * state of the host MainActivity's relaxAudioPlayer, and registers the click handler. A click
 * flips the row's checkbox, then updatePlayer reads it and calls updateGuideTrack. onAttach
 * requires the host to implement SettingsFragmentCallBackListner and throws ClassCastException
 * otherwise; the listener is cleared on detach.
 */
package com.pririza;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;

public class SettingsFragment extends Fragment implements AdapterView.OnItemClickListener{

	
	/* The activity that creates an instance of this fragment must
	 * implement this interface in order to receive event callbacks.
	 */
	public interface SettingsFragmentCallBackListner{
		/**
		 * introAvailable is the checked state of the intro row; maleVoice is always true here
		 * because only init assigns it.
		 */
		public void updateGuideTrack(boolean introAvailable, boolean maleVoice);
	}
	private SettingsFragmentCallBackListner _listener;
	
	
	private ArrayList<Item> items = new ArrayList<Item>();
	private ListView listview = null;
	private EntryAdapter mAdapter;
	private boolean maleVoice;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.settings, container, false);

		bindComponents(rootView);
		init();
		addListeners();
		
		return rootView;
	}
	
	private void addListeners() {
		listview.setOnItemClickListener(this);
		
	}

	/**
	 * Clearing items keeps a recreated view from showing the row twice; the host must be a
	 * MainActivity whose relaxAudioPlayer is already set, or the cast and lookup fail.
	 */
	private void init() {
		
		maleVoice=true;
		if (items.size() > 0) {
			items.clear();
		}
		
		items.add(new EntryItem("Play Introduction", ((MainActivity)getActivity()).relaxAudioPlayer.isIntroAvailable,
				false, 0));
		
		mAdapter = new EntryAdapter(getActivity(), items, true);
		listview.setAdapter(mAdapter);

	}

	private void bindComponents(View root) {
		listview = (ListView) root.findViewById(R.id.listView_main);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {

		// Positions index items directly; only position 0 is handled.
		EntryItem item = (EntryItem) items.get(position);
		CheckBox _checkbox = (CheckBox) (getViewByPosition(position, listview)
				.findViewById(R.id.tickmark));

		switch (position) {
		case 0: {

			// Visibility, not the checked state, decides the toggle; both are kept in step so
			// updatePlayer can read isChecked.
			if (_checkbox.getVisibility() == View.VISIBLE) {

				item.isSelcted = false;
				_checkbox.setChecked(false);
				_checkbox.setVisibility(View.INVISIBLE);

			} else {
				item.isSelcted = true;
				_checkbox.setChecked(true);
				_checkbox.setVisibility(View.VISIBLE);
			}
			updatePlayer();
			
			break;
		}
		
		}

	}
	
	private void updatePlayer(){
		
		CheckBox checkBoxIntro = (CheckBox) (getViewByPosition(0, listview).findViewById(R.id.tickmark));
		
		_listener.updateGuideTrack(checkBoxIntro.isChecked(), maleVoice);
	}
	
	/**
	 * Visible rows are taken from the list's children, offset by the first visible position; a row
	 * off screen is rebuilt through the adapter. With first visible 0 and one child, position 0
	 * maps to child 0.
	 */
	private View getViewByPosition(int position, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition
				+ listView.getChildCount() - 1;
		final View childAt;
		if (position < firstListItemPosition
				|| position > lastListItemPosition) {
			childAt = listView.getAdapter().getView(position,
					listView.getChildAt(position), listView);
		} else {
			final int childIndex = position - firstListItemPosition;
			childAt = listView.getChildAt(childIndex);

		}
		return childAt;
	}

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if(activity instanceof SettingsFragmentCallBackListner){
			_listener = (SettingsFragmentCallBackListner)activity;
		}else
			throw new ClassCastException(activity.toString() + " must implemenet PlayerFragment.PlayerFragmentCallBackListner");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		_listener = null;
	}
}
