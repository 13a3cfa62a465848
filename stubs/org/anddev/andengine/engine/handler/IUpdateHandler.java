/* Stand-in for the AndEngine GLES1 engine (not the real library): called once per engine tick. */
package org.anddev.andengine.engine.handler;

public interface IUpdateHandler {
	void onUpdate(float pSecondsElapsed);

	void reset();
}
