/*
 * Shared drawing settings for the captcha view: text size, code length, line and dot counts,
 * background color, and a line color array read once from resources when the class first loads.
 */
package zhy.petrel.hikvision.com.lib_login.login.verifycode;

import zhy.petrel.hikvision.com.lib_common.utils.Utils;
import zhy.petrel.hikvision.com.lib_login.R;

public class VerifyCodeConfig {
    /** 验证码字体大小 */
    public static int TEXT_SIZE = 36;
    /** 线条数量 */
    public static final int LINE_NUM = 4;
    /** 验证码内容长度 */
    public static int TEXT_LENGTH = 4;
    /** 验证码背景颜色 */
    public static final int COLOR = 0xFF888888;
    /** 验证码背景线条颜色 */
    private static int[] colorResIdArr = Utils.getContext().getResources().getIntArray(R.array.verify_code_line_color_arr);
    public static int[] getColorResIdArr(){
        return colorResIdArr;
    }

    /** 点同样是来产生干扰的 */
    public static final int POINT_NUM = 100;
}
