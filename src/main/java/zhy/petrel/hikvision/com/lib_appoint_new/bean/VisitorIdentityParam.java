/*
 * Simple XML mapping class with one optional string element, VisitorIdentitys, exposed by a getter
 * and setter and printed by toString.
 */
package zhy.petrel.hikvision.com.lib_appoint_new.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 访客身份
 *
 */
@Root
class VisitorIdentityParam {
    /**
     * required = false lets parsing succeed when the element is absent, leaving the field null;
     * the field name is the element name.
     */
    @Element(required = false)
    private String VisitorIdentitys;

    public String getVisitorIdentitys() {
        return VisitorIdentitys;
    }

    public void setVisitorIdentitys(String visitorIdentitys) {
        this.VisitorIdentitys = visitorIdentitys;
    }

    @Override
    public String toString() {
        return "VisitorIdentityParam [VisitorIdentitys=" + VisitorIdentitys + "]";
    }
}
