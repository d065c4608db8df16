/*
 * Builds and sends the module's HTTP requests. Each method fills a RequestParams with mimeType
 * "json" and the user id from the shared Config, then adds its own fields. It formats an https URL
 * from Config's server address and port, logs it and passes it with the caller's handler to
 * AsyncHttpExecute, so results arrive in that handler, not as return values. One lazily created
 * instance is shared through getIns. Config must hold address, port, user id and, for some
 * endpoints, session id before a call.
 */
package zhy.petrel.hikvision.com.lib_appoint_new.utils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import zhy.petrel.hikvision.com.lib_appoint_new.bean.VisitorInfoParam;
import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.core.AsyncHttpExecute;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.Logger;

/**
 * 用于HTTP请求参数与方法
 *
 */
public class HttpBussiness implements IHttpBussiness {
    private static final String TAG = HttpBussiness.class.getName();
    private static final String JSON = "json";
    /**
     * Created on the first getIns call and reused afterwards.
     */
    private static HttpBussiness instance;

    private AsyncHttpExecute asyncInstance;

    /**
     * synchronized means concurrent first calls still create only one instance.
     */
    public static synchronized HttpBussiness getIns() {
        if (instance == null) {
            instance = new HttpBussiness();
        }
        return instance;
    }

    private HttpBussiness() {
        asyncInstance = AsyncHttpExecute.getIns();
    }


    @Override
    public void getVisitorListNew(int curPage, int numPerPage, TextHttpResponseHandler callBack) {
        RequestParams params = new RequestParams();
        params.put("mimeType", JSON);
        params.put("userId", Config.getIns().getUserID());
        params.put("curPage", curPage);
        params.put("numPerPage", numPerPage);

        String url = String.format("https://%s:%s/msp/mobile/getVisitorListWithDynamicQrCode",
                Config.getIns().getServerAddress(), Config.getIns().getServerPort());
        Logger.i(TAG, "getVisitorListWithDynamicQrCode:url--->" + url + "?" + params.toString());
        AsyncHttpExecute.getIns().execute(url, params, callBack);
    }

    @Override
    public void getHistoryVisitor( TextHttpResponseHandler callBack) {
        RequestParams params = new RequestParams();
        params.put("mimeType", JSON);
        params.put("userID", Config.getIns().getUserID());
        params.put("sessionID", Config.getIns().getSessionID());
        params.put("curPage",  1);
        params.put("numPerPage",  500);

        String url = String.format("https://%s:%s/msp/mobile/getHistoryVisitor",
                Config.getIns().getServerAddress(), Config.getIns().getServerPort());
        Logger.i(TAG, "getHistoryVisitor:url--->" + url);
        AsyncHttpExecute.getIns().execute(url, params, callBack);
    }



    @Override
    public void addVisitorAppointNew(VisitorInfoParam visitorInfoParam, TextHttpResponseHandler callBack) {

        RequestParams params = new RequestParams();
        params.put("userId", Config.getIns().getUserID());
        params.put("mimeType", JSON);
        params.put("visitorName", visitorInfoParam.getVisitorName());
        params.put("phone", visitorInfoParam.getPhone());
        params.put("peroid", "m"+ visitorInfoParam.getPeroid());
        params.put("maxLockTime",  visitorInfoParam.getOpenCount());

        String url = String.format("https://%s:%s/msp/mobile/visitorAppointForDynamicQrCode",
                Config.getIns().getServerAddress(), Config.getIns().getServerPort());
        Logger.i(TAG, "visitorAppointForDynamicQrCode:url--->" + url + "?" + params.toString());
        AsyncHttpExecute.getIns().execute(url, params, callBack);
    }

    @Override
    public void getIdentityList( TextHttpResponseHandler callBack) {
        RequestParams params = new RequestParams();
        params.put("sessionID", Config.getIns().getSessionID());
        params.put("userID", Config.getIns().getUserID());
        params.put("mimeType", JSON);
        String url = String.format("https://%s:%s/msp/mobile/getIdentityList",
                Config.getIns().getServerAddress(), Config.getIns().getServerPort());
        Logger.i(TAG, "getIdentityList:url--->" + url + "?" + params.toString());
        AsyncHttpExecute.getIns().execute(url, params, callBack);
    }

    @Override
    public void cancelVisitorAppoint(String orderID, String operateType, TextHttpResponseHandler callBack) {

        RequestParams params = new RequestParams();
        params.put("sessionID", Config.getIns().getSessionID());
        params.put("userID", Config.getIns().getUserID());
        params.put("mimeType", JSON);
        params.put("orderID", orderID);
        params.put("operateType", operateType);
        String url = String.format("https://%s:%s/msp/mobile/cancelVisitorAppoint",
                Config.getIns().getServerAddress(), Config.getIns().getServerPort());
        Logger.i(TAG, "getIdentityList:url--->" + url + "?" + params.toString());
        AsyncHttpExecute.getIns().execute(url, params, callBack);
    }
}
