package cybeza.isms.hikvision.com.zhyjtalklib.bean;

import com.videogo.exception.ErrorCode;

/**
 * Project:cybeZa
 * <p>
 * Describe：错误码
 * <p/>
 */

public class ErrorCodes extends ErrorCode {
}
