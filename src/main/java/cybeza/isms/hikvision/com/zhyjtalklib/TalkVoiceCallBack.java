/*
 * Callback that reports a talk-voice result, with a code on failure.
 */
package cybeza.isms.hikvision.com.zhyjtalklib;

public interface TalkVoiceCallBack {
    void onSuccess();

    void onFailure(int code);
}
