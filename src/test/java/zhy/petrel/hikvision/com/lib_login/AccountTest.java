/*
 * Runs the login module's account flows against a PlatformServer started once for the whole class:
 * registration, password recovery, phone change, and a phone check before a password change. Each
 * test points the app at that server and watches routes. It then moves screen to screen by opening
 * each started intent with the support.Screens helpers, polling with waitFor. SMS codes are read
 * back from the server state, as if the phone had received them. Server state lasts for the whole
 * class, so a test that changes a known user's password sets it back afterwards.
 */
package zhy.petrel.hikvision.com.lib_login;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.hikvision.ivms_zhy.MainActivity;

import platform.PlatformServer;
import platform.PlatformState;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_login.login.LoginActivity;
import zhy.petrel.hikvision.com.lib_login.mine.MineVerifyActivity;
import zhy.petrel.hikvision.com.lib_login.platform.RegisterSuccessActivity;
import zhy.petrel.hikvision.com.lib_login.setting.PasswordSettingActivity;
import zhy.petrel.hikvision.com.lib_login.verify.PhoneVerifyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static support.Screens.click;
import static support.Screens.lastToast;
import static support.Screens.started;
import static support.Screens.nextStarted;
import static support.Screens.open;
import static support.Screens.openNext;
import static support.Screens.text;
import static support.Screens.type;
import static support.Screens.watchRoutes;
import static support.TestSupport.pointAppAt;
import static support.TestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Shared by every test, so data one test writes is visible to the tests that run after it.
     */
    private static PlatformServer sServer;

    @BeforeClass
    public static void startServer() {
        // Started once before any test and stopped after the last one.
        sServer = PlatformServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUp() {
        // Repeated before each test so the app talks to the shared server.
        pointAppAt(sServer);
        watchRoutes();
    }

    private static PlatformState state() {
        return sServer.getState();
    }

    /** 取短信验证码, 像手机收到短信一样从平台读出, 填入后下一步 */
    private void verifyBySms(Activity screen, String phone) {
        // Requests a code and waits until the server holds one for this phone. It then types that
        // code and moves on; the caller picks up the screen that starts next.
        click(screen, R.id.get_code_button);
        waitFor(() -> state().getSmsCode(phone) != null);
        type(screen, R.id.verify_code_edit, state().getSmsCode(phone));
        click(screen, R.id.next_step_button);
    }

    private static void setPassword(PasswordSettingActivity screen, String password) {
        // The hint text fills in once the screen knows the password rule, so typing waits for it.
        waitFor(() -> text(screen, R.id.set_password_hint_text).length() > 0);
        type(screen, R.id.password_edit, password);
        type(screen, R.id.confirm_password_edit, password);
        click(screen, R.id.next_step_button);
    }

    private Intent waitForStarted() {
        // A one-element array lets the lambda keep the intent it polled, because a local variable
        // captured by a lambda cannot be reassigned.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    @Test
    public void registerWithSmsCode() {
        // Mode 101 selects registration here, and 102 selects password recovery in
        // forgottenPasswordIsReset.
        Intent intent = new Intent().putExtra("intent_register_or_find_password", 101);
        PhoneVerifyActivity verify = open(PhoneVerifyActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), PhoneVerifyActivity.class));
        type(verify, R.id.phone_edit, "13800000011");
        verifyBySms(verify, "13800000011");
        Intent next = waitForStarted();
        PasswordSettingActivity setting = open(PasswordSettingActivity.class, next);
        // The setting screen shows the address and name the platform holds for this phone.
        assertEquals("2栋1单元201", text(setting, R.id.first_hint_text));
        assertEquals("赵敏", text(setting, R.id.second_hint_text));

        // 平台要求中级密码: 纯数字字母的低级密码被拒
        setPassword(setting, "abc12345");
        // A password of only lowercase letters and digits fails the medium rule. The hint shows
        // that rule, the field shows an error, and no user is created.
        assertEquals(setting.getString(R.string.change_password_info_mid), text(setting, R.id.set_password_hint_text));
        assertEquals(setting.getString(R.string.login_mew_password_not_valid),
                String.valueOf(((TextView) setting.findViewById(R.id.password_edit)).getError()));
        assertNull(state().findUser("13800000011"));

        // Mixed case plus digits passes. The user is created and its id is stored in Config;
        // leaving the success screen opens MainActivity.
        setPassword(setting, "Xyz67890");
        Intent success = waitForStarted();
        assertEquals(RegisterSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertNotNull(state().findUser("13800000011"));
        assertEquals(state().findUser("13800000011").getUserId(), Config.getIns().getUserID());
        RegisterSuccessActivity done = open(RegisterSuccessActivity.class, success);
        click(done, R.id.register_success_button);
        waitFor(() -> started(MainActivity.class));
    }

    @Test
    public void smsCodeErrorsAreShown() {
        PhoneVerifyActivity verify = open(PhoneVerifyActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), PhoneVerifyActivity.class)
                .putExtra("intent_register_or_find_password", 101));
        type(verify, R.id.phone_edit, "13800000001");
        click(verify, R.id.get_code_button);
        waitFor(() -> verify.getString(R.string.login_this_phone_is_register).equals(lastToast()));
        type(verify, R.id.phone_edit, "13900000000");
        click(verify, R.id.get_code_button);
        waitFor(() -> verify.getString(R.string.login_phone_not_check_in).equals(lastToast()));

        type(verify, R.id.phone_edit, "13800000012");
        click(verify, R.id.get_code_button);
        waitFor(() -> state().getSmsCode("13800000012") != null);
        String code = state().getSmsCode("13800000012");
        // Picks a code that cannot match the one sent: 1111 when the real code is 0000, otherwise
        // 0000.
        type(verify, R.id.verify_code_edit, "0000".equals(code) ? "1111" : "0000");
        click(verify, R.id.next_step_button);
        waitFor(() -> verify.getString(R.string.login_phone_sms_code_is_error).equals(lastToast()));
        // A wrong code must start no screen.
        assertNull(nextStarted());
    }

    @Test
    public void forgottenPasswordIsReset() {
        // Gives the user a known password and turns auto-login on, so the reset can be checked
        // against both.
        state().setPassword("13800000001", "Abc12345");
        Config.getIns().setAutoLogin(true);
        PhoneVerifyActivity verify = open(PhoneVerifyActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), PhoneVerifyActivity.class)
                .putExtra("intent_register_or_find_password", 102));
        type(verify, R.id.phone_edit, "13800000001");
        verifyBySms(verify, "13800000001");
        PasswordSettingActivity setting = open(PasswordSettingActivity.class, waitForStarted());
        // In recovery mode the button reads commit.
        assertEquals(setting.getString(R.string.login_commit), text(setting, R.id.next_step_button));
        setPassword(setting, "Xyz67890");
        Intent login = waitForStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // After the reset the app goes to login with auto-login off, and the server holds the MD5
        // of the new password.
        assertFalse(Config.getIns().isAutoLogin());
        assertEquals(PlatformState.md5("Xyz67890"), state().findUser("13800000001").getPassword());
        // Restores the old password, because the server is shared with the tests that follow.
        state().setPassword("13800000001", "Abc12345");
    }

    private MineVerifyActivity openVerifyRoute(int mode) {
        // Opens the verify screen through the router with a mode. 103 starts a phone change, and
        // 105 checks the phone before a password change.
        ARouter.getInstance().build("/login/verify").withInt("intent_user_change_phone_one", mode).navigation();
        return open(MineVerifyActivity.class, waitForStarted());
    }

    @Test
    public void changePhoneAfterVerifyingTheOldOne() {
        // Acts as the user owning this phone by setting its id and phone in Config.
        String userId = state().findUser("13800000003").getUserId();
        Config.getIns().setUserID(userId);
        Config.getIns().setUserPhone("13800000003");
        MineVerifyActivity old = openVerifyRoute(103);
        // The old phone is filled in from Config.
        assertEquals("13800000003", text(old, R.id.phone_edit));
        assertEquals("验证原手机号", text(old, R.id.first_hint_text));
        verifyBySms(old, "13800000003");
        MineVerifyActivity fresh = open(MineVerifyActivity.class, waitForStarted());
        assertEquals("验证新手机号", text(fresh, R.id.first_hint_text));
        type(fresh, R.id.phone_edit, "13800000099");
        verifyBySms(fresh, "13800000099");
        // Once the new phone is verified the app goes to login, and both Config and the server
        // hold the new number.
        Intent login = waitForStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("13800000099", Config.getIns().getUserPhone());
        assertEquals("13800000099", state().findUserById(userId).getPhone());
    }

    @Test
    public void verifyPhoneBeforePasswordChange() {
        Config.getIns().setUserPhone("13800000001");
        MineVerifyActivity verify = openVerifyRoute(105);
        verifyBySms(verify, "13800000001");
        Intent next = waitForStarted();
        // The password screen opens in recovery mode 102, with the verified phone passed along.
        assertEquals(PasswordSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(102, next.getIntExtra("intent_register_or_find_password", 0));
        assertEquals("13800000001", next.getStringExtra("intent_user_phone"));
    }
}
