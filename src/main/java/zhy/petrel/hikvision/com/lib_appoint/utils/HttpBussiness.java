/*
 * Builds the visitor-appointment requests and sends them to the mobile server over HTTPS. Each
 * request method fills a RequestParams with userID and sessionID from Config and a mimeType of
 * json, then adds its own fields. It formats the endpoint URL from Config's server address and
 * port, logs it, and passes url, params and the caller's TextHttpResponseHandler to the shared
 * AsyncHttpExecute, which reports the reply through that handler. Config must therefore hold the
 * server address, port and session before any call. Nothing here waits for or reads the response.
 */
package zhy.petrel.hikvision.com.lib_appoint.utils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import zhy.petrel.hikvision.com.lib_appoint.bean.VisitorInfoParam;
import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.core.AsyncHttpExecute;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.Logger;

public class HttpBussiness implements IHttpBussiness {

    private final static String TAG = HttpBussiness.class.getName();
    /**
     * Created on first use and guarded by the synchronized getIns.
     */
    private static HttpBussiness instance = null;
    private final static String JSON = "json";

    private AsyncHttpExecute asyncInstance = AsyncHttpExecute.getIns();

    /**
     * Private, so instances come only from getIns.
     */
    private HttpBussiness() {

    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance; every later
     * call returns the same object.
     */
    public synchronized static HttpBussiness getIns() {
        if (null == instance) {
            instance = new HttpBussiness();
        }

        return instance;
    }

    @Override
    public void getVisitorList(int curPage, int numPerPage, TextHttpResponseHandler callBack) {
        RequestParams params = new RequestParams();
        /*必填参数*/
        params.put("mimeType",  JSON);
        params.put("userID",  Config.getIns().getUserID());
        params.put("sessionID",  Config.getIns().getSessionID());

        params.put("curPage",  curPage);
        params.put("numPerPage",  numPerPage);
        String url = String.format("https://%s:%s/msp/mobile/getVisitorList",
                Config.getIns().getServerAddress(), Config.getIns().getServerPort());

        Logger.i(TAG, "getVisitorList:url--->" + url);

        AsyncHttpExecute.getIns().execute(url, params, callBack);
    }

    @Override
    public void getHistoryVisitor(TextHttpResponseHandler callBack) {
        RequestParams params = new RequestParams();
        params.put("mimeType", JSON);
        params.put("userID", Config.getIns().getUserID());
        params.put("sessionID", Config.getIns().getSessionID());
        // History is fetched as one fixed request for page 1 with up to 500 entries per page; no
        // paging arguments are taken from the caller.
        params.put("curPage", 1);
        params.put("numPerPage", 500);
        String url = String.format("https://%s:%s/msp/mobile/getHistoryVisitor",
                Config.getIns().getServerAddress(), Config.getIns().getServerPort());

        Logger.i(TAG, "getHistoryVisitor:url--->" + url);

        AsyncHttpExecute.getIns().execute(url, params, callBack);
    }

    @Override
    public void addVisitorAppoint(VisitorInfoParam visitorInfoParam, TextHttpResponseHandler callBack) {
        RequestParams params = new RequestParams();
        params.put("userID",  Config.getIns().getUserID());
        params.put("sessionID",  Config.getIns().getSessionID());
        params.put("visitorID", visitorInfoParam.getVisitorID());
        params.put("visitorName", visitorInfoParam.getVisitorName());
        params.put("visitorSex", visitorInfoParam.getVisitorSex());
        params.put("phoneNumber", visitorInfoParam.getPhoneNumber());
        params.put("carNumber", visitorInfoParam.getCarNumber());
        // An identity ID of 0 is sent as an empty value rather than "0"; any other value is sent
        // as decimal text, so 3 becomes "3".
        if (visitorInfoParam.getVisitorIdentityID() == 0) {
            params.put("visitorIdentityID", "");
        } else {
            params.put("visitorIdentityID", String.valueOf(visitorInfoParam.getVisitorIdentityID()));
        }

        params.put("isVip", visitorInfoParam.getIsVip());
        params.put("visitorPopulation", visitorInfoParam.getPopulation());
        params.put("masterID", Config.getIns().getUserID());
        params.put("reason", visitorInfoParam.getReason());
        params.put("startTime", visitorInfoParam.getStartTime());
        params.put("endTime", visitorInfoParam.getEndTime());
        params.put("code", visitorInfoParam.getVisitorSyscode());
        params.put("cardNum", visitorInfoParam.getCardNum());
        params.put("registerID", visitorInfoParam.getRegisterID());
        params.put("credentials", visitorInfoParam.getCredentials());
        params.put("credentialstype", visitorInfoParam.getCredentialsType());

        // orderID and operateType come from the param object and go to this same endpoint;
        // cancelVisitorAppoint also sends them.
        params.put("orderID", visitorInfoParam.getOrderID());
        params.put("operateType", visitorInfoParam.getOperateType());

        params.put("mimeType", JSON);

        String url = String.format("https://%s:%s/msp/mobile/visitorAppoint",
                Config.getIns().getServerAddress(), Config.getIns().getServerPort());

        Logger.i(TAG, "visitorAppoint:url--->" + url);

        AsyncHttpExecute.getIns().execute(url, params, callBack);
    }

    @Override
    public void getIdentityList(TextHttpResponseHandler callBack) {
        RequestParams params = new RequestParams();
        params.put("sessionID", Config.getIns().getSessionID());
        params.put("userID", Config.getIns().getUserID());
        params.put("mimeType", JSON);
        String url = String.format("https://%s:%s/msp/mobile/getIdentityList",
                Config.getIns().getServerAddress(), Config.getIns().getServerPort());

        Logger.i(TAG, "getIdentityList:url--->" + url);

        AsyncHttpExecute.getIns().execute(url, params, callBack);
    }

    @Override
    public void cancelVisitorAppoint(String orderID, String operateType,
                                     TextHttpResponseHandler callBack) {
        RequestParams params = new RequestParams();
        params.put("sessionID", Config.getIns().getSessionID());
        params.put("userID", Config.getIns().getUserID());
        params.put("mimeType", JSON);
        params.put("orderID", orderID);
        params.put("operateType", operateType);
        String url = String.format("https://%s:%s/msp/mobile/cancelVisitorAppoint",
                Config.getIns().getServerAddress(), Config.getIns().getServerPort());

        Logger.i(TAG, "cancelVisitorAppoint:url--->" + url);

        AsyncHttpExecute.getIns().execute(url, params, callBack);
    }

}
