// Stand-in for the community platform (msp) server; not the vendor's code.
package platform;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import platform.AppointState.Appointment;
import platform.AppointState.Identity;
import platform.AppointState.Invitation;
import platform.PlatformServer.Reply;
import platform.PlatformServer.Request;

/**
 * 访客预约接口：预约列表、历史访客、预约（新增/修改）、访客身份、取消预约，
 * 动态二维码邀约的列表与新增，以及 getPic 下的访客二维码图片。
 * 旧接口凭 sessionID 认用户（须与 userID 一致），动态二维码接口只凭 userId。
 */
final class AppointCalls {
    /** 邀约有效期（分钟） */
    private static final long MIN_PERIOD = 5;
    private static final long MAX_PERIOD = 7 * 24 * 60;
    private static final int QR_SIZE = 200;

    private AppointCalls() {
    }

    static void register(PlatformServer server) {
        server.on("getVisitorList", AppointCalls::visitorList);
        server.on("getHistoryVisitor", AppointCalls::historyVisitor);
        server.on("visitorAppoint", AppointCalls::visitorAppoint);
        server.on("getIdentityList", AppointCalls::identityList);
        server.on("cancelVisitorAppoint", AppointCalls::cancelAppoint);
        server.on("getVisitorListWithDynamicQrCode", AppointCalls::invitationList);
        server.on("visitorAppointForDynamicQrCode", AppointCalls::invite);
    }

    /** 会话所属用户须为 userID；否则为 null */
    private static String sessionUser(Request req, PlatformState state) {
        String userId = state.getUserIdForSession(req.str("sessionID"));
        return userId != null && userId.equals(req.str("userID")) ? userId : null;
    }

    private static Reply invalidSession() {
        return Reply.status(401, "会话已失效，请重新登录");
    }

    private static Reply visitorList(Request req, PlatformState state) {
        String userId = sessionUser(req, state);
        if (userId == null) {
            return invalidSession();
        }
        return page(req, state.getAppoint().getAppointments(userId));
    }

    private static Reply invitationList(Request req, PlatformState state) {
        String userId = req.str("userId");
        if (state.findUserById(userId) == null) {
            return Reply.status(212, "用户不存在");
        }
        return page(req, state.getAppoint().getInvitations(userId));
    }

    /** 分页回复 {total, visitors} */
    private static Reply page(Request req, List<?> all) {
        int curPage = req.intValue("curPage", 0);
        int perPage = req.intValue("numPerPage", 0);
        if (curPage < 1 || perPage < 1) {
            return Reply.status(400, "分页参数错误");
        }
        Gson gson = new Gson();
        JsonArray items = new JsonArray();
        long from = (long) (curPage - 1) * perPage;
        for (long i = from; i < Math.min(all.size(), from + perPage); i++) {
            items.add(gson.toJsonTree(all.get((int) i)));
        }
        JsonObject p = new JsonObject();
        p.addProperty("total", all.size());
        p.add("visitors", items);
        return Reply.ok(p);
    }

    private static Reply historyVisitor(Request req, PlatformState state) {
        String userId = sessionUser(req, state);
        if (userId == null) {
            return invalidSession();
        }
        int curPage = req.intValue("curPage", 0);
        int perPage = req.intValue("numPerPage", 0);
        if (curPage < 1 || perPage < 1) {
            return Reply.status(400, "分页参数错误");
        }
        List<Appointment> visitors = state.getAppoint().getHistoryVisitors(userId);
        JsonArray items = new JsonArray();
        long from = (long) (curPage - 1) * perPage;
        for (long i = from; i < Math.min(visitors.size(), from + perPage); i++) {
            Appointment a = visitors.get((int) i);
            JsonObject o = new JsonObject();
            o.addProperty("visitorName", a.mVisitorName);
            o.addProperty("sex", a.mSex);
            o.addProperty("phoneNum", a.mPhoneNumber);
            o.addProperty("carNumber", a.mCarNumber);
            o.addProperty("identityName", a.mIdentityName);
            o.addProperty("identityID", a.mIdentityId);
            o.addProperty("credentials", a.mCredentials);
            o.addProperty("credentialsType", a.mCredentialsType);
            items.add(o);
        }
        return envelope(200, "成功", items);
    }

    private static Reply identityList(Request req, PlatformState state) {
        if (sessionUser(req, state) == null) {
            return invalidSession();
        }
        return envelope(200, "成功", new Gson().toJsonTree(state.getAppoint().getIdentities()));
    }

    /** operateType 0 新增，1 修改 */
    private static Reply visitorAppoint(Request req, PlatformState state) {
        String userId = sessionUser(req, state);
        if (userId == null) {
            return invalidSession();
        }
        AppointState appoint = state.getAppoint();
        String name = req.str("visitorName");
        String start = req.str("startTime");
        String end = req.str("endTime");
        int population = req.intValue("visitorPopulation", 0);
        String identityId = req.str("visitorIdentityID");
        Identity identity = identityId.isEmpty() ? null : appoint.findIdentity(identityId);
        long startMs = AppointState.parse(start, AppointState.TIME_FORMAT);
        long endMs = AppointState.parse(end, AppointState.TIME_FORMAT);
        if (name.isEmpty()) {
            return Reply.status(201, "访客姓名为空");
        }
        if (startMs < 0 || endMs < 0) {
            return Reply.status(201, "时间格式错误");
        }
        if (endMs <= startMs) {
            return Reply.status(201, "结束时间须晚于开始时间");
        }
        if (population < 1) {
            return Reply.status(201, "来访人数错误");
        }
        if (!identityId.isEmpty() && identity == null) {
            return Reply.status(201, "访客身份不存在");
        }
        Appointment a;
        if (req.intValue("operateType", -1) == 1) {
            a = appoint.findAppointment(userId, req.str("orderID"));
            if (a == null || "0".equals(a.mVisitorStatus)) {
                return Reply.status(201, "预约不存在或已取消");
            }
            a.mVisitorName = name;
            a.mPhoneNumber = req.str("phoneNumber");
            a.mStartTime = start;
            a.mEndTime = end;
        } else if (req.intValue("operateType", -1) == 0) {
            a = appoint.appoint(userId, name, req.str("phoneNumber"), start, end);
        } else {
            return Reply.status(400, "操作类型错误");
        }
        a.mSex = "2".equals(req.str("visitorSex")) ? "2" : "1";
        a.mCarNumber = req.str("carNumber");
        a.mIdentityId = identity == null ? "0" : identity.mIdentityId;
        a.mIdentityName = identity == null ? "" : identity.mName;
        a.mPopulation = population;
        a.mPurpose = req.str("reason");
        a.mIsVip = "1".equals(req.str("isVip")) ? "1" : "0";
        a.mCredentials = req.str("credentials");
        a.mCredentialsType = req.str("credentialstype").isEmpty() ? "0" : req.str("credentialstype");
        return Reply.ok(new Gson().toJsonTree(a).getAsJsonObject());
    }

    private static Reply cancelAppoint(Request req, PlatformState state) {
        String userId = sessionUser(req, state);
        if (userId == null) {
            return invalidSession();
        }
        if (!"2".equals(req.str("operateType"))) {
            return Reply.status(400, "操作类型错误");
        }
        Appointment a = state.getAppoint().findAppointment(userId, req.str("orderID"));
        if (a == null) {
            return Reply.status(201, "预约不存在");
        }
        if ("0".equals(a.mVisitorStatus)) {
            return Reply.status(201, "预约已取消");
        }
        a.mVisitorStatus = "0";
        return Reply.ok();
    }

    private static Reply invite(Request req, PlatformState state) {
        String userId = req.str("userId");
        if (state.findUserById(userId) == null) {
            return Reply.status(212, "用户不存在");
        }
        AppointState appoint = state.getAppoint();
        if (!appoint.hasDoorCard(userId)) {
            return Reply.status(207, "住户未绑定门禁卡");
        }
        String name = req.str("visitorName");
        String phone = req.str("phone");
        String peroid = req.str("peroid");
        String lockTime = req.str("maxLockTime");
        long minutes = peroid.matches("m\\d{1,6}") ? Long.parseLong(peroid.substring(1)) : -1;
        if (name.isEmpty() || !phone.matches("1\\d{10}") || minutes < MIN_PERIOD || minutes > MAX_PERIOD
                || !lockTime.matches("[1-4]")) {
            return Reply.status(201, "数据错误");
        }
        long now = System.currentTimeMillis();
        for (Invitation i : appoint.getInvitations(userId)) {
            long created = AppointState.parse(i.mCreateTime, AppointState.INVITE_TIME_FORMAT);
            long period = Long.parseLong(i.mPeriod.substring(1));
            if (i.mPhone.equals(phone) && created + period * 60 * 1000 > now) {
                return Reply.status(231, "该访客已有未过期的邀约");
            }
        }
        String createTime = new SimpleDateFormat(AppointState.INVITE_TIME_FORMAT, Locale.CHINA).format(new Date(now));
        Invitation i = appoint.invite(userId, name, phone, minutes, lockTime, createTime);
        return Reply.ok(new Gson().toJsonTree(i).getAsJsonObject());
    }

    /** 访客二维码：内容为二维码地址的 PNG */
    /** getPic 下的访客二维码 (由 MessageCalls 的 getPic 转来) */
    static Reply qrCode(Request req, PlatformState state) {
        String url = req.str("url");
        if (!url.startsWith(AppointState.QR_PREFIX) || !state.getAppoint().isQrCode(url)) {
            return Reply.status(404, "图片不存在: " + url);
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            BufferedImage image = new BufferedImage(QR_SIZE, QR_SIZE, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < QR_SIZE; x++) {
                for (int y = 0; y < QR_SIZE; y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return Reply.raw("image/png", out.toByteArray());
        } catch (WriterException | IOException e) {
            return Reply.status(500, "二维码生成失败");
        }
    }

    /** Params 为数组的信封 */
    private static Reply envelope(int status, String description, JsonElement params) {
        JsonObject env = new JsonObject();
        env.addProperty("Status", status);
        env.addProperty("Description", description);
        env.add("Params", params);
        return Reply.raw("application/json;charset=UTF-8", env.toString().getBytes(StandardCharsets.UTF_8));
    }
}
