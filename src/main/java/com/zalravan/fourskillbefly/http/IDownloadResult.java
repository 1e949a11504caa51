package com.zalravan.fourskillbefly.http;

/**
 * DownloadAsync / DownloadNeatAsync 의 결과 (UI 스레드에서 호출).
 */
public interface IDownloadResult {
	/** targetDir + "/" + fileName is the written paper XML or item JSON. */
	void downloadOnSuccess(String contentType, String targetDir, String fileName);

	/**
	 * code is "00001", "00443" or "00444", or "" when the file could not be written.
	 */
	void downloadOnError(String code, String message);
}
