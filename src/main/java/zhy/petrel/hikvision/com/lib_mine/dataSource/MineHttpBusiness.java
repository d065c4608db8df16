/*
 * Builds and sends the HTTP form requests for the personal section. Each method fills
 * RequestParams with the user ID, any extra fields and mimeType=json. It then formats the endpoint
 * template from URL with the common base address and hands both to the shared AsyncHttpExecute.
 * The caller's TextHttpResponseHandler receives the reply. One eagerly created instance serves all
 * callers and keeps no state between calls.
 */
package zhy.petrel.hikvision.com.lib_mine.dataSource;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;

import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.core.AsyncHttpExecute;
import zhy.petrel.hikvision.com.lib_common.utils.ConstantsUrl.URL;

public class MineHttpBusiness {

    /**
     * Created at class load, so getInstance never returns null and needs no locking.
     */
    private static final MineHttpBusiness httpBusiness = new MineHttpBusiness();

    public static MineHttpBusiness getInstance() {
        return httpBusiness;
    }

    //上传头像
    public void uploadHeadPic(String userID, File Photo, TextHttpResponseHandler textHttpResponseHandler) {
        RequestParams params = new RequestParams();
        params.put("userId", userID);
        // If the photo file cannot be opened, the trace is printed and the request is still sent,
        // only without the photo part.
        try {
            params.put("photo", Photo);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        params.put("mimeType", "json");
        // The URL constant is a format string that is filled with the common base address to give
        // the full endpoint.
        String url = String.format(URL.uploadHeadPic, URL.getCommon_url());
        AsyncHttpExecute.getIns().execute(url, params, textHttpResponseHandler);
    }

    //注销账号
    public void logoutForC(String userID, TextHttpResponseHandler textHttpResponseHandler) {
        RequestParams params = new RequestParams();
        params.put("userId", userID);
        params.put("mimeType", "json");
        String url = String.format(URL.logoutForC, URL.getCommon_url());
        AsyncHttpExecute.getIns().execute(url, params, textHttpResponseHandler);
    }

    //获取动态二维码
    public void getDynamicQrCodeForOwner(String userID, String cardnum, TextHttpResponseHandler textHttpResponseHandler) {
        RequestParams params = new RequestParams();
        params.put("userId", userID);
        // The server field is cardNum, with a capital N, unlike the parameter name.
        params.put("cardNum", cardnum);
        params.put("mimeType", "json");
        String url = String.format(URL.getDynamicQrCodeForOwner, URL.getCommon_url());
        AsyncHttpExecute.getIns().execute(url, params, textHttpResponseHandler);
    }

    //获取人脸信息
    public void getFaceInfo(String userID, TextHttpResponseHandler textHttpResponseHandler) {
        RequestParams params = new RequestParams();
        params.put("userId", userID);
        params.put("mimeType", "json");
        String url = String.format(URL.getFaceInfo, URL.getCommon_url());
        AsyncHttpExecute.getIns().execute(url, params, textHttpResponseHandler);
    }

    //上传人脸照片
    public void collectFaceInfo(String userID, File faceInfo, TextHttpResponseHandler textHttpResponseHandler) {
        RequestParams params = new RequestParams();
        params.put("userId", userID);
        params.put("mimeType", "json");
        // Same rule as the head picture: a face image that cannot be opened leaves out the
        // faceInfo part, but the request is still sent.
        try {
            params.put("faceInfo", faceInfo);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        String url = String.format(URL.collectFaceInfo, URL.getCommon_url());
        AsyncHttpExecute.getIns().execute(url, params, textHttpResponseHandler);
    }

    //删除deviceToken
    public void removeDeviceInfoForC(String userID, String deviceToken, TextHttpResponseHandler textHttpResponseHandler) {
        RequestParams params = new RequestParams();
        params.put("userId", userID);
        params.put("deviceToken", deviceToken);
        params.put("mimeType", "json");
        String url = String.format(URL.removeDeviceInfoForC, URL.getCommon_url());
        AsyncHttpExecute.getIns().execute(url, params, textHttpResponseHandler);
    }

}
