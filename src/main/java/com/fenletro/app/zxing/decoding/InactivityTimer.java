package com.fenletro.app.zxing.decoding;

import android.app.Activity;
import android.os.Handler;

/**
 * Finishes the scanner screen after five minutes without a scan.
 */
public final class InactivityTimer {
	private static final long INACTIVITY_DELAY = 5 * 60 * 1000L;

	private final Handler handler = new Handler();
	private final Runnable finishTask;

	public InactivityTimer(final Activity activity) {
		finishTask = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		onActivity();
	}

	/**
	 * Starts the five minutes over.
	 */
	public void onActivity() {
		handler.removeCallbacks(finishTask);
		handler.postDelayed(finishTask, INACTIVITY_DELAY);
	}

	public void shutdown() {
		handler.removeCallbacks(finishTask);
	}
}
