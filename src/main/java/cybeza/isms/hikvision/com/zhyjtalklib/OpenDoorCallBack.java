/*
 * Callback that reports a door-open result, with a code on failure.
 */
package cybeza.isms.hikvision.com.zhyjtalklib;

public interface OpenDoorCallBack {
    void onSuccess();

    void onFailure(int code);
}
