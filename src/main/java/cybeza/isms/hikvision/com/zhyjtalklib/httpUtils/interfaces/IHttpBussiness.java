/*
 * Declares the five intercom requests that HttpBussiness implements, each taking an access token
 * and a device serial and reporting its result through a loopj TextHttpResponseHandler rather than
 * a return value.
 */
package cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.interfaces;

import com.loopj.android.http.TextHttpResponseHandler;

public interface IHttpBussiness
{
    /**
     * 方法描述：获取可视对讲终端通话状态
     */
    void getCallStatus(String accesstoken, String deviceSerial, TextHttpResponseHandler handler);

    /**
     * 方法描述：应答呼叫
     */
    void sendAnserCall(String accesstoken, String deviceSerial, int type, TextHttpResponseHandler handler);


    /**
     * 开启门锁
     */
    void openDoor(String accesstoken, String deviceSerial, int type, int channelNo, TextHttpResponseHandler handler);

    /**
     * 方法描述：获取室内机关联 的门口机-围墙机 列表
     */
    void getOutDoorList(String accesstoken, String deviceSerial, TextHttpResponseHandler handler);

    /**
     * 方法描述：获取可视对讲电话拨打记录
     */
    void getCallInfo(String accesstoken, String deviceSerial, TextHttpResponseHandler handler);
}
