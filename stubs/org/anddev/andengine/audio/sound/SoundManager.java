/* Stand-in for the AndEngine GLES1 engine (not the real library): the engine's sound manager (no audio here). */
package org.anddev.andengine.audio.sound;

public class SoundManager {
}
