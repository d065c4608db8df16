/*
 * Stand-in for the EZVIZ cloud SDK's access-token bean; not the vendor's code.
 */
package com.videogo.openapi.bean;

/**
 * 云端访问令牌
 */
public class EZAccessToken {

    private String mAccessToken;

    public EZAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}
