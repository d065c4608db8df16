/*
 * Callback that receives the caller details, or a failure with no details.
 */
package cybeza.isms.hikvision.com.zhyjtalklib;

import cybeza.isms.hikvision.com.zhyjtalklib.bean.CallerInfo;

public interface CallInfoCallBack {
    void onSuccess(CallerInfo callerInfo);

    void onFailure();
}
