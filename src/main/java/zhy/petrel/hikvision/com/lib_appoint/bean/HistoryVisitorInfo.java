/*
 * Holds the reply to a history-visitor request: a status and a list of past visitors. Each entry
 * carries the details of one earlier visitor, and AppointmentHistoryGridAdapter shows the name of
 * each.
 */
package zhy.petrel.hikvision.com.lib_appoint.bean;

import java.util.List;

/**
 * 历史访客返回信息
 */
public class HistoryVisitorInfo {
    private int Status;
    private String Description;
    /**
     * The field shares its name with the nested Params class; inside List<Params> the name refers
     * to the class, so the element type is the nested one.
     */
    private List<Params> Params;

    public int getStatus() {
        return Status;
    }

    public List<Params> getParams() {
        return Params;
    }

    /**
     * 一位历史访客
     */
    public static class Params {
        private String visitorName;
        private String sex;
        /**
         * Named phoneNum here, while the appointment beans use phoneNumber.
         */
        private String phoneNum;
        private String carNumber;
        private String identityName;
        /** "0" 表示无身份 */
        private String identityID;
        private String credentials;
        private String credentialsType;

        public String getVisitorName() {
            return visitorName;
        }

        public String getSex() {
            return sex;
        }

        public String getPhoneNum() {
            return phoneNum;
        }

        public String getCarNumber() {
            return carNumber;
        }

        public String getIdentityName() {
            return identityName;
        }

        public String getIdentityID() {
            return identityID;
        }

        public String getCredentials() {
            return credentials;
        }

        public String getCredentialsType() {
            return credentialsType;
        }
    }
}
