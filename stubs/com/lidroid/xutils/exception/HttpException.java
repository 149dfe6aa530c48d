// Stand-in for xUtils 2's HttpException.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The code is dropped here; xUtils's HttpException keeps it for getExceptionCode.
     */
    public HttpException(int exceptionCode, String message) {
        super(message);
    }
}
