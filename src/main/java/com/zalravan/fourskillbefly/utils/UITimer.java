/*
 * Repeats a task through one self-posting Runnable: start posts the first tick one interval later,
 * each tick runs the task and posts the next, and stop clears the flag and removes any pending
 * tick.
 */
package com.zalravan.fourskillbefly.utils;

import android.os.Handler;

/**
 * interval마다 handler에서 task를 실행하는 반복 타이머. start는 여러 번 불러도 한 번만 예약한다.
 */
public class UITimer {
	private final Handler mHandler;
	private final Runnable mTask;
	private final int mInterval;
	private boolean mEnabled = false;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (mEnabled) {
				mTask.run();
				// Checked again because the task may call stop, and a post here would otherwise
				// restart the timer.
				if (mEnabled) {
					mHandler.postDelayed(mTick, mInterval);
				}
			}
		}
	};

	public UITimer(Handler handler, Runnable task, int interval) {
		mHandler = handler;
		mTask = task;
		mInterval = interval;
	}

	public void start() {
		if (mEnabled) {
			return;
		}
		mEnabled = true;
		mHandler.postDelayed(mTick, mInterval);
	}

	public void stop() {
		mEnabled = false;
		mHandler.removeCallbacks(mTick);
	}
}
