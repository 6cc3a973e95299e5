/*
 * Thread base whose subclasses hand results to a Handler through sendMessage, gated by two atomic
 * flags. start sets the running flag, onDestroy clears it, and onPause and onResume toggle
 * pausing. While the thread is paused, sendMessage waits; a message is dropped if the thread was
 * destroyed or the handler is null.
 */
package com.lanrevio.mathacademy.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.atomic.AtomicBoolean;

public class SafeMemoryThread extends Thread {

	/**
	 * Milliseconds between checks of the pause flag, so a resume can be seen up to 2000 ms late.
	 */
	private static final int WAIT_THREAD_DURATION = 2000;

	protected AtomicBoolean mIsThreadRunnning;
	protected AtomicBoolean mIsThreadPausing;
	protected Handler mHandler;

	public SafeMemoryThread(Handler handler) {
		mIsThreadRunnning = new AtomicBoolean();
		mIsThreadPausing = new AtomicBoolean();

		mHandler = handler;
	}

	public void onDestroy() {
		mIsThreadRunnning.set(false);
	}

	public void onPause() {
		mIsThreadPausing.set(true);
	}

	public void onResume() {
		mIsThreadPausing.set(false);
	}

	public void sendMessage(Bundle data) {
		try {
			// Destroying the thread during a pause ends the wait at the next check, and the
			// message is then dropped.
			while (mIsThreadRunnning.get() && mIsThreadPausing.get()) {
				Thread.sleep(WAIT_THREAD_DURATION);
			}

			if (mIsThreadRunnning.get() && mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.setData(data);
				mHandler.sendMessage(msg);
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public AtomicBoolean getIsThreadRunnning() {
		return mIsThreadRunnning;
	}

	public AtomicBoolean getIsThreadPausing() {
		return mIsThreadPausing;
	}

	@Override
	public synchronized void start() {
		// Set before super.start, so a message sent from run is not dropped.
		mIsThreadRunnning.set(true);

		super.start();
	}

	public interface ThreadId {
		String KEY_THREAD_ID = "thread_id";
		int DATA = 1;
		int HTTP_REQUEST = 2;
	}
}
