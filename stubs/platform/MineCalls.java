// Stand-in for the community platform (msp) server; not the vendor's code.
package platform;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import platform.PlatformServer.Reply;
import platform.PlatformServer.Request;
import platform.PlatformState.User;

/**
 * "我的"接口：退出登录、动态开门二维码、人脸信息与采集、上传头像（平台图片由 MessageCalls 的 getPic 取回）。
 * 上传的照片须是 JPEG，存为平台图片，由 getPic?url=&lt;路径&gt; 取回。
 */
final class MineCalls {
    private MineCalls() {
    }

    static void register(PlatformServer server) {
        server.on("logoutForC", MineCalls::logout);
        server.on("getDynamicQrCodeForOwner", MineCalls::dynamicQrCode);
        server.on("getFaceInfo", MineCalls::faceInfo);
        server.on("collectFaceInfo", MineCalls::collectFace);
        server.on("uploadHeadPic", MineCalls::uploadHeadPic);
    }

    private static Reply logout(Request req, PlatformState state) {
        User u = state.findUserById(req.str("userId"));
        if (u == null) {
            return Reply.status(212, "用户不存在");
        }
        state.endSessionsOf(u.mUserId);
        return Reply.ok();
    }

    private static Reply dynamicQrCode(Request req, PlatformState state) {
        User u = state.findUserById(req.str("userId"));
        if (u == null) {
            return Reply.status(212, "用户不存在");
        }
        String card = req.str("cardNum");
        if (card.isEmpty() || u.mCardNum == null || !u.mCardNum.contains(card)) {
            return Reply.status(207, "卡号为空");
        }
        JsonObject p = new JsonObject();
        p.addProperty("qrCode", state.issueQrCode(u.mUserId, card));
        return Reply.ok(p);
    }

    private static Reply faceInfo(Request req, PlatformState state) {
        User u = state.findUserById(req.str("userId"));
        if (u == null) {
            return Reply.status(212, "用户不存在");
        }
        JsonObject p = new JsonObject();
        p.addProperty("photoUrl", u.mFaceUrl == null ? "" : u.mFaceUrl);
        return Reply.ok(p);
    }

    private static Reply collectFace(Request req, PlatformState state) {
        Map<String, byte[]> parts = multipart(req);
        User u = state.findUserById(text(parts.get("userId")));
        if (u == null) {
            return Reply.status(212, "用户不存在");
        }
        if (!isJpeg(parts.get("faceInfo"))) {
            return Reply.status(400, "人脸照片无效");
        }
        u.mFaceUrl = state.storePicture("face/" + u.mUserId, parts.get("faceInfo"));
        return Reply.ok();
    }

    private static Reply uploadHeadPic(Request req, PlatformState state) {
        Map<String, byte[]> parts = multipart(req);
        User u = state.findUserById(text(parts.get("userId")));
        if (u == null) {
            return Reply.status(212, "用户不存在");
        }
        if (!isJpeg(parts.get("photo"))) {
            return Reply.status(400, "头像图片无效");
        }
        u.mPhotoUrl = state.storePicture("head/" + u.mUserId, parts.get("photo"));
        JsonObject p = new JsonObject();
        p.addProperty("photoUrl", u.mPhotoUrl);
        return Reply.ok(p);
    }

    private static boolean isJpeg(byte[] data) {
        return data != null && data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
    }

    private static String text(byte[] data) {
        return data == null ? "" : new String(data, StandardCharsets.UTF_8).trim();
    }

    /** multipart/form-data 请求体：字段名 → 内容 */
    static Map<String, byte[]> multipart(Request req) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = req.getContentType();
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || at < 0) {
            return parts;
        }
        byte[] delimiter = ("--" + type.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = req.getBody();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0 || start > body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int n = headers.indexOf("name=\"");
                if (n >= 0) {
                    String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                    int from = headerEnd + 4;
                    int to = Math.max(from, next - 2);
                    byte[] value = new byte[to - from];
                    System.arraycopy(body, from, value, 0, value.length);
                    parts.put(name, value);
                }
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
