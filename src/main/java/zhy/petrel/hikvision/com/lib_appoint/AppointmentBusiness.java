/*
 * Holds a process-wide singleton that sends appointment network requests only when a session ID
 * exists, and turns a flat appointment list into day groups with display titles. Each request
 * method reads Config's session ID and forwards to HttpBussiness only when it is non-empty, so the
 * caller's handler is never invoked otherwise. groupAppointmentInfoByDay fills the caller's two
 * lists in parallel: it finds the indices where the start day changes, slices the list at those
 * indices through addAppointmentParamsDataToLists, and titles each slice from its first item with
 * getFormattedTimeTitle and generateFormattedTime. The stored AppointmentInfoParam is shared
 * state: one screen sets it before starting another, and the other screen reads it back.
 */
package zhy.petrel.hikvision.com.lib_appoint;

import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import zhy.petrel.hikvision.com.lib_appoint.bean.AppointmentInfoParam;
import zhy.petrel.hikvision.com.lib_appoint.bean.VisitorInfoParam;
import zhy.petrel.hikvision.com.lib_appoint.utils.HttpBussiness;
import zhy.petrel.hikvision.com.lib_common.BaseAplication;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.CalendarUtil;
import zhy.petrel.hikvision.com.lib_common.utils.LoadingUtil;
import zhy.petrel.hikvision.com.lib_common.utils.Logger;

/**
 * 预约管理--数据请求交互
 */
public class AppointmentBusiness {

    private final String TAG = getClass().getSimpleName();

    /**
     * Created lazily by getIns; because only one instance exists, mAppointmentInfoParam can pass
     * between activities.
     */
    private static AppointmentBusiness appointmentBusniess;

    /**
     * Hand-off slot for the appointment being viewed or edited; it stays set until overwritten, so
     * a reader gets the last value any screen stored.
     */
    private AppointmentInfoParam mAppointmentInfoParam;//预约信息

    private AppointmentBusiness(){}

    /**
     * 获取访客预约实例
     * @return
     */
    public static synchronized AppointmentBusiness getIns(){
        // The method is synchronized on the class, so two threads calling at once cannot each
        // create an instance.
        if(appointmentBusniess == null){
            appointmentBusniess = new AppointmentBusiness();
        }
        return appointmentBusniess;
    }

    /**
     * 获取访客预约信息列表
     * @param curPage //页码
     * @param numPerPage
     */
    public synchronized void getVisitorList(int curPage, int numPerPage, TextHttpResponseHandler callBack) {
        // With no session the request is only logged and skipped: callBack is never called, so a
        // caller waiting on it gets no result.
        String sessionID = Config.getIns().getSessionID();
        if(TextUtils.isEmpty(sessionID)){
            Logger.i(TAG, "sessionID is empty");
        }else{
            HttpBussiness.getIns().getVisitorList(curPage, numPerPage, callBack);
        }
    }

    /**
     * 获取历史访客
     * @param callBack
     */
    public synchronized void getHistoryVisitor(TextHttpResponseHandler callBack){
        String sessionID = Config.getIns().getSessionID();
        if(TextUtils.isEmpty(sessionID)){
            Logger.i(TAG, "sessionID is empty");
            // Unlike the other request methods, this one also dismisses the loading dialog,
            // because no callback will arrive to do it.
            LoadingUtil.cancel();
        }else{
            HttpBussiness.getIns().getHistoryVisitor(callBack);
        }
    }

    /**
     * 发起访客预约
     * @param visitorInfoParam
     * @param callBack
     */
    public synchronized void visitorAppoint(VisitorInfoParam visitorInfoParam, TextHttpResponseHandler callBack){
        String sessionID = Config.getIns().getSessionID();
        // Without a session this returns silently, with no log, no request and no callback;
        // getIdentityList and cancelVisitorAppoint behave the same way.
        if(!TextUtils.isEmpty(sessionID)){
            HttpBussiness.getIns().addVisitorAppoint(visitorInfoParam, callBack);
        }
    }

    /**
     * 获取身份列表
     * @param callBack
     */
    public synchronized void getIdentityList(TextHttpResponseHandler callBack){
        String sessionID = Config.getIns().getSessionID();
        if(!TextUtils.isEmpty(sessionID)){
            HttpBussiness.getIns().getIdentityList(callBack);
        }
    }

    /**
     * 取消访客预约
     */
    public synchronized void cancelVisitorAppoint(String orderID, String operateType, TextHttpResponseHandler callBack){
        String sessionID = Config.getIns().getSessionID();
        // orderID and operateType are passed through unchanged; the detail screen sends "2" as
        // operateType.
        if(!TextUtils.isEmpty(sessionID)){
            HttpBussiness.getIns().cancelVisitorAppoint(orderID, operateType, callBack);
        }
    }

    /**
     * 根据预约时间开始时间，按天分组
     * @param dataArr
     * @param groupDateArr  分组时间列表
     * @param groupChildrenArr 按照预约时间-分组子项-数据列表
     */
    public void groupAppointmentInfoByDay(List<AppointmentInfoParam> dataArr,
                                          List<String> groupDateArr,
                                          ArrayList<ArrayList<AppointmentInfoParam>> groupChildrenArr){

        // Any null argument or empty data leaves the output lists untouched; otherwise both are
        // cleared and refilled with one title per group, in the same order.
        if (dataArr==null || dataArr.size()==0 || groupDateArr==null || groupChildrenArr==null){
            Logger.i(TAG, "groupAppointmentInfoByDay: data is null or empty");
            return;
        }

        groupDateArr.clear();
        groupChildrenArr.clear();

        ArrayList<AppointmentInfoParam> subParamList = new ArrayList<>();

        // 获取按照【日】分组的索引数组
        int len = dataArr.size();
        // 如果只有一条数据，那么直接添加，返回
        if(1 == len){
            // A single item becomes one group titled from its own start time, skipping the
            // comparison loop, which needs at least two items.
            groupDateArr.add(getFormattedTimeTitle(dataArr.get(0).getStartTime()));
            subParamList.add(dataArr.get(0));
            groupChildrenArr.add(subParamList);
            return;
        }

        // Each stored index i marks item i as the last item of its day. A boundary is recorded
        // only where item i is later than item i+1 by year or by day of year, so the split matches
        // a list ordered newest first.
        ArrayList<Integer> groupIndexArr = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        Calendar calendarAfter = Calendar.getInstance();
        // 每项都与下一项比较，因此循环到倒数第二项为止
        for(int i=0; i + 1 < len; i++){
            // A null item records no boundary; the loop moves on to compare item i+1 with item
            // i+2.
            if(dataArr.get(i) == null){
                Logger.i(TAG, String.format("param of index %d is null.", i));
                continue;
            }
            // 判断当前项和下一项是否为同一天
            calendar.clear();
            calendarAfter.clear();

            // 获取开始时间的年和天的eg."2017-03-01"前的[2017]和[03-01]前的[03]
            Date date = CalendarUtil.converseToDefaultDate(dataArr.get(i).getStartTime());
            if(date == null){
                continue;
            }
            calendar.setTime(date);
            date = dataArr.get(i+1) == null ? null : CalendarUtil.converseToDefaultDate(dataArr.get(i+1).getStartTime());
            // When the next item has no usable date, ++i together with the loop increment skips
            // that item as well, so it is never the left side of a comparison and no boundary
            // falls right after it.
            if(date == null){
                ++i;
                continue;
            }
            calendarAfter.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            int yearAfter = calendarAfter.get(Calendar.YEAR);
            // Years are compared first so that a split across New Year is caught, where day of
            // year alone would rise from 1 to 365. Example: days 03-27, 03-27, 03-26, 03-25 give
            // no boundary at i=0, then i=1 (86 > 85) and i=2 (85 > 84), so groupIndexArr is [1,
            // 2].
            if(year > yearAfter){
                groupIndexArr.add(i);
            } else {
                int day = calendar.get(Calendar.DAY_OF_YEAR);
                int dayAfter = calendarAfter.get(Calendar.DAY_OF_YEAR);
                if(day > dayAfter)
                {
                    groupIndexArr.add(i);
                }
            }
            if((i+1+1) >= len){
                break;
            }
        }

        Logger.i(TAG, "for done, groupIndexArr:" + groupIndexArr.toString());

        int size = groupIndexArr.size();

        // 如果没有按天分组，直接把数据添加进去，然后单独一组。
        if(size == 0){
            subParamList.addAll(dataArr);
            groupChildrenArr.add(subParamList);
        } else if(1 == size){ // 如果按天分组，分割数据，并各自添加
            // One boundary b splits the list into [0, b+1) and [b+1, size).
            addAppointmentParamsDataToLists(dataArr, groupChildrenArr, 0, groupIndexArr.get(0)+1);
            addAppointmentParamsDataToLists(dataArr, groupChildrenArr, groupIndexArr.get(0)+1, dataArr.size());
        } else {
            // 如果按照天分组的索引项>1，首项0至index+1，尾项index+1至dataArr.size()
            // 中间项，index+1至index_next+1

            addAppointmentParamsDataToLists(dataArr, groupChildrenArr, 0, groupIndexArr.get(0)+1);

            int endIndex;
            // 头尾除外，中间的这样添加
            for(int i=0; i<(size-1); i++){
                // 防止结束位置超出数据范围
                endIndex = groupIndexArr.get(i+1);
                if(endIndex+1 >= dataArr.size()){
                    endIndex = dataArr.size();
                }
                // With [1, 2] from a list of four, the first call adds [0,2), this call adds [2,3)
                // and the one below adds [3,4), giving groups of 2, 1 and 1 items.
                addAppointmentParamsDataToLists(dataArr, groupChildrenArr, groupIndexArr.get(i)+1, endIndex+1);
                if(i+1 >= size){
                    break;
                }
            }

            addAppointmentParamsDataToLists(dataArr, groupChildrenArr, groupIndexArr.get(size-1)+1, dataArr.size());
        }

        // Titles are built after slicing, from each group's first item, so groupDateArr.get(k)
        // labels groupChildrenArr.get(k).
        for(int i=0; i<groupChildrenArr.size(); i++){
            // 每组title为：今天、昨天、其他(年-月-日)
            String startTimeStr = groupChildrenArr.get(i).get(0).getStartTime();
            groupDateArr.add(getFormattedTimeTitle(startTimeStr));
        }
    }

    /**
    * 获取预约日期格式标题，
     *      对于当前日，昨日分别加入“今天”和“昨天”，其他时间格式为(年-月-日)
    * @param time 年-月-日. eg. 2017-03-27
    * @return
    */
    private String getFormattedTimeTitle(String time){

        String formattedTitle = "";

        // An empty time gives an empty title.
        if(TextUtils.isEmpty(time)){
            return formattedTitle;
        }

        Date date = CalendarUtil.converseToDefaultDate(time);

        Calendar calendarSysTime = Calendar.getInstance();
        calendarSysTime.setTimeInMillis(System.currentTimeMillis());
        Date dateSys = calendarSysTime.getTime();

        // 时间转换为（年:月:日）
        Calendar calendarTime = CalendarUtil.converTime(time);
        // A null parse result is replaced by the current time, so such an item is titled as today.
        if(date == null){
            date = new Date(System.currentTimeMillis());
        }
        // Date.getYear() counts years since 1900 and getMonth() is zero-based. Both sides use the
        // same accessors, so they compare directly. Today is recognised within the same year and
        // month; yesterday also on the last day of the previous month.
        if(date.getYear() == dateSys.getYear() && date.getMonth() == dateSys.getMonth()){
            if(date.getDate() == dateSys.getDate()) {
                formattedTitle = BaseAplication.getIns().getResources().getString(R.string.today);  // 时间是当前日期，则显示【今天】
            }else if(-1 == (date.getDate() - dateSys.getDate())) {
                formattedTitle =  BaseAplication.getIns().getResources().getString(R.string.yesterday); // 时间是前一天，则显示【昨天】
            }else{
                formattedTitle =  generateFormattedTime(date.getYear(), dateSys.getYear(), calendarTime);  // 当前年，直接显示月-日
            }
        }else{
            // A different month or year gets a month-day or full date. That is replaced by
            // yesterday when the date equals the system date minus one day, for example 2017-03-31
            // when today is 2017-04-01.
            formattedTitle =  generateFormattedTime(date.getYear(), dateSys.getYear(), calendarTime); //年份不一致时显示完整年-月-日
            //上月最后一天也是昨日
            calendarSysTime.add(Calendar.DATE, -1);
            // Adding 1900 converts Date.getYear() to the calendar year that Calendar.YEAR returns.
            if(date.getYear() + 1900 == calendarSysTime.get(Calendar.YEAR) && date.getMonth() == calendarSysTime.get(Calendar.MONTH)
                    && date.getDate() == calendarSysTime.get(Calendar.DATE)) {
                formattedTitle = BaseAplication.getIns().getResources().getString(R.string.yesterday);
            }
        }

        return formattedTitle;
    }

    /**
     * 生成日期标题
     * @param year
     * @param yearCurrentSysTime
     * @param calendar
     * @return
     */
    private String generateFormattedTime(int year, int yearCurrentSysTime, Calendar calendar){
        StringBuffer sbuffer = new StringBuffer();
        // The year arguments are Date.getYear() values counted from 1900, so only dates after 1900
        // pass; otherwise, or with a null calendar, the result is empty. Example: 117 against 117
        // gives "03-27", while 116 against 117 gives "2016-03-27".
        if(year > 0 && yearCurrentSysTime > 0 && calendar != null){
            if (year != yearCurrentSysTime) {
                sbuffer.append(calendar.get(Calendar.YEAR)).append("-");
            }
            // Calendar.MONTH is zero-based, hence the +1; %02d pads to two digits.
            sbuffer.append(String.format("%02d", calendar.get(Calendar.MONTH) + 1)).append("-")
            .append(String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)));
        }
        return sbuffer.toString();
    }

    /**
     * 把索引范围的对象，分别添加进list
     * @param sourceArr 被分割数据源数组
     * @param targetArr 目标数组
     * @param startIndex 源数组起始位置
     * @param endIndexPast 源数组结束位置
     */
    private void addAppointmentParamsDataToLists(List<AppointmentInfoParam> sourceArr,
                                                 ArrayList<ArrayList<AppointmentInfoParam>> targetArr,
                                                 int startIndex, int endIndexPast){
        ArrayList<AppointmentInfoParam> paramsList = new ArrayList<>();
        // Equal bounds would give an empty subList, so the single item at startIndex is added
        // instead; otherwise the range includes start and excludes end.
        if(endIndexPast == startIndex){
            paramsList.add(sourceArr.get(startIndex));
        }else {
            // The items are copied into a new list, so later structural changes to the source list
            // do not alter the group.
            paramsList.addAll(sourceArr.subList(startIndex, endIndexPast));
        }
        targetArr.add(paramsList);
    }

    //---------------------------- getter/setter -----------------------------
    public AppointmentInfoParam getmAppointmentInfoParam() {
        return mAppointmentInfoParam;
    }
    public void setmAppointmentInfoParam(AppointmentInfoParam mAppointmentInfoParam) {
        this.mAppointmentInfoParam = mAppointmentInfoParam;
    }
}
