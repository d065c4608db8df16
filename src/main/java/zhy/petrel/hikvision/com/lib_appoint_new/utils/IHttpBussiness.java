/*
 * Declares five request methods for the visitor appointment module. Each takes a
 * TextHttpResponseHandler that receives the response text, and none returns a value.
 */
package zhy.petrel.hikvision.com.lib_appoint_new.utils;

import com.loopj.android.http.TextHttpResponseHandler;

import zhy.petrel.hikvision.com.lib_appoint_new.bean.VisitorInfoParam;

/**
 * 用于HTTP请求方法接口
 *
 */
public interface IHttpBussiness {

    /**
     * curPage and numPerPage pick which page of the visitor list to return and its size.
     */
    public void getVisitorListNew(int curPage, int numPerPage, TextHttpResponseHandler callBack);

    public void getHistoryVisitor( TextHttpResponseHandler callBack);

    public void addVisitorAppointNew(VisitorInfoParam visitorInfoParam, TextHttpResponseHandler callBack);

    public void getIdentityList( TextHttpResponseHandler callBack);

    public void cancelVisitorAppoint(String orderID, String operateType, TextHttpResponseHandler callBack);
}
