/* Stand-in for the AndEngine GLES1 engine (not the real library): a loaded sound; play() makes no noise. */
package org.anddev.andengine.audio.sound;

public class Sound {
	Sound() {
	}

	public void play() {
	}
}
