/*
 * Base response handler for the network calls. On failure it shows a short connection-error toast,
 * unless that was turned off in the constructor. On success it parses the reply as JSON and reads
 * its Status field, but does not keep the value.
 */
package zhy.petrel.hikvision.com.lib_appoint.utils;

import android.app.Activity;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import zhy.petrel.hikvision.com.lib_appoint.R;
import com.pelnezo.utils.Toaster;

abstract public class NetCallBack extends TextHttpResponseHandler {
    private final String TAG = NetCallBack.class.getSimpleName();
    private final Activity mActivity;
    /**
     * Defaults to true, so the one-argument constructor shows the toast on every failure.
     */
    private boolean isShowFailure = true;

    public NetCallBack(final Activity mActivity) {
        this.mActivity = mActivity;
    }

    public NetCallBack(final Activity mActivity, boolean isShowFailure) {
        this.mActivity = mActivity;
        this.isShowFailure = isShowFailure;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (isShowFailure) {
            Toaster.showShort(mActivity, R.string.serverWorkConnectError);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        try {
            new JSONObject(responseString).optInt("Status");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
