package com.pririza;

/**
 * Keeps the one running MainActivity; each build of the interface hands itself in again.
 */
public class Singleton {
	private static Singleton instance;
	private MainActivity mainActivity;

	public static Singleton getInstance() {
		if (instance == null)
			instance = new Singleton();
		return instance;
	}

	public void setmainActivity(MainActivity activity) {
		mainActivity = activity;
	}
}
