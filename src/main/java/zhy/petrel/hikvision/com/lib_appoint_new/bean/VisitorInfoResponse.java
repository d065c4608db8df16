/*
 * Maps a Simple XML response with three optional elements: an integer Status, a text Description
 * and a nested VisitorInfoParam under Params. Getters and setters expose each of them. toString
 * joins all three, rendering Params through its own toString.
 */
package zhy.petrel.hikvision.com.lib_appoint_new.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 访客预约信息返回信息
 *
 */
@Root
class VisitorInfoResponse {

    /**
     * A missing Status stays 0, the int default, so an absent element reads the same as a sent 0.
     */
    @Element(required = false)
    private int Status;// 返回状态码。
    @Element(required = false)
    private String Description;// 返回信息描述。
    /**
     * Parsed as a nested VisitorInfoParam element; it stays null when the response has no Params.
     */
    @Element(required = false)
    private VisitorInfoParam Params;// 预约访客信息

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public VisitorInfoParam getParams() {
        return Params;
    }

    public void setParams(VisitorInfoParam params) {
        Params = params;
    }

    @Override
    public String toString() {
        return "VisitorInfo [Status=" + Status + ", Description=" + Description
                + ", Params=" + Params + "]";
    }

}
