// Stand-in for the Umeng push SDK; not the vendor's code.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息: {"msg_id": …, "body": {"ticker": …, "title": …, "text": …}}
 */
public class UMessage {

    public String msg_id;
    public String ticker;
    public String title;
    public String text;

    public UMessage(JSONObject json) throws JSONException {
        msg_id = json.optString("msg_id");
        JSONObject body = json.getJSONObject("body");
        ticker = body.optString("ticker");
        title = body.optString("title");
        text = body.getString("text");
    }
}
