/*
 * Turns a five-digit result code into the text shown to the user.
 */
package com.zalravan.fourskillbefly.http;

/**
 * 5자리 결과 코드의 안내 문구.
 */
public class HttpErrorType {
	public static String getMessage(String code) {
		if ("00001".equals(code))
			return "네트워크 설정을 확인 해주세요.";
		if ("00443".equals(code))
			return "서버 요청 오류";
		if ("00444".equals(code))
			return "네트워크 연결시간 초과";
		// Any other code, such as "00404" for an HTTP 404 reply, is shown inside the generic
		// server-reply text.
		return "서버 응답 오류 (" + code + ")";
	}
}
