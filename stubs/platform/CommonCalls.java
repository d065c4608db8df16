// Stand-in for the community platform (msp) server; not the vendor's code.
package platform;

import com.google.gson.JsonObject;

import platform.PlatformServer.Reply;
import platform.PlatformServer.Request;

/**
 * 公共接口：平台信息、萤石云账号、密码等级、推送设备登记。
 */
final class CommonCalls {
    private CommonCalls() {
    }

    static void register(PlatformServer server) {
        server.on("beforeLoginForC", CommonCalls::beforeLogin);
        server.on("getEzvizInfo", CommonCalls::ezvizInfo);
        server.on("fetchPasswordLevel", CommonCalls::passwordLevel);
        server.on("sendDeviceInfoForC", CommonCalls::sendDeviceInfo);
        server.on("removeDeviceInfoForC", CommonCalls::removeDeviceInfo);
    }

    private static Reply beforeLogin(Request req, PlatformState state) {
        JsonObject p = new JsonObject();
        p.addProperty("platformName", state.getPlatformName());
        p.addProperty("platformVersion", state.getPlatformVersion());
        return Reply.ok(p);
    }

    private static Reply ezvizInfo(Request req, PlatformState state) {
        JsonObject token = new JsonObject();
        token.addProperty("accessToken", state.getEzvizAccessToken());
        JsonObject p = new JsonObject();
        p.addProperty("appKey", state.getEzvizAppKey());
        p.add("token", token);
        return Reply.ok(p);
    }

    private static Reply passwordLevel(Request req, PlatformState state) {
        JsonObject p = new JsonObject();
        p.addProperty("platformPasswordLevel", state.getPlatformPasswordLevel());
        return Reply.ok(p);
    }

    private static Reply sendDeviceInfo(Request req, PlatformState state) {
        String userId = req.str("userId");
        String token = req.str("deviceToken");
        if (state.findUserById(userId) == null) {
            return Reply.status(212, "用户不存在");
        }
        if (token.isEmpty()) {
            return Reply.status(400, "设备 token 为空");
        }
        state.addDevice(userId, token);
        return Reply.ok();
    }

    private static Reply removeDeviceInfo(Request req, PlatformState state) {
        String userId = req.str("userId");
        if (state.findUserById(userId) == null) {
            return Reply.status(212, "用户不存在");
        }
        // 未登记过的 token 也按成功处理（删除是幂等的）
        state.removeDevice(userId, req.str("deviceToken"));
        return Reply.ok();
    }
}
