package zhy.petrel.hikvision.com.lib_message;

import android.content.res.Resources;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import zhy.petrel.hikvision.com.lib_common.BaseAplication;
import zhy.petrel.hikvision.com.lib_message.data.CloudMessageConstant;

public class MessageUtils {
    private static Resources resources = BaseAplication.getInstance().getResources();
    public static int getTypeName(int msgChildType) {
        return msgChildType == CloudMessageConstant.ALARM_BODY_FELL ? R.string.kBodyFeelAlarm
                : msgChildType == CloudMessageConstant.ALARM_REMOTE_CONTROL ? R.string.kRemoteControlAlarm
                : msgChildType == CloudMessageConstant.ALARM_MOTION_DETECTION ? R.string.kMotionDetectionAlarm
                : msgChildType == CloudMessageConstant.ALARM_BABY_CRY ? R.string.kBabyCryAlarm
                : msgChildType == CloudMessageConstant.ALARM_DOOR ? R.string.kDoorAlarm
                : msgChildType == CloudMessageConstant.ALARM_BODY ? R.string.kBodyAlarm
                : msgChildType == CloudMessageConstant.ALARM_DOORBELL ? R.string.kDoorbellAlarm
                : msgChildType == CloudMessageConstant.ALARM_SMOKE ? R.string.kSmokeAlarm
                : msgChildType == CloudMessageConstant.ALARM_GAS ? R.string.kGasAlarm
                : msgChildType == CloudMessageConstant.ALARM_WATER ? R.string.kWaterAlarm
                : msgChildType == CloudMessageConstant.ALARM_URGENT_BUTTON ? R.string.kUrgentButtonAlarm : R.string.kAlarm;
    }

    public static int getTypeImage(int msgChildType) {
        return msgChildType == CloudMessageConstant.ALARM_URGENT_BUTTON ? R.drawable.ic_alarm_jj
                : msgChildType == CloudMessageConstant.ALARM_DOOR ? R.drawable.ic_alarm_mc
                : msgChildType == CloudMessageConstant.ALARM_BODY ? R.drawable.ic_alarm_hw
                : msgChildType == CloudMessageConstant.ALARM_SMOKE ? R.drawable.ic_alarm_yg
                : msgChildType == CloudMessageConstant.ALARM_GAS ? R.drawable.ic_alarm_qg
                : R.drawable.ic_message_alert;
    }

    public static String processTime(String time, boolean isSimple) {
        String timeStr = "";
        try {
            SimpleDateFormat msgFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            Date msgDate = msgFormat.parse(time);
            long timeValue = msgDate.getTime();

            SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.CHINA); // 格式为 HH:mm
            SimpleDateFormat df1 = new SimpleDateFormat(resources.getString(R.string.message_date_format_mm), Locale.CHINA);
            SimpleDateFormat df2 = new SimpleDateFormat(resources.getString(R.string.message_date_format_yy), Locale.CHINA);

            // 获取当前时间
            Calendar today = Calendar.getInstance();
            today.setTimeInMillis(System.currentTimeMillis());

            // 传过来的时间
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(msgDate.getTime());

            if (today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
                // 在今年范围内
                if (today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
                    // 在本月范围内
                    if (today.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
                        // 在今天
                        timeStr = resources.getString(R.string.message_date_today) + df.format(timeValue);
                    }
                    else if (today.get(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH) == 1) {
                        // 在昨天
                        timeStr = resources.getString(R.string.message_date_yesterday) + df.format(timeValue);
                    }
                    else {
                        if (isSimple) {
                            timeStr = df1.format(timeValue);
                        }
                        else {
                            timeStr = df1.format(timeValue);
                        }
                    }
                }
                else {
                    // 月份不同
                    timeStr = df1.format(timeValue);
                }
            }
            else {
                // 年份不同
                timeStr = df2.format(timeValue);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeStr;
    }

    public static String processTime(long time, boolean isDetail) {
        String timeStr = "";
        if (time <= 0L) {
            return "00:00:00";
        }
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.CHINA); // 格式为 HH:mm
        SimpleDateFormat df1 = new SimpleDateFormat(resources.getString(R.string.message_date_format_mm), Locale.CHINA);
        SimpleDateFormat df2 = new SimpleDateFormat(resources.getString(R.string.message_date_format_yy), Locale.CHINA);

        // 获取当前时间
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(System.currentTimeMillis());

        // 传过来的时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        if (today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            // 在今年范围内
            if (today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
                // 在本月范围内
                if (today.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
                    // 在今天
                    timeStr = resources.getString(R.string.message_date_today) + df.format(time);

                }
                else if (today.get(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH) == 1) {
                    // 在昨天
                    timeStr = resources.getString(R.string.message_date_yesterday) + df.format(time);

                }
                else {
                    if (isDetail) {
                        timeStr = df1.format(time);
                    }
                    else {
                        timeStr = df1.format(time);
                    }
                }
            }
            else {
                // 月份不同
                timeStr = df1.format(time);
            }
        }
        else {
            // 年份不同
            timeStr = df2.format(time);
        }

        return timeStr;
    }}
