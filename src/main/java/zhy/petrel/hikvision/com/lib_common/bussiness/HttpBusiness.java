/*
 * Builds request parameters for three backend calls and passes them to AsyncHttpExecute with the
 * caller's handler, so results arrive later through TextHttpResponseHandler callbacks. Each URL is
 * produced by formatting a ConstantsUrl.URL template with the common base URL, and every request
 * carries mimeType set to json.
 */
package zhy.petrel.hikvision.com.lib_common.bussiness;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.core.AsyncHttpExecute;
import zhy.petrel.hikvision.com.lib_common.utils.ConstantsUrl;

/**
 * Description ：接口管理类
 */
public class HttpBusiness {
    /**
     * Created eagerly at class load; the class has no fields, so sharing this one instance adds no
     * shared state.
     */
    private static final HttpBusiness httpBusiness = new HttpBusiness();
    public static HttpBusiness getInstance(){
        return httpBusiness;
    }

    /**
     * C端设备注册
     * @param userId
     * @param deviceToken
     * @param textHttpResponseHandler
     */
    public void sendDeviceInfoForC(String userId, String deviceToken, TextHttpResponseHandler textHttpResponseHandler){
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);
        requestParams.put("deviceToken", deviceToken);
        requestParams.put("deviceType", 1);//1为Android
        //以下参数为系统关键字，每个接口都需要传
        requestParams.put("mimeType", "json");
        // The template's format specifier receives the common base URL; deviceType is the only
        // parameter this call sends that removal does not.
        String url = String.format(ConstantsUrl.URL.sendDeviceInfoForC, ConstantsUrl.URL.getCommon_url());
        AsyncHttpExecute.getIns().execute(url, requestParams, textHttpResponseHandler);
    }

    /**
     * C端设备删除
     * @param userId
     * @param deviceToken
     * @param textHttpResponseHandler
     */
    public void removeDeviceInfoForC(String userId, String deviceToken, TextHttpResponseHandler textHttpResponseHandler){
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);
        requestParams.put("deviceToken", deviceToken);
        //以下参数为系统关键字，每个接口都需要传
        requestParams.put("mimeType", "json");
        // Removal sends the same userId and deviceToken pair as registration, so callers should
        // pass the values used when registering.
        String url = String.format(ConstantsUrl.URL.removeDeviceInfoForC, ConstantsUrl.URL.getCommon_url());
        AsyncHttpExecute.getIns().execute(url, requestParams, textHttpResponseHandler);
    }

    /**
     * 获取萤石云token
     * @param textHttpResponseHandler
     */
    public void getEzvizToken(TextHttpResponseHandler textHttpResponseHandler){
        // No caller data is sent, only the mandatory mimeType key.
        RequestParams requestParams = new RequestParams();
        //以下参数为系统关键字，每个接口都需要传
        requestParams.put("mimeType", "json");
        String url = String.format(ConstantsUrl.URL.getEzvizInfo, ConstantsUrl.URL.getCommon_url());
        AsyncHttpExecute.getIns().execute(url, requestParams, textHttpResponseHandler);
    }
}
