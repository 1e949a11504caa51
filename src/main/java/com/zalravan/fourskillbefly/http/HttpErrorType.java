// SCAFFOLD: compile-only skeleton, to be replaced by the real class.
package com.zalravan.fourskillbefly.http;
public class HttpErrorType {
	public static String getMessage(String code) { return code; }
}
