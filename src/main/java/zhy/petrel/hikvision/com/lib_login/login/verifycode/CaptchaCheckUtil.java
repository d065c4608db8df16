/*
 * Random geometry for drawing a captcha image, all from one shared Random. It supplies a text
 * baseline near the vertical middle, line endpoints and dot positions within width and height, and
 * a line colour resource chosen from VerifyCodeConfig.
 */
package zhy.petrel.hikvision.com.lib_login.login.verifycode;

import java.util.Random;

/**
 * 验证码图片的随机位置、干扰线与干扰点
 */
public class CaptchaCheckUtil {

    private static final Random RANDOM = new Random();

    /**
     * 文字基线的纵坐标
     */
    public static int getPosition(int height) {
        int base = height / 2 + VerifyCodeConfig.TEXT_SIZE / 3;
        // Example: height 60 and a text size of 30 give base 30 + 10 = 40, plus 0..9 minus 5, so
        // 35..44. Math.max keeps nextInt's bound at least 1 for heights under 6.
        return base + RANDOM.nextInt(Math.max(1, height / 6)) - height / 12;
    }

    /**
     * 干扰线: x1, y1, x2, y2
     */
    public static int[] getLine(int height, int width) {
        int[] line = new int[4];
        for (int i = 0; i < 4; i += 2) {
            // Math.max keeps the nextInt bound legal when width or height is 0; the coordinate is
            // then always 0.
            line[i] = RANDOM.nextInt(Math.max(1, width));
            line[i + 1] = RANDOM.nextInt(Math.max(1, height));
        }
        return line;
    }

    /**
     * 干扰线颜色, 取自 verify_code_line_color_arr; 没有时为 -1 (黑色)
     */
    public static int getLineColorResId() {
        int[] colors = VerifyCodeConfig.getColorResIdArr();
        if (colors == null || colors.length == 0) {
            return -1;
        }
        // Each call picks uniformly from the array, so several lines may share a colour.
        return colors[RANDOM.nextInt(colors.length)];
    }

    /**
     * 干扰点: x, y
     */
    public static int[] getPoint(int height, int width) {
        return new int[]{RANDOM.nextInt(Math.max(1, width)), RANDOM.nextInt(Math.max(1, height))};
    }
}
