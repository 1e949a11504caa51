package com.zalravan.fourskillbefly.utils;

public class NumberUtil {

	/**
	 * value를 1 올리거나 내린다. 0..max 범위를 넘으면 반대쪽 끝으로 돌아간다.
	 */
	public static int PlusMinus(int value, boolean up, int max) {
		// For example, with max 3, up from 3 gives 0 and down from 0 gives 3. Any value above max
		// wraps to 0 when going up.
		int result = up ? value + 1 : value - 1;
		if (result > max) {
			return 0;
		}
		if (result < 0) {
			return max;
		}
		return result;
	}
}
