// Stand-in for the community platform (msp) server; not the vendor's code.
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import platform.PlatformServer.Reply;
import platform.PlatformServer.Request;

/**
 * 消息接口：历史公告（分页，新的在前）与平台图片。
 */
final class MessageCalls {
    private MessageCalls() {
    }

    static void register(PlatformServer server) {
        server.on("getHistoryNotices", MessageCalls::historyNotices);
        server.on("getPic", MessageCalls::picture);
    }

    private static Reply historyNotices(Request req, PlatformState state) {
        String deviceId = req.str("deviceId");
        int curPage = req.intValue("curPage", 0);
        int perPage = req.intValue("numPerPage", 0);
        if (deviceId.isEmpty()) {
            return Reply.status(400, "设备编号为空");
        }
        if (curPage < 1 || perPage < 1) {
            return Reply.status(400, "分页参数错误");
        }
        List<PlatformState.Notice> all = state.getNotices(deviceId);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        JsonArray items = new JsonArray();
        long from = (long) (curPage - 1) * perPage;
        for (long i = from; i < Math.min(all.size(), from + perPage); i++) {
            PlatformState.Notice n = all.get((int) i);
            JsonObject o = new JsonObject();
            o.addProperty("topic", n.mTopic);
            o.addProperty("content", n.mContent);
            o.addProperty("createTime", format.format(new Date(n.mTimeMs)));
            o.addProperty("type", n.mType);
            JsonArray pics = new JsonArray();
            for (String pic : n.mPics) {
                pics.add(pic);
            }
            o.add("pics", pics);
            items.add(o);
        }
        JsonObject p = new JsonObject();
        p.addProperty("total", all.size());
        p.add("historyNotices", items);
        return Reply.ok(p);
    }

    private static Reply picture(Request req, PlatformState state) {
        String path = req.str("url");
        if (path.startsWith(AppointState.QR_PREFIX)) {
            return AppointCalls.qrCode(req, state);
        }
        byte[] data = state.getPicture(path);
        if (data == null) {
            return Reply.status(404, "图片不存在: " + path);
        }
        return Reply.raw(path.endsWith(".png") ? "image/png" : "image/jpeg", data);
    }
}
