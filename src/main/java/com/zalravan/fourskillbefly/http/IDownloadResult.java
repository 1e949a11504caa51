// SCAFFOLD: compile-only skeleton, to be replaced by the real class.
package com.zalravan.fourskillbefly.http;
public interface IDownloadResult {
	void downloadOnSuccess(String contentType, String targetDir, String fileName);
	void downloadOnError(String code, String message);
}
