package com.zalravan.fourskillbefly.utils;

/**
 * 두 시각의 차이(밀리초)를 날짜 단위로 나눈다.
 */
public class TimeSpan {
	private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

	private final long mMillis;

	public TimeSpan(long millis) {
		mMillis = millis;
	}

	public long getDays() {
		// Division truncates toward zero: 36 hours gives 1, and -36 hours gives -1.
		return mMillis / MILLIS_PER_DAY;
	}
}
