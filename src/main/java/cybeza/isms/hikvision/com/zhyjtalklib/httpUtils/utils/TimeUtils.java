/*
 * Converts millisecond spans to whole seconds, and seconds to mm:ss call-time text.
 */
package cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.utils;

public class TimeUtils
{
    public static int getTimePeriodSecond(long startMSecond, long endMSecond)
    {
        // Integer division truncates, so 1999 ms gives 1; an end before the start gives a negative
        // count.
        return (int)((endMSecond - startMSecond)/1000);
    }

    /**
     *方法描述:格式化通话时间，格式为 mm:ss
     */
    public static String formatCallTime(int second)
    {
        // 125 gives 02:05; minutes are not capped at 59 or at two digits, so 6000 gives 100:00.
        int intMinute = second/60;
        int intSecond = second%60;

        String minute = String.format("%02d", intMinute);
        String secondText = String.format("%02d", intSecond);

        return minute +":"+ secondText;
    }
}
