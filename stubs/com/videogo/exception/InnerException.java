/*
 * Stand-in for the EZVIZ cloud SDK's inner exception; not the vendor's code.
 */
package com.videogo.exception;

/**
 * SDK 内部错误
 */
public class InnerException extends BaseException {

    public InnerException(String message) {
        super(message, 0);
    }
}
