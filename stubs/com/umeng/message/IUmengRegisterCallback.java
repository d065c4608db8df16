// Stand-in for the Umeng push SDK; not the vendor's code.
package com.umeng.message;

/**
 * 推送注册结果
 */
public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String description);
}
