/*
 * Stand-in for the EZVIZ cloud SDK's error-info class; not the vendor's code.
 */
package com.videogo.errorlayer;

/**
 * 错误信息：错误码与描述，随 BaseException 和播放失败消息一起给出
 */
public class ErrorInfo {

    public int errorCode;

    public String description;

    public ErrorInfo() {
    }

    public ErrorInfo(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    @Override
    public String toString() {
        return errorCode + ": " + description;
    }
}
