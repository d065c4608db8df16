/*
 * Adapts the text handler so a subclass gets either a parsed JSONObject or a failure. A body that
 * is not a JSON object reaches onFailure in the same way an HTTP error does, carrying the status
 * code. As a result, at most one of the two abstract methods runs per handled response.
 */
package zhy.petrel.hikvision.com.lib_common.asynchttp;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description ：网络回调，把返回文本解析成 JSONObject 交给子类
 */
public abstract class NetCallBack extends TextHttpResponseHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        try {
            // A body that is empty or not a JSON object throws here and reaches onFailure with the
            // original status code, for example 200.
            onSuccess(new JSONObject(responseString));
        } catch (JSONException e) {
            onFailure(statusCode, e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure(statusCode, throwable);
    }

    protected abstract void onSuccess(JSONObject response);

    protected abstract void onFailure(int statusCode, Throwable throwable);
}
