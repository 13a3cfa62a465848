/* Stand-in for the AndEngine GLES1 engine (not the real library): runs the game loop on its own daemon thread, about
 * 60 ticks a second: queued runnables, update handlers, then the scene. Touches are handled on the thread that
 * delivers them (the UI thread), as the engine's default touch options do. Nothing is drawn. */
package org.anddev.andengine.engine;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.anddev.andengine.audio.sound.SoundManager;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;

public class Engine {
	private static final long TICK_NANOS = 1000000000L / 60;

	private final EngineOptions mEngineOptions;
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final SoundManager mSoundManager = new SoundManager();
	private final List<IUpdateHandler> mUpdateHandlers = new CopyOnWriteArrayList<IUpdateHandler>();
	private final Queue<Runnable> mUpdateThreadRunnables = new ConcurrentLinkedQueue<Runnable>();
	private volatile Scene mScene;
	private boolean mRunning, mDestroyed;
	private Thread mUpdateThread;

	public Engine(EngineOptions pEngineOptions) {
		mEngineOptions = pEngineOptions;
	}

	public EngineOptions getEngineOptions() {
		return mEngineOptions;
	}

	public Camera getCamera() {
		return mEngineOptions.getCamera();
	}

	public TextureManager getTextureManager() {
		return mTextureManager;
	}

	public FontManager getFontManager() {
		return mFontManager;
	}

	public SoundManager getSoundManager() {
		return mSoundManager;
	}

	public Scene getScene() {
		return mScene;
	}

	public void setScene(Scene pScene) {
		mScene = pScene;
	}

	public boolean disableOrientationSensor(Context pContext) {
		return true;
	}

	public void registerUpdateHandler(IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	public void runOnUpdateThread(Runnable pRunnable) {
		mUpdateThreadRunnables.add(pRunnable);
	}

	/** Starts (or resumes) the update thread. */
	public synchronized void start() {
		if (mDestroyed || mRunning) {
			return;
		}
		mRunning = true;
		if (mUpdateThread == null) {
			mUpdateThread = new Thread(this::runUpdateThread, "UpdateThread");
			mUpdateThread.setDaemon(true);
			mUpdateThread.start();
		}
		notifyAll();
	}

	/** Makes the update thread wait until start() is called again. */
	public synchronized void stop() {
		mRunning = false;
	}

	public synchronized boolean isRunning() {
		return mRunning;
	}

	/** Ends the update thread for good. */
	public synchronized void onDestroy() {
		mDestroyed = true;
		mRunning = false;
		notifyAll();
	}

	/** Hands a touch of the view to the scene at once, converted from view pixels to camera coordinates. */
	public boolean onTouch(View pView, MotionEvent pMotionEvent) {
		float x = pMotionEvent.getX(), y = pMotionEvent.getY();
		Camera camera = getCamera();
		if (camera != null && pView.getWidth() > 0 && pView.getHeight() > 0) {
			x = camera.getMinX() + x * camera.getWidth() / pView.getWidth();
			y = camera.getMinY() + y * camera.getHeight() / pView.getHeight();
		}
		Scene scene = mScene;
		try {
			if (scene != null) {
				scene.onSceneTouchEvent(new TouchEvent(x, y, pMotionEvent.getActionMasked(), MotionEvent.obtain(pMotionEvent)));
			}
		} catch (Throwable t) {
			Log.e("AndEngine", "touch handling failed", t);
		}
		return true;
	}

	private void runUpdateThread() {
		long last = System.nanoTime();
		while (true) {
			synchronized (this) {
				boolean waited = false;
				while (!mRunning && !mDestroyed) {
					waited = true;
					try {
						wait();
					} catch (InterruptedException e) {
						// keep waiting for start() or onDestroy()
					}
				}
				if (mDestroyed) {
					return;
				}
				if (waited) {
					last = System.nanoTime();
				}
			}
			long now = System.nanoTime();
			onTickUpdate((now - last) / 1e9f);
			last = now;
			long sleep = TICK_NANOS - (System.nanoTime() - now);
			if (sleep > 0) {
				try {
					Thread.sleep(sleep / 1000000, (int) (sleep % 1000000));
				} catch (InterruptedException e) {
					// the next tick comes early
				}
			}
		}
	}

	private void onTickUpdate(float pSecondsElapsed) {
		for (int n = mUpdateThreadRunnables.size(); n > 0; n--) {
			Runnable runnable = mUpdateThreadRunnables.poll();
			if (runnable != null) {
				try {
					runnable.run();
				} catch (Throwable t) {
					Log.e("AndEngine", "update thread runnable failed", t);
				}
			}
		}
		for (IUpdateHandler handler : mUpdateHandlers) {
			try {
				handler.onUpdate(pSecondsElapsed);
			} catch (Throwable t) {
				Log.e("AndEngine", "update handler failed", t);
			}
		}
		Scene scene = mScene;
		if (scene != null) {
			try {
				scene.onUpdate(pSecondsElapsed);
			} catch (Throwable t) {
				Log.e("AndEngine", "scene update failed", t);
			}
		}
	}
}
