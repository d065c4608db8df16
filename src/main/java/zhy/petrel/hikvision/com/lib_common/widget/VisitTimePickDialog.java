/*
 * Date-time picker dialog built from five NumberPicker wheels for year, month, day, hour and
 * minute. Year and month changes recompute how many days the day wheel offers, and setWheelTime
 * loads a given or current time into the wheels. Pressing OK reads the wheels into a Calendar at
 * second zero and hands the listener both the formatted text and the milliseconds; OK does not
 * dismiss the dialog itself, while Cancel only dismisses.
 */
package zhy.petrel.hikvision.com.lib_common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import zhy.petrel.hikvision.com.lib_common.R;

/**
 * 到访时间选择对话框：年、月、日、时、分五个滚轮，确定时回调 "yyyy-MM-dd HH:mm:ss" 格式时间（秒为 00）和毫秒值
 */
public class VisitTimePickDialog extends Dialog implements NumberPicker.OnValueChangeListener {

    private static final String FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMAT_NO_SECONDS = "yyyy-MM-dd HH:mm";
    /** 可选年份：今年起若干年 */
    private static final int YEAR_RANGE = 5;

    private final NumberPicker mYear;
    private final NumberPicker mMonth;
    private final NumberPicker mDay;
    private final NumberPicker mHour;
    private final NumberPicker mMinute;
    private OnOkClickListener mOnOkClickListener;

    public interface OnOkClickListener {
        void onOkClick(String strTime, long longTime);
    }

    public VisitTimePickDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_visit_time_pick);
        mYear = (NumberPicker) findViewById(R.id.visit_time_year);
        mMonth = (NumberPicker) findViewById(R.id.visit_time_month);
        mDay = (NumberPicker) findViewById(R.id.visit_time_day);
        mHour = (NumberPicker) findViewById(R.id.visit_time_hour);
        mMinute = (NumberPicker) findViewById(R.id.visit_time_minute);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // The year wheel spans last year through YEAR_RANGE years ahead, e.g. a current year Y
        // gives Y-1 to Y+5, seven values.
        initPicker(mYear, thisYear - 1, thisYear + YEAR_RANGE);
        initPicker(mMonth, 1, 12);
        // The day wheel starts at 31 and is narrowed by updateDayRange once a year and month are
        // set.
        initPicker(mDay, 1, 31);
        initPicker(mHour, 0, 23);
        initPicker(mMinute, 0, 59);
        // Only year and month affect the number of days, so only those wheels get the listener.
        mYear.setOnValueChangedListener(this);
        mMonth.setOnValueChangedListener(this);

        findViewById(R.id.visit_time_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.visit_time_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnOkClickListener != null) {
                    Calendar calendar = getWheelTime();
                    // Seconds are always 00 because getWheelTime sets them to zero, e.g. wheels at
                    // hour 8 and minute 7 give text ending in 08:07:00.
                    String strTime = new SimpleDateFormat(FORMAT_TIME, Locale.CHINA).format(calendar.getTime());
                    mOnOkClickListener.onOkClick(strTime, calendar.getTimeInMillis());
                }
            }
        });
    }

    private void initPicker(NumberPicker picker, int min, int max) {
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads single digits to two, e.g. 5 shows as 05; four-digit years are unchanged.
                return String.format(Locale.CHINA, "%02d", value);
            }
        });
    }

    public void setOnOkClickListener(OnOkClickListener listener) {
        mOnOkClickListener = listener;
    }

    /** 滚轮设为当前时间 */
    public void setCurrentWheelTime() {
        Calendar calendar = Calendar.getInstance();
        setWheelTime(calendar);
    }

    /** 滚轮设为给定时间（带或不带秒），无法解析时设为当前时间 */
    public void setWheelTime(String time) {
        // The full pattern is tried first and the minute-only pattern second; text that cannot be
        // parsed leaves the calendar at the current time.
        Date date = parse(time, FORMAT_TIME);
        if (date == null) {
            date = parse(time, FORMAT_NO_SECONDS);
        }
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        setWheelTime(calendar);
    }

    private static Date parse(String time, String format) {
        try {
            return new SimpleDateFormat(format, Locale.CHINA).parse(time);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    private void setWheelTime(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        // A year outside the wheel's range widens the range to include it instead of clamping,
        // e.g. a year ten back becomes the new minimum.
        if (year < mYear.getMinValue() || year > mYear.getMaxValue()) {
            mYear.setMinValue(Math.min(year, mYear.getMinValue()));
            mYear.setMaxValue(Math.max(year, mYear.getMaxValue()));
        }
        mYear.setValue(year);
        mMonth.setValue(calendar.get(Calendar.MONTH) + 1);
        // A programmatic setValue does not fire the change listener, so the day range is updated
        // here, after year and month and before the day; otherwise a target 31st could fall
        // outside the previous month's shorter range.
        updateDayRange();
        mDay.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        mHour.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        mMinute.setValue(calendar.get(Calendar.MINUTE));
    }

    /**
     * clear() zeroes milliseconds and every other field first, so the result is exactly the wheel
     * minute at second zero in the default time zone.
     */
    private Calendar getWheelTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mYear.getValue(), mMonth.getValue() - 1, mDay.getValue(),
                mHour.getValue(), mMinute.getValue(), 0);
        return calendar;
    }

    /** 按所选年月限定日的范围 */
    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Day 1 means only the year and month decide getActualMaximum, e.g. February gives 28, or
        // 29 in a leap year.
        calendar.set(mYear.getValue(), mMonth.getValue() - 1, 1);
        mDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Fires only for the year and month wheels, so a February in a leap year shrinks the day
        // wheel to 28 when a non-leap year is picked.
        updateDayRange();
    }
}
