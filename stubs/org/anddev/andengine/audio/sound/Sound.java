/* Stand-in for the AndEngine GLES1 engine (not the real library): a loaded sound; play() makes no noise, it counts. */
package org.anddev.andengine.audio.sound;

public class Sound {
	private int mPlayCount;

	Sound() {
	}

	public synchronized void play() {
		mPlayCount++;
	}

	public synchronized int getPlayCount() {
		return mPlayCount;
	}
}
