/*
 * Declares the visitor-appointment requests the app can send. Each one takes a
 * TextHttpResponseHandler that receives the server's text reply, and HttpBussiness implements
 * them.
 */
package zhy.petrel.hikvision.com.lib_appoint.utils;

import com.loopj.android.http.TextHttpResponseHandler;

import zhy.petrel.hikvision.com.lib_appoint.bean.VisitorInfoParam;

public interface IHttpBussiness {
    void getVisitorList(int curPage, int numPerPage, TextHttpResponseHandler callBack);

    void getHistoryVisitor(TextHttpResponseHandler callBack);

    void addVisitorAppoint(VisitorInfoParam editVisitorParam,
                           TextHttpResponseHandler callBack);

    void getIdentityList(TextHttpResponseHandler callBack);

    void cancelVisitorAppoint(String orderID, String operateType,
                              TextHttpResponseHandler callBack);

}
