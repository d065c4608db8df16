// Stand-in for the community platform (msp) server; not the vendor's code.
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import platform.PlatformServer.Reply;
import platform.PlatformServer.Request;

/**
 * 对讲接口：用户名下的室内机（单台 / 列表）、功能页面地址。
 */
final class ZhyCalls {
    private ZhyCalls() {
    }

    static void register(PlatformServer server) {
        server.on("getInnerPhoneList", ZhyCalls::innerPhone);
        server.on("getDoorPhoneList", ZhyCalls::doorPhoneList);
        server.on("getFunctionUrl", ZhyCalls::functionUrl);
    }

    private static JsonObject toJson(PlatformState.InnerPhone phone) {
        JsonObject o = new JsonObject();
        o.addProperty("deviceSerial", phone.mDeviceSerial);
        o.addProperty("deviceName", phone.mDeviceName);
        o.addProperty("addSuccess", phone.mAddSuccess);
        return o;
    }

    /** 用户的第一台室内机 */
    private static Reply innerPhone(Request req, PlatformState state) {
        return withPhones(req, state, phones -> Reply.ok(toJson(phones.get(0))));
    }

    /** 用户的全部室内机，Params 为数组 */
    private static Reply doorPhoneList(Request req, PlatformState state) {
        return withPhones(req, state, phones -> {
            JsonArray array = new JsonArray();
            for (PlatformState.InnerPhone phone : phones) {
                array.add(toJson(phone));
            }
            return envelope(array);
        });
    }

    /** 用户不存在 212，名下没有室内机 201，否则由 reply 作答 */
    private static Reply withPhones(Request req, PlatformState state,
                                    Function<List<PlatformState.InnerPhone>, Reply> reply) {
        String userId = req.str("userId");
        if (state.findUserById(userId) == null) {
            return Reply.status(212, "用户不存在");
        }
        List<PlatformState.InnerPhone> phones = state.getInnerPhones(userId);
        if (phones.isEmpty()) {
            return Reply.status(201, "没有室内机");
        }
        return reply.apply(phones);
    }

    /** 功能页面的完整地址，指向本服务 */
    private static Reply functionUrl(Request req, PlatformState state) {
        JsonObject p = new JsonObject();
        for (Map.Entry<String, String> entry : state.getFunctionUrls().entrySet()) {
            p.addProperty(entry.getKey(), req.getBaseUrl() + entry.getValue());
        }
        return Reply.ok(p);
    }

    /** Params 不是对象时自己包信封 */
    private static Reply envelope(JsonElement params) {
        JsonObject body = new JsonObject();
        body.addProperty("Status", 200);
        body.addProperty("Description", "成功");
        body.add("Params", params);
        return Reply.raw("application/json;charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
