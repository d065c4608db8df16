package cybeza.isms.hikvision.com.zhyjtalklib.bean;

import com.videogo.errorlayer.ErrorInfo;

/**
 * Project:cybeZa
 * <p>
 * Describe：错误信息处理
 * <p/>
 */

public class ErrorInfos extends ErrorInfo {
}
