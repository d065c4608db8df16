/*
 * Bean with one string property, set by the caller and read back through the getter.
 */
package zhy.petrel.hikvision.com.lib_mine.twoDimension.bean;

/**
 * 平台下发的动态开门二维码内容
 */
public class QrCode {
    private String qrCode;

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }
}
