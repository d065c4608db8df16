/*
 * Stand-in for the EZVIZ cloud SDK's base exception; not the vendor's code.
 */
package com.videogo.exception;

import com.videogo.errorlayer.ErrorInfo;

/**
 * 云端调用失败时抛出，带错误码和 ErrorInfo
 */
public class BaseException extends Exception {

    private final int mErrorCode;
    private final ErrorInfo mErrorInfo;

    public BaseException(String message, int errorCode) {
        super(message);
        mErrorCode = errorCode;
        mErrorInfo = new ErrorInfo(errorCode, message);
    }

    public BaseException(String message) {
        this(message, 0);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * @return ErrorInfo，调用方强转后读 description
     */
    public Object getObject() {
        return mErrorInfo;
    }
}
