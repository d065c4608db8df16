/*
 * Checks how MessageUtils turns alarm type codes into string and drawable resources, and how it
 * turns message times, given either as a yyyy-MM-dd HH:mm:ss string or as epoch millis, into
 * today, yesterday, month-day or full-date labels.
 */
package zhy.petrel.hikvision.com.lib_message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/**
 * 告警类型的名称与图标、消息时间的显示
 */
@RunWith(RobolectricTestRunner.class)
public class MessageUtilsTest {

    @Test
    public void alarmCodesMapToTheirNamesAndIconsAndOthersToTheGenericOnes() {
        assertEquals(R.string.kDoorAlarm, MessageUtils.getTypeName(10004));
        assertEquals(R.string.kDoorbellAlarm, MessageUtils.getTypeName(10016));
        assertEquals(R.string.kWaterAlarm, MessageUtils.getTypeName(10008));
        // 10007 与 10011-10015 没有专门的名称
        assertEquals(R.string.kAlarm, MessageUtils.getTypeName(10007));
        // Icons are chosen apart from names: 10016 has its own name above but gets the generic
        // message icon here.
        assertEquals(R.drawable.ic_alarm_jj, MessageUtils.getTypeImage(10009));
        assertEquals(R.drawable.ic_alarm_qg, MessageUtils.getTypeImage(10006));
        assertEquals(R.drawable.ic_message_alert, MessageUtils.getTypeImage(10016));
    }

    @Test
    public void timesShowTodayYesterdayDateOrYear() {
        Calendar now = Calendar.getInstance();
        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // Cloned so the current date is kept and only hour and minute are fixed, which keeps the
        // expected labels the same whenever the test runs.
        Calendar today = (Calendar) now.clone();
        today.set(Calendar.HOUR_OF_DAY, 8);
        today.set(Calendar.MINUTE, 5);
        // The same instant is passed once as a string and once as millis, with the boolean flag
        // flipped, and both calls must give the same label.
        assertEquals("今天 08:05", MessageUtils.processTime(full.format(today.getTime()), true));
        assertEquals("今天 08:05", MessageUtils.processTime(today.getTimeInMillis(), false));

        Calendar lastYear = (Calendar) today.clone();
        lastYear.add(Calendar.YEAR, -1);
        String expected = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA).format(lastYear.getTime());
        // A time in an earlier year gets the full yyyy年MM月dd日 HH:mm form.
        assertEquals(expected, MessageUtils.processTime(lastYear.getTimeInMillis(), true));

        // Skipped on the 1st, so yesterday always falls in the current month.
        if (now.get(Calendar.DAY_OF_MONTH) > 1) {
            Calendar yesterday = (Calendar) today.clone();
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            assertEquals("昨天 08:05", MessageUtils.processTime(full.format(yesterday.getTime()), false));
        }
        // Skipped in January, so last month always falls in the current year, where the label
        // shows month and day without the year.
        if (now.get(Calendar.MONTH) > 0) {
            Calendar lastMonth = (Calendar) today.clone();
            lastMonth.add(Calendar.MONTH, -1);
            String mm = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(lastMonth.getTime());
            assertEquals(mm, MessageUtils.processTime(lastMonth.getTimeInMillis(), true));
        }
    }

    @Test
    public void unreadableOrMissingTimesGiveFixedTexts() {
        // An unparseable string like this yields an empty label, while 0 millis yields a fixed
        // 00:00:00.
        assertEquals("", MessageUtils.processTime("昨天下午", true));
        assertEquals("00:00:00", MessageUtils.processTime(0L, true));
    }
}
