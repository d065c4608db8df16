/*
 * Sends five intercom-building requests to a remote open API. Each public method packs the access
 * token and device serial, plus a type or channel where needed, into a RequestParams form and
 * passes it with a fixed endpoint URL to the shared executor. Results never come back as return
 * values; the caller's TextHttpResponseHandler receives them. One instance is built when the class
 * loads and is reached through getInstance.
 */
package cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.impl;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.core.AsyncHttpExecute;
import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.interfaces.IHttpBussiness;

public class HttpBussiness implements IHttpBussiness
{
    private static final String JSON = "json";
    /**
     * Built eagerly when the class loads, so every getInstance call returns this object and all
     * callers share its executors.
     */
    private static final HttpBussiness httpBussiness = new HttpBussiness();
    /**
     * Every request method below goes through this executor, the one constructed with true.
     */
    private AsyncHttpExecute instance = new AsyncHttpExecute(true);
    private AsyncHttpExecute instanceNoSign = new AsyncHttpExecute(false);

    /**
     * 方法描述：获取单例
     */
    public static HttpBussiness getInstance()
    {
        return httpBussiness;
    }

    /**
     * 方法描述：获取可视对讲终端通话状态
     */
    @Override
    public void getCallStatus(String accesstoken, final String deviceSerial,
                              TextHttpResponseHandler handler)
    {
        RequestParams params = new RequestParams();
        params.put("accessToken", accesstoken);
        params.put("deviceSerial", deviceSerial);

        String url = "https://open.ys7.com/api/lapp/building/device/call/status";

        // The caller's handler receives the response text or the failure; this method returns
        // nothing about the outcome.
        instance.execute(url, params, handler);
    }

    /**
     * 方法描述：应答呼叫
     */
    @Override
    public void sendAnserCall(String accesstoken, final String deviceSerial, int type,
                              TextHttpResponseHandler handler)
    {
        RequestParams params = new RequestParams();
        params.put("accessToken", accesstoken);
        params.put("deviceSerial", deviceSerial);
        // type is sent as an integer form field; its allowed values are set by the server and are
        // not checked here.
        params.put("type", type);

        String url = "https://open.ys7.com/api/lapp/building/device/call";

        instance.execute(url, params, handler);
    }

    /**
     * 开启门锁
     */
    @Override
    public void openDoor(String accesstoken, final String deviceSerial, int type, int channelNo,
                         TextHttpResponseHandler handler)
    {
        RequestParams params = new RequestParams();
        params.put("accessToken", accesstoken);
        params.put("deviceSerial", deviceSerial);
        params.put("type", type);
        // The form key is channel, not channelNo, so the server sees the argument under that name.
        params.put("channel", channelNo);
        String url = "https://open.ys7.com/api/lapp/building/device/unlock";
        instance.execute(url, params, handler);
    }

    /**
     * 方法描述：获取室内机关联 的门口机-围墙机 列表
     */
    @Override
    public void getOutDoorList(String accesstoken, final String deviceSerial,
                               TextHttpResponseHandler handler)
    {
        RequestParams params = new RequestParams();
        params.put("accessToken", accesstoken);
        params.put("deviceSerial", deviceSerial);

        String url = "https://open.ys7.com/api/lapp/building/device/list";

        instance.execute(url, params, handler);
    }

    /**
     * 方法描述：获取可视对讲电话拨打记录
     */
    @Override
    public void getCallInfo(String accesstoken, final String deviceSerial,
                            TextHttpResponseHandler handler)
    {
        RequestParams params = new RequestParams();
        params.put("accessToken", accesstoken);
        params.put("deviceSerial", deviceSerial);

        String url = "https://open.ys7.com/api/lapp/building/device/dialing/get";

        instance.execute(url, params, handler);
    }
}
