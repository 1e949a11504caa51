// SCAFFOLD: compile-only skeleton, to be replaced by the real class.
package com.zalravan.fourskillbefly.http;
public interface IRequestRawResult {
	void requestRawOnSuccess(String resultCode, String contentType, String body);
	void requestRawOnError(String resultCode, String message);
}
