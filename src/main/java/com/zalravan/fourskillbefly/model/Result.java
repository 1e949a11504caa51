/*
 * Two int status codes: 0 means success and -1 failure.
 */
package com.zalravan.fourskillbefly.model;

public final class Result {

    // 성공
    public final static int SUCCESS = 0;

    // 실패
    public final static int FAILED = -1;

}
