package cybeza.isms.hikvision.com.zhyjtalklib.bean;

import com.videogo.realplay.RealPlayMsg;

/**
 * Project:cybeZa
 * <p>
 * Describe：实时播放消息类型
 * <p/>
 */

public class RealPlayMsgs extends RealPlayMsg {
}
