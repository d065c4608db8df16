/*
 * Holds the reply to a visitor-identity request: a status, a description and the list of
 * identities to choose from. GuestRadioBtnAdapter shows each identity by name.
 */
package zhy.petrel.hikvision.com.lib_appoint.bean;

import java.util.List;

/**
 * 访客身份列表返回信息
 */
public class VisitorIdentityInfo {
    private int Status;
    private String Description;
    private List<Params> Params;

    public int getStatus() {
        return Status;
    }

    public String getDescription() {
        return Description;
    }

    public List<Params> getParams() {
        return Params;
    }

    /**
     * 一种访客身份
     */
    public static class Params {
        private String name;
        /**
         * A string here, while VisitorInfoParam keeps the chosen identity as an int.
         */
        private String identityId;

        public String getName() {
            return name;
        }

        public String getIdentityId() {
            return identityId;
        }
    }
}
