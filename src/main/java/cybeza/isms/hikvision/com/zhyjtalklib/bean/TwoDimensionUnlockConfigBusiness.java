/*
 * Holds one shared set of QR-code unlock settings: the card phone number, the active time and the
 * number of uses, each read through a getter.
 */
package cybeza.isms.hikvision.com.zhyjtalklib.bean;

/**
 * 二维码开门配置: 卡号(手机号)、有效时长、可用次数
 */
public class TwoDimensionUnlockConfigBusiness {
    /**
     * Created when the class loads, so getInstance needs no lock.
     */
    private static final TwoDimensionUnlockConfigBusiness INSTANCE = new TwoDimensionUnlockConfigBusiness();

    /**
     * The fields start as null and 0.
     */
    private String mPhoneNumber;
    private int mActiveTime;
    private int mAvailableNumber;

    public static TwoDimensionUnlockConfigBusiness getInstance() {
        return INSTANCE;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public int getActiveTime() {
        return mActiveTime;
    }

    public int getAvailableNumber() {
        return mAvailableNumber;
    }
}
