/*
 * Exposes one shared app identifier as a constant for other code.
 */
package zhy.petrel.hikvision.com.lib_park.utils.simcpux;

public class Constants {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

}
