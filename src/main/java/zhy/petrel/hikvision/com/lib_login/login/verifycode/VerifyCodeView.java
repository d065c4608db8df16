/*
 * Draws a captcha image: a grey background, the first TEXT_LENGTH characters of the code spaced
 * across the width, LINE_NUM colored lines, then POINT_NUM dots of radius 1. Every position and
 * line color is fetched from CaptchaCheckUtil on each draw. The code is set with setCheckNum, or
 * with updateVerifyCode, which also redraws but ignores null or empty input.
 */
package zhy.petrel.hikvision.com.lib_login.login.verifycode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class VerifyCodeView extends View {
    private String mVerifyCode = "0000";
    private Paint mTempPaint = new Paint();

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        isInEditMode();
        initPaint();
    }

    /**
     * 绘制验证码：数字、干扰线和干扰点
     */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(VerifyCodeConfig.COLOR);
        int height = getHeight();
        int width = getWidth();
        int paddingLeft = 20;

        // 画数字
        for (int i = 0; i < VerifyCodeConfig.TEXT_LENGTH; i++) {
            // The code needs at least TEXT_LENGTH characters or substring throws; with a width of
            // 200 the characters sit at x = 20, 60, 100, 140.
            canvas.drawText(mVerifyCode.substring(i, i + 1), paddingLeft,
                    CaptchaCheckUtil.getPosition(height), mTempPaint);
            paddingLeft += width / 5;
        }

        // 画线条
        for (int i = 0; i < VerifyCodeConfig.LINE_NUM; i++) {
            int[] linePosition = CaptchaCheckUtil.getLine(height, width);
            int colorResId = CaptchaCheckUtil.getLineColorResId();
            // A -1 from the util falls back to black; this color stays on the paint until
            // initPaint runs below.
            mTempPaint.setColor(colorResId == -1 ? Color.BLACK : colorResId);
            canvas.drawLine(linePosition[0], linePosition[1], linePosition[2],linePosition[3], mTempPaint);
        }

        // 将Paint重新初始化，避免因某些参数改变而改变验证码效果
        initPaint();
        // 画点
        for (int i = 0; i < VerifyCodeConfig.POINT_NUM; i++) {
            int[] pointPosition = CaptchaCheckUtil.getPoint(height, width);
            canvas.drawCircle(pointPosition[0], pointPosition[1], 1, mTempPaint);
        }
    }

    /**
     * Resets every paint attribute, color included, so text and dots draw in the default black. It
     * then reapplies anti-aliasing, TEXT_SIZE, and the stroke width of 3 that the lines use.
     */
    private void initPaint(){
        mTempPaint.reset();
        mTempPaint.setAntiAlias(true);//消除锯齿
        mTempPaint.setTextSize(VerifyCodeConfig.TEXT_SIZE);
        mTempPaint.setStrokeWidth(3);
    }

    public void setCheckNum(String checkNum) {
        this.mVerifyCode = checkNum;
    }

    public String getVerifyCode(){
        return this.mVerifyCode;
    }

    public void updateVerifyCode(String verifyCode){
        if (!TextUtils.isEmpty(verifyCode)){
            this.mVerifyCode = verifyCode;
            invalidate();
        }
    }
}
