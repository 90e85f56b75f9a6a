/*
 * Declares a number view that takes an int or float target, a duration in milliseconds or other
 * units as the implementer defines, an end listener and a start call.
 */
package com.mivatec.skin.util;

public interface IRiseNumber {
	public void start();

	public void withNumber(int number);

	public void withNumber(float number);

	public void setDuration(long duration);

	public void setOnEndListener(
			RiseNumberTextView.EndListener callback);
}
