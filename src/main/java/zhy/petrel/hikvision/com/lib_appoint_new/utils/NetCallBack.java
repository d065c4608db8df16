/*
 * Base response handler for the module's requests, meant to be subclassed. On failure it shows a
 * short toast with the server-connection error text, unless built with isShowFailure false. On
 * success it parses the body as a JSON object and prints the stack trace if parsing fails.
 */
package zhy.petrel.hikvision.com.lib_appoint_new.utils;

import android.app.Activity;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import zhy.petrel.hikvision.com.lib_appoint.R;
import com.pelnezo.utils.Toaster;

public abstract class NetCallBack extends TextHttpResponseHandler {

    private final String TAG = NetCallBack.class.getSimpleName();
    private final Activity mActivity;

    /**
     * Defaults to true, so the one-argument constructor always shows the failure toast.
     */
    private boolean isShowFailure = true;

    public NetCallBack(Activity activity) {
        mActivity = activity;
    }

    /**
     * 用于判断是否显示网络连接错误信息
     *
     * @param activity
     * @param isShowFailure true:显示网络连接错误
     *                      false:不显示网络连接错误
     */
    public NetCallBack(Activity activity, boolean isShowFailure) {
        mActivity = activity;
        this.isShowFailure = isShowFailure;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString,
                          Throwable throwable) {
        if (isShowFailure) {
            // The status code, body and throwable are not examined; every failure gets the same
            // message.
            Toaster.showShort(mActivity, R.string.serverWorkConnectError);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        try {
            // A body that is not a JSON object throws JSONException, which is caught and printed.
            JSONObject object = new JSONObject(responseString);
            int status = object.optInt("Status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
