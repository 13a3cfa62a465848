/* Stand-in for the AndEngine GLES1 engine (not the real library): callback of a TimerHandler. */
package org.anddev.andengine.engine.handler.timer;

public interface ITimerCallback {
	void onTimePassed(TimerHandler pTimerHandler);
}
