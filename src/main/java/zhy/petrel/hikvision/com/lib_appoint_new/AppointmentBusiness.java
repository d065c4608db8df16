/*
 * Holds the visitor appointment business logic behind one lazily created instance. The five
 * request methods hand their calls to the HttpBussiness singleton, and three of them first return
 * without sending anything when the stored session ID is empty. groupAppointmentInfoByDay splits a
 * record list into per-day groups and builds one display title per group. It uses
 * getFormattedTimeTitle and generateFormattedTime for the labels and
 * addAppointmentParamsDataToLists to copy each group. The instance also carries one selected
 * record between screens through the mAppointmentInfoParam getter and setter.
 */
package zhy.petrel.hikvision.com.lib_appoint_new;

import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import zhy.petrel.hikvision.com.lib_appoint.R;
import zhy.petrel.hikvision.com.lib_appoint_new.bean.AppointmentInfoParam;
import zhy.petrel.hikvision.com.lib_appoint_new.bean.VisitorInfoParam;
import zhy.petrel.hikvision.com.lib_appoint_new.utils.HttpBussiness;
import zhy.petrel.hikvision.com.lib_common.BaseAplication;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.CalendarUtil;
import zhy.petrel.hikvision.com.lib_common.utils.LoadingUtil;
import zhy.petrel.hikvision.com.lib_common.utils.Logger;

/**
 * @Description: 访客预约业务类，该类处理具体业务，包含对各种数据转接与处理
 */
public class AppointmentBusiness {

    private final String TAG = getClass().getSimpleName();

    /**
     * Created on first use by getIns; every caller shares this one instance and its state.
     */
    private static AppointmentBusiness appointmentBusniess = null;
    /**
     * Record most recently stored by setmAppointmentInfoParam; the main activity puts the tapped
     * record here before opening the detail screen.
     */
    private AppointmentInfoParam mAppointmentInfoParam = null;

    private AppointmentBusiness() {
    }

    /**
     * 获取AppointmentBusiness实例
     * @return AppointmentBusiness实例
     */
    public synchronized static AppointmentBusiness getIns() {
        // The method is synchronized on the class, so two threads calling at once cannot create
        // two instances.
        if (appointmentBusniess == null) {
            appointmentBusniess = new AppointmentBusiness();
        }
        return appointmentBusniess;
    }

    /**
     * 获取访客列表功能
     * @param  curPage，第几页
     * @param  numPerPage，每页记录数
     * @param callBack，网络请求回调接口
     */
    public synchronized void getVisitorListNew(int curPage, int numPerPage , TextHttpResponseHandler callBack) {
        // There is no session check here, unlike the history, identity and cancel requests; the
        // arguments are forwarded unchanged.
        HttpBussiness.getIns().getVisitorListNew(curPage, numPerPage, callBack);
    }

    /**
     * 获取已经预约访客列表
     * @param callBack，网络请求回调接口
     */
    public synchronized void getHistoryVisitor(TextHttpResponseHandler callBack) {
        //检查当前session是否存在
        String sessionID = Config.getIns().getSessionID();
        // With no session the loading indicator is dismissed and callBack is never invoked, so the
        // caller gets neither success nor failure.
        if (TextUtils.isEmpty(sessionID)) {
            Logger.i(TAG, "sessionID is empty");
            LoadingUtil.cancel();
            return;
        }
        HttpBussiness.getIns().getHistoryVisitor(callBack);
    }

    /**
     * 访客预约功能
     * @param callBack，网络请求回调接口
     */
    public synchronized void visitorAppointNew(VisitorInfoParam visitorInfoParam, TextHttpResponseHandler callBack) {
        HttpBussiness.getIns().addVisitorAppointNew(visitorInfoParam, callBack);
    }

    /**
     * 获取添加访客的所有身份标识类别
     * @param callBack，网络请求回调接口
     */
    public synchronized void getIdentityList(TextHttpResponseHandler callBack) {
        //检查当前session是否存在
        String sessionID = Config.getIns().getSessionID();
        // Returns without touching the loading indicator or calling callBack when no session
        // exists.
        if (TextUtils.isEmpty(sessionID)) {
            return;
        }
        HttpBussiness.getIns().getIdentityList(callBack);
    }


    /**
     * 取消访客预约功能
     * @param  orderID，
     * @param  operateType，操作类型
     * @param callBack，网络请求回调接口
     */
    public synchronized void cancelVisitorAppoint(String orderID, String operateType,
                                                  TextHttpResponseHandler callBack) {
        //检查当前session是否存在
        String sessionID = Config.getIns().getSessionID();
        // Same silent return as getIdentityList: no request and no callback when the session ID is
        // empty.
        if (TextUtils.isEmpty(sessionID)) {
            return;
        }
        HttpBussiness.getIns().cancelVisitorAppoint(orderID, operateType, callBack);
    }

    /**
     * 对访客列表进行组化，按照天数将访客列表分成不同的组
     *
     * @param  dataArr，需要分组的访客list集合
     * @param  dayArr，格式化后的天数list集合
     * @param  childDataArr，存放访客预约记录List集合
     */
    public void groupAppointmentInfoByDay(List<AppointmentInfoParam> dataArr, List<String> dayArr,
                                                  ArrayList<ArrayList<AppointmentInfoParam>> childDataArr) {

        //参数检验
        if (dataArr == null || dataArr.size() == 0
            || dayArr == null || childDataArr == null) {
            // A null or empty input leaves dayArr and childDataArr untouched, so the caller keeps
            // its previous groups.
            Logger.i(TAG, "groupAppointmentInfoByDay: data is null or empty");
            return;
        }

        //清空temparray
        dayArr.clear();
        // Both output lists are cleared in place rather than replaced, because the caller may hold
        // references to these same objects.
        childDataArr.clear();

        //只有一条数据，直接将数据添加
        ArrayList<AppointmentInfoParam> subParamList = new ArrayList<>();
        int len = dataArr.size();
        // A single record needs no comparison: it forms one group whose title comes from its own
        // create time.
        if (1 == len) {
            dayArr.add(getFormattedTimeTitle(dataArr.get(0).getCreateTime()));
            subParamList.add(dataArr.get(0));
            childDataArr.add(subParamList);
            return;
        }

        //下面是获取分组的组号存储到groupIndex arraylist中
        ArrayList<Integer> groupIndexArr = new ArrayList<>();
        // Two calendars are reused for every pair and cleared at the start of each pass.
        Calendar calendar = Calendar.getInstance();
        Calendar calendarAfter = Calendar.getInstance();

        //i+1必须是有效索引
        for (int i = 0; i < len - 1; i++) {
            //如果此项record为空，跳过此组数据
            if (dataArr.get(i) == null) {
                // A null record at i is skipped, so no boundary can be placed at i.
                Logger.i(TAG, String.format("param of index %d is null.", i));
                continue;
            }
            calendar.clear();
            calendarAfter.clear();

            //判定与下一个数据比较，如果不同，那么作为分组标识
            Date date = CalendarUtil.converseToNOSecondsDate(dataArr.get(i).getCreateTime());
            //数据非法，跳过无效数据
            if (date == null) {
                // An unparseable create time at i is skipped the same way.
                continue;
            }
            calendar.setTime(date);
            // The record at i+1 is compared only if it is non-null and its create time parses.
            date = dataArr.get(i + 1) == null ? null : CalendarUtil.converseToNOSecondsDate(dataArr.get(i + 1).getCreateTime());
            //数据非法，跳过无效数据,且i要加1，因为i+1为无效数据
            if (date == null) {
                // When i+1 is unusable, i is advanced past it here and once more by the loop, so
                // the next pass starts at i+2 and record i+1 is never compared on either side.
                i++;
                continue;
            }
            calendarAfter.setTime(date);

            // A boundary at i means record i is the last of its group. For a list ordered newest
            // first, i+1 starts a new group when record i is in a later year, or is not in a later
            // year but falls on a later day of the year. Example: days of year 5, 5, 4, 3 give
            // boundaries at 1 and 2.
            int year = calendar.get(Calendar.YEAR);
            int yearAfter = calendarAfter.get(Calendar.YEAR);
            if (year > yearAfter) {
                //当前年份大于下一条，作为分组标识
                groupIndexArr.add(Integer.valueOf(i));
            } else {
                //比较年内天数
                int day = calendar.get(Calendar.DAY_OF_YEAR);
                int dayAfter = calendarAfter.get(Calendar.DAY_OF_YEAR);
                if (day > dayAfter) {
                    groupIndexArr.add(Integer.valueOf(i));
                }
            }

            //防止出现数组越界，i+1不能为最后一个数据
            if ((i + 1 + 1) >= len) {
                break;
            }
        }
        Logger.i(TAG, "for done, groupIndexArr:" + groupIndexArr.toString());

        //此时完成已经获得各组记录的组号
        //现在按照各组标识号向组内添加数据
        //如果0个标识，直接将所有的数据添加
        int size = groupIndexArr.size();
        // With no boundary, every record forms one group in input order.
        if (0 == size) {
            subParamList.addAll(dataArr);
            childDataArr.add(subParamList);
        } else if (1 == size) {
            //只有一组标识，分2组,存放两组数据
            addAppointmentParamsDataToLists(dataArr, childDataArr,
                    0, groupIndexArr.get(0) + 1);
            // With one boundary b the groups are records 0 to b and b+1 to the end; for boundary 2
            // in five records that is indices 0-2 and 3-4.
            addAppointmentParamsDataToLists(dataArr, childDataArr,
                    groupIndexArr.get(0) + 1, dataArr.size());
        } else {
            //大于1个组号表示，数据大于2组。
            //先添加第一组的数据
            addAppointmentParamsDataToLists(dataArr, childDataArr,
                    0, groupIndexArr.get(0) + 1);
            //依次添加中间各组数据
            for (int i=0; i<size-1; i++) {
                // Each middle group runs from one past boundary i through boundary i+1, so
                // endIndex+1 is passed as the exclusive end. Example with boundaries 1 and 2 in
                // four records: the first call adds 0-1, this loop adds index 2, and the final
                // call adds index 3.
                int endIndex = groupIndexArr.get(i + 1);
                if ((endIndex+1) >= dataArr.size()) {
                    endIndex = dataArr.size();
                }
                addAppointmentParamsDataToLists(dataArr, childDataArr,
                        groupIndexArr.get(i)+1, endIndex+1);

                //防止数组越界
                if ((i + 1) >= size) {
                    break;
                }
            }

            //最后一组非索引标识到末尾
            addAppointmentParamsDataToLists(dataArr, childDataArr,
                    groupIndexArr.get(size -1) + 1, dataArr.size());

        }

        //处理完数据后，处理title数据,从childDataArr进行处理
        String startTimeStr;
        // Each title comes from the create time of the first record in its group, so dayArr stays
        // index-aligned with childDataArr.
        for (int i=0; i<childDataArr.size(); i++) {
            startTimeStr = childDataArr.get(i).get(0).getCreateTime();
            dayArr.add(getFormattedTimeTitle(startTimeStr));
        }
    }

    /**
     * 将时间戳转换成分组时间标签
     * 规则：如果是今天，就是今天；如果是昨天，就是昨天；否则yy-MM-dd日期形式，其中
     *       如果year是本年，则显示MM-dd
     * @param  time，需要转换的时间日期，不能包含秒！
     * @return 返回字符串形式的时间标签
     */
    private String getFormattedTimeTitle(String time) {

        // An empty time gives an empty title.
        if (TextUtils.isEmpty(time)) {
            return "";
        }

        // The parsed date drives the today and yesterday tests, while calendarTime from
        // CalendarUtil.converTime supplies the year, month and day printed by
        // generateFormattedTime.
        Date date = CalendarUtil.converseToNOSecondsDate(time);
        Calendar calendarSysTime = Calendar.getInstance();
        calendarSysTime.setTimeInMillis(System.currentTimeMillis());
        Date dateSys = calendarSysTime.getTime();
        Calendar calendarTime = CalendarUtil.converTime(time);

        //如果时间为空，用sys当前时间
        if (date == null) {
            // An unparseable time is replaced by now, so it is labelled as today; the calendar
            // used for formatting is not replaced.
            date = new Date(System.currentTimeMillis());
        }
        /**
         * 规则：如果是今天，就是今天；如果是昨天，就是昨天；否则yy-MM-dd日期形式，其中
         *       如果year是本年，则显示MM-dd
         */
        if (date.getYear() == dateSys.getYear() && date.getMonth() == dateSys.getMonth()) {
            //如果是本日
            if (date.getDate() == dateSys.getDate()) {
                // Within the current year and month, an equal day of month is today and a day of
                // month one less is yesterday.
                return BaseAplication.getIns().getResources().getString(R.string.today);
            } else if (-1 == date.getDate() - dateSys.getDate()) {
                //是否是昨日
                return BaseAplication.getIns().getResources().getString(R.string.yesterday);
            } else {
                //返回非今日非昨日形式
                return generateFormattedTime(date.getYear(), dateSys.getYear(),
                        calendarTime);
            }
        } else {
            //上月最后一天也是昨日
            calendarSysTime.add(Calendar.DATE, -1);
            // Date.getYear() counts from 1900, so 1900 is added before comparing with
            // Calendar.YEAR. The system calendar was moved back one day above, so this catches
            // yesterday across a month or year change, e.g. the last day of the previous month
            // when today is the first.
            if (date.getYear() + 1900 == calendarSysTime.get(Calendar.YEAR) && date.getMonth() == calendarSysTime.get(Calendar.MONTH)
                    && date.getDate() == calendarSysTime.get(Calendar.DATE)) {
                return BaseAplication.getIns().getResources().getString(R.string.yesterday);
            }
            //返回非今日非昨日形式
            return generateFormattedTime(date.getYear(), dateSys.getYear(), calendarTime);
        }
    }

    /**
     * 生成固定格式的分组时间
     * @param  year，记录的年
     * @param  yearCurrentSysTime，当前系统年
     * @param  calendar，calendar
     * @return 返回固定格式的时间描述
     */
    private String generateFormattedTime(int year, int yearCurrentSysTime, Calendar calendar) {

        StringBuffer sbuffer = new StringBuffer();
        // When either year is not positive or calendar is null, nothing is appended and the result
        // is an empty string. Both years arrive as Date.getYear() values counted from 1900.
        if (year > 0 && yearCurrentSysTime > 0 && calendar != null) {
            //年不同，才显示年的值
            if (year != yearCurrentSysTime) {
                // The four-digit year from calendar is printed only when the record's year differs
                // from the current one.
                sbuffer.append(calendar.get(Calendar.YEAR)).append("-");
            }

            // Calendar.MONTH is zero-based, so 1 is added, and both parts are zero-padded; month
            // index 6 and day 5 give 07-05.
            sbuffer.append(String.format("%02d", calendar.get(Calendar.MONTH) + 1))
                    .append("-")
                    .append(String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)))
                    .toString();
        }
        return sbuffer.toString(); //返回固定格式的时间描述
    }

    /**
     * 添加访客记录数据到childList上面，为分组过程服务
     * @param  dataArr，需要添加的记录数据
     * @param  childDataArr，存放访客预约记录List集合
     * @param  startIndex，开始记录索引，不能为空
     * @param  endIndexPast，结束记录索引，不能为空
     */
    private void addAppointmentParamsDataToLists(List<AppointmentInfoParam> dataArr,
                                                 ArrayList<ArrayList<AppointmentInfoParam>> childDataArr,
                                                 int startIndex, int endIndexPast) {

        Logger.i("+++++++++", "+++++++++" + startIndex + "+++++" + endIndexPast);

        //如果索引相等，直接添加,endIndexPast不被包含
        //这个转换很重要，因为考虑的是（+1）的问题
        ArrayList<AppointmentInfoParam> paramsList = new ArrayList<>();
        // endIndexPast is exclusive; equal indices still add the single record at startIndex
        // rather than an empty group.
        if (endIndexPast == startIndex) {
            paramsList.add(dataArr.get(startIndex));
        } else {
            // subList is only a view, so its records are copied into a new list that the group
            // owns.
            paramsList.addAll(dataArr.subList(startIndex, endIndexPast));
        }
        childDataArr.add(paramsList);
    }

    public AppointmentInfoParam getmAppointmentInfoParam() {
        return mAppointmentInfoParam;
    }

    public void setmAppointmentInfoParam(AppointmentInfoParam mAppointmentInfoParam) {
        this.mAppointmentInfoParam = mAppointmentInfoParam;
    }
}
