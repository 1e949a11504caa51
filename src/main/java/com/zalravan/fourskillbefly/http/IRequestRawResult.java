package com.zalravan.fourskillbefly.http;

/**
 * RequestRawAsync 의 결과 (UI 스레드에서 호출).
 */
public interface IRequestRawResult {
	/** resultCode "00200"; contentType is the request's HttpRequest.mContentType; body the whole reply. */
	void requestRawOnSuccess(String resultCode, String contentType, String body);

	/** resultCode: "00001" no network, "00443" server not reached, "00444" time-out, else "00" + HTTP status; message for a popup. */
	void requestRawOnError(String resultCode, String message);
}
