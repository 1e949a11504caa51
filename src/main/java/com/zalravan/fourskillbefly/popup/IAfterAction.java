package com.zalravan.fourskillbefly.popup;

/**
 * Activity Result Action
 *
 */
public interface IAfterAction {
	/**
	 * Callback taking a variable argument list; the count and types are set by each caller.
	 */
	public void actionResult(Object... params);
}
