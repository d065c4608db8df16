package cybeza.isms.hikvision.com.zhyjtalklib.bean;

/**
 * 推送消息: ext 为逗号分隔的字段, t 为发送时间(毫秒)
 */
public class PushMessage {
    private String ext;
    private long t;

    public String getExt() {
        return ext;
    }

    public long getT() {
        return t;
    }
}
