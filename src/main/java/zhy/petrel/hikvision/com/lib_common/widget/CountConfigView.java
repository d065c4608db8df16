/*
 * Counter with minus and plus buttons around a number kept within 0 to 99, starting at 1. Every
 * change, whether from a click or from setCountValue, goes through one method that clamps the
 * value, redraws the number and disables whichever button has reached its end.
 */
package zhy.petrel.hikvision.com.lib_common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import zhy.petrel.hikvision.com.lib_common.R;

/**
 * 人数设置控件：减号、数值、加号，数值在 0 到 MAX_COUNT 之间，默认为 1
 */
public class CountConfigView extends LinearLayout implements View.OnClickListener {

    private static final int MAX_COUNT = 99;

    private final TextView mTxtCount;
    private final View mBtnMinus;
    private final View mBtnPlus;
    private int mCount = 1;

    public CountConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_count_config, this, true);
        mTxtCount = (TextView) findViewById(R.id.count_config_value);
        mBtnMinus = findViewById(R.id.count_config_minus);
        mBtnPlus = findViewById(R.id.count_config_plus);
        mBtnMinus.setOnClickListener(this);
        mBtnPlus.setOnClickListener(this);
        // Runs once so the initial 1 is shown and both button states match it.
        setCountValue(mCount);
    }

    public int getCountValue() {
        return mCount;
    }

    public void setCountValue(int count) {
        // Out-of-range input is clamped rather than rejected, e.g. 150 becomes 99 and -3 becomes
        // 0.
        mCount = Math.max(0, Math.min(MAX_COUNT, count));
        mTxtCount.setText(String.valueOf(mCount));
        mBtnMinus.setEnabled(mCount > 0);
        mBtnPlus.setEnabled(mCount < MAX_COUNT);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnMinus) {
            setCountValue(mCount - 1);
        } else if (v == mBtnPlus) {
            setCountValue(mCount + 1);
        }
    }
}
