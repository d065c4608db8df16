/*
 * Holds handler message codes for camera query and add results, model-name prefixes for indoor and
 * outdoor units, and a play type for opening the door. The server endpoint, address and port are
 * mutable statics, so they can be changed at runtime.
 */
package cybeza.isms.hikvision.com.zhyjtalklib;

public class ZHYJConstants {

    public static final int MSG_QUERY_CAMERA_FAIL = 6;
    public static final int MSG_QUERY_CAMERA_SUCCESS = 7;
    public static final int MSG_ADD_CAMERA_SUCCESS = 10;
    public static final int MSG_ADD_CAMERA_FAIL = 12;

    public static final String INDOOR_DEVICE_PREFIX = "DS-KH";
    public static final String OUTDOOR_DEVICE_PREFIX = "DS-KD";

    public static String HTTP_URL = "https://open.ys7.com:443/api/device/transmission";

    public static String EZVIZ_SERVER_ADDRESS = "https://open.ys7.com";

    public static int EZVIZ_SERVER_PORT = 443;

    public static final  int PLAY_OPENDOOR_TYPE=1;
}
