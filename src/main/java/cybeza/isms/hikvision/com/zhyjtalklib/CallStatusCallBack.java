/*
 * Callback notified when a call is in progress, answered, hung up or fails.
 */
package cybeza.isms.hikvision.com.zhyjtalklib;

public interface CallStatusCallBack {
    void onHoding();  //通话中

    void onAnser();

    void onNoCallin();  //挂断

    void onFailure();  //失败
}
