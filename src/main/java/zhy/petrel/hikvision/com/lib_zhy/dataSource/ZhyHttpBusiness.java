/*
 * Builds and sends the zhy HTTP requests through one eagerly created singleton. Each method fills
 * RequestParams and formats a URL template from ConstantsUrl with the common base URL. It then
 * hands both, with the caller's response handler, to AsyncHttpExecute, so replies arrive on that
 * handler and not as return values.
 */
package zhy.petrel.hikvision.com.lib_zhy.dataSource;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.core.AsyncHttpExecute;
import zhy.petrel.hikvision.com.lib_common.utils.ConstantsUrl;

public class ZhyHttpBusiness {
    private static final ZhyHttpBusiness httpBussiness = new ZhyHttpBusiness();

    public static ZhyHttpBusiness getInstance() {
        return httpBussiness;
    }


    public void getInnerPhoneList(String userId,  TextHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("userId",userId);
        // Every request here asks for a JSON reply, which RemoteZhyDataSource then reads as a
        // JSONObject.
        params.put("mimeType", "json");
        String url = String.format(ConstantsUrl.URL.getInnerPhoneList, ConstantsUrl.URL.getCommon_url());
        AsyncHttpExecute.getIns().execute(url, params, responseHandler);

    }

    public void getDoorPhoneList(String userId,  TextHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("userId",userId);
        params.put("mimeType", "json");
        String url = String.format(ConstantsUrl.URL.getDoorPhoneList, ConstantsUrl.URL.getCommon_url());
        AsyncHttpExecute.getIns().execute(url, params, responseHandler);

    }


    public void getFunctionUrl(TextHttpResponseHandler responseHandler){
        RequestParams params = new RequestParams();
        // Unlike the phone-list requests, no userId is sent.
        params.put("mimeType", "json");
        String url = String.format(ConstantsUrl.URL.getFunctionUrl, ConstantsUrl.URL.getCommon_url());
        AsyncHttpExecute.getIns().execute(url,params,responseHandler);


    }
}
