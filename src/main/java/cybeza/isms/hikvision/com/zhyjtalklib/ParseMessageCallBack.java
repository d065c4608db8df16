/*
 * Callback that receives a parsed CallInfoMesssage, or a failure with no message.
 */
package cybeza.isms.hikvision.com.zhyjtalklib;

import cybeza.isms.hikvision.com.zhyjtalklib.bean.CallInfoMesssage;

public interface ParseMessageCallBack {
    void onSuccess(CallInfoMesssage callInfoMesssage);

    void onFailure();
}
