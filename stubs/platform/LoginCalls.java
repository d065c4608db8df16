// Stand-in for the community platform (msp) server; not the vendor's code.
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import platform.PlatformServer.Reply;
import platform.PlatformServer.Request;
import platform.PlatformState.SubSystem;
import platform.PlatformState.User;

/**
 * 登录相关接口：图形验证码、登录、注册、设置/重置密码、短信验证码、换绑手机。
 * 短信类型：1 注册，2 找回密码，0 其他（校验当前手机或新手机，不限是否注册）；校验时 3 为改密前验证。
 */
final class LoginCalls {
    private LoginCalls() {
    }

    static void register(PlatformServer server) {
        server.on("fetchCaptcha", LoginCalls::fetchCaptcha);
        server.on("loginForC", LoginCalls::login);
        server.on("installPasswordAndLogin", LoginCalls::installPasswordAndLogin);
        server.on("updatePwdAndLoginForC", LoginCalls::updatePwdAndLogin);
        server.on("installPassword", LoginCalls::installPassword);
        server.on("sendSmsCode", LoginCalls::sendSmsCode);
        server.on("checkSmsCode", LoginCalls::checkSmsCode);
        server.on("changePhone", LoginCalls::changePhone);
    }

    private static Reply fetchCaptcha(Request req, PlatformState state) {
        String[] c = state.issueCaptcha();
        JsonObject p = new JsonObject();
        p.addProperty("captcha", c[0]);
        p.addProperty("captchaKey", c[1]);
        return Reply.ok(p);
    }

    private static Reply login(Request req, PlatformState state) {
        String phone = req.str("phone");
        User u = state.findUser(phone);
        if (u == null) {
            return Reply.status(212, "用户未注册");
        }
        // 连续输错达到次数后须带图形验证码
        if (state.isCaptchaRequired(phone) && !state.takeCaptcha(req.get("captchaKey"), req.get("captcha"))) {
            return Reply.status(211, "验证码错误");
        }
        if (!req.str("password").equalsIgnoreCase(u.mPassword)) {
            int n = state.addFailure(phone);
            JsonObject p = new JsonObject();
            if (n >= state.getCaptchaAfterFailures()) {
                String[] c = state.issueCaptcha();
                p.addProperty("captcha", c[0]);
                p.addProperty("captchaKey", c[1]);
            } else {
                p.addProperty("captcha", "");
            }
            return Reply.status(208, "密码错误", p);
        }
        state.resetFailures(phone);
        if (u.mPasswordExpired) {
            return Reply.status(204, "密码已过期，请修改密码", userIdParams(u));
        }
        if (u.mWeakPassword || belowPlatformLevel(req, state)) {
            return Reply.status(203, "密码强度过低，请修改密码", userIdParams(u));
        }
        return Reply.ok(loginParams(u, state, req));
    }

    /** 注册：手机号须先通过 checkSmsCode type=1 */
    private static Reply installPasswordAndLogin(Request req, PlatformState state) {
        String phone = req.str("phone");
        if (state.findUser(phone) != null) {
            return Reply.status(207, "该手机号已注册");
        }
        if (!state.isRegisterVerified(phone)) {
            return Reply.status(213, "手机号未通过短信验证");
        }
        String password = req.str("password");
        if (password.isEmpty()) {
            return Reply.status(400, "密码为空");
        }
        User u = state.register(phone, password);
        if (u == null) {
            return Reply.status(213, "该手机号不是本小区住户");
        }
        return Reply.ok(loginParams(u, state, req));
    }

    private static Reply updatePwdAndLogin(Request req, PlatformState state) {
        String phone = req.str("phone");
        User u = state.findUser(phone);
        if (u == null) {
            return Reply.status(212, "用户未注册");
        }
        if (!req.str("oldPassword").equalsIgnoreCase(u.mPassword)) {
            JsonObject p = new JsonObject();
            p.addProperty("captcha", "");
            return Reply.status(208, "原密码错误", p);
        }
        String password = req.str("newPassword");
        if (password.isEmpty()) {
            return Reply.status(400, "新密码为空");
        }
        if (belowPlatformLevel(req, state)) {
            return Reply.status(203, "密码强度过低", userIdParams(u));
        }
        setPassword(u, password, state);
        return Reply.ok(loginParams(u, state, req));
    }

    /** 重置密码（找回密码、弱密码/过期后修改） */
    private static Reply installPassword(Request req, PlatformState state) {
        User u = state.findUser(req.str("phone"));
        if (u == null) {
            return Reply.status(212, "用户未注册");
        }
        String password = req.str("password");
        if (password.isEmpty()) {
            return Reply.status(400, "密码为空");
        }
        if (belowPlatformLevel(req, state)) {
            return Reply.status(203, "密码强度不符合平台要求");
        }
        setPassword(u, password, state);
        return Reply.ok();
    }

    private static Reply sendSmsCode(Request req, PlatformState state) {
        String phone = req.str("phone");
        if (phone.isEmpty()) {
            return Reply.status(400, "手机号为空");
        }
        int type = req.intValue("type", 0);
        boolean registered = state.findUser(phone) != null;
        if (type == 1) {
            if (registered) {
                return Reply.status(207, "该手机号已注册");
            }
            if (state.findResident(phone) == null) {
                return Reply.status(208, "该手机号未在平台登记");
            }
        } else if (type == 2 && !registered) {
            return Reply.status(209, "该手机号未注册");
        }
        // type 0：换绑时发给新手机，故不要求已注册
        state.issueSmsCode(phone);
        return Reply.ok();
    }

    private static Reply checkSmsCode(Request req, PlatformState state) {
        String phone = req.str("phone");
        int type = req.intValue("type", 0);
        if (type == 1 && state.findUser(phone) != null) {
            return Reply.status(207, "该手机号已注册");
        }
        if (!state.takeSmsCode(phone, req.str("smsCode"))) {
            return Reply.status(208, "短信验证码错误");
        }
        if (type != 1) {
            return Reply.ok();
        }
        User r = state.findResident(phone);
        if (r == null) {
            return Reply.status(209, "该手机号未在平台登记");
        }
        state.markRegisterVerified(phone);
        JsonObject ezviz = new JsonObject();
        ezviz.add("result", new JsonObject());
        JsonObject p = new JsonObject();
        p.addProperty("name", r.mName);
        p.addProperty("roomAddress", r.mRoomAddress);
        p.add("ezvizMsg", ezviz);
        return Reply.ok(p);
    }

    private static Reply changePhone(Request req, PlatformState state) {
        User u = state.findUserById(req.str("userId"));
        if (u == null) {
            return Reply.status(212, "用户不存在");
        }
        String phone = req.str("phone");
        if (phone.isEmpty()) {
            return Reply.status(400, "手机号为空");
        }
        if (state.findUser(phone) != null) {
            return Reply.status(207, "该手机号已绑定");
        }
        if (!state.takeSmsCode(phone, req.str("smsCode"))) {
            return Reply.status(208, "短信验证码错误");
        }
        state.resetFailures(u.mPhone);
        u.mPhone = phone;
        return Reply.ok();
    }

    // ---- 辅助 ----

    /** App 自算的密码等级低于平台要求（平台等级在 -1..2 之内时才比较） */
    private static boolean belowPlatformLevel(Request req, PlatformState state) {
        int min = state.getPlatformPasswordLevel();
        int level = req.intValue("passwordLevel", Integer.MAX_VALUE);
        return min >= -1 && min <= 2 && level < min;
    }

    private static void setPassword(User u, String passwordMd5, PlatformState state) {
        u.mPassword = passwordMd5.toLowerCase();
        u.mWeakPassword = false;
        u.mPasswordExpired = false;
        state.resetFailures(u.mPhone);
    }

    private static JsonObject userIdParams(User u) {
        JsonObject p = new JsonObject();
        try {
            p.addProperty("userId", Long.parseLong(u.mUserId));
        } catch (NumberFormatException e) {
            p.addProperty("userId", u.mUserId);
        }
        return p;
    }

    /** 登录成功的 Params，并开一个新会话 */
    private static JsonObject loginParams(User u, PlatformState state, Request req) {
        JsonObject p = new JsonObject();
        p.addProperty("userId", u.mUserId);
        p.addProperty("phone", u.mPhone);
        p.addProperty("name", u.mName);
        p.addProperty("photoUrl", u.mPhotoUrl);
        p.addProperty("birthday", u.mBirthday);
        p.addProperty("roomAddress", u.mRoomAddress);
        p.addProperty("identityId", u.mIdentityId);
        p.addProperty("identity", u.mIdentity);
        p.addProperty("sex", u.mSex);
        p.addProperty("qrCodeType", u.mQrCodeType);
        p.addProperty("sessionId", state.newSession(u, req.str("mac"), req.str("loginAddr")));
        JsonArray versions = new JsonArray();
        if (u.mVersion != null) {
            for (SubSystem s : u.mVersion) {
                JsonObject v = new JsonObject();
                v.addProperty("subSystemCode", s.mSubSystemCode);
                v.addProperty("subSystemVersion", s.mSubSystemVersion);
                versions.add(v);
            }
        }
        p.add("version", versions);
        JsonArray cards = new JsonArray();
        if (u.mCardNum != null) {
            for (String c : u.mCardNum) {
                cards.add(c);
            }
        }
        p.add("cardNum", cards);
        p.addProperty("result", true);
        return p;
    }
}
