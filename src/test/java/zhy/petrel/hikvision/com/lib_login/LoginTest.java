/*
 * Drives the login module's screens under Robolectric against one PlatformServer shared by the
 * whole class: auto-login from saved credentials on the splash screen, the login form, the captcha
 * that follows repeated wrong passwords, the weak or expired password notice, and the input checks
 * made before any request. Before each test, setUp points the app at the server, resets the
 * platform name, auto-login flag and login phone in the shared Config, and calls watchRoutes.
 * Outcomes are read from Config, from the server's PlatformState failure counts and captcha text,
 * from Robolectric's shown dialogs and from the last toast. Asynchronous steps are awaited with
 * waitFor rather than asserted at once.
 */
package zhy.petrel.hikvision.com.lib_login;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.hikvision.ivms_zhy.MainActivity;

import platform.PlatformServer;
import platform.PlatformState;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.PasswordLevelUtil;
import zhy.petrel.hikvision.com.lib_login.login.LoginActivity;
import zhy.petrel.hikvision.com.lib_login.login.verifycode.VerifyCodeView;
import zhy.petrel.hikvision.com.lib_login.setting.PasswordSettingActivity;
import zhy.petrel.hikvision.com.lib_login.splash.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.Screens.click;
import static support.Screens.lastToast;
import static support.Screens.started;
import static support.Screens.nextStarted;
import static support.Screens.open;
import static support.Screens.openNext;
import static support.Screens.type;
import static support.Screens.watchRoutes;
import static support.TestSupport.pointAppAt;
import static support.TestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Created once before the class and stopped after it, so server-side state such as
     * failed-login counts is shared by every test here; where a count matters it is compared with
     * a value read first.
     */
    private static PlatformServer sServer;

    @BeforeClass
    public static void startServer() {
        // Port 0 is passed, and the app reaches the server through pointAppAt rather than through
        // a fixed number.
        sServer = PlatformServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUp() {
        // Runs before each test so that values one test writes into the shared Config instance,
        // such as auto-login turned on or a saved phone, do not reach the next test.
        pointAppAt(sServer);
        Config config = Config.getIns();
        config.setPlatformName("示例社区平台");
        config.setAutoLogin(false);
        config.setLoginPhone("");
        watchRoutes();
    }

    /**
     * Used as a waitFor condition, so it only reads whether the main screen was started and
     * changes nothing.
     */
    private static boolean homeRequested() {
        return started(MainActivity.class);
    }

    @Test
    public void splashLogsInWithSavedCredentials() {
        Config.getIns().setUserPhone("13800000001");
        // The stored password is saved as an MD5 hash, the same form loginWithPhoneAndPassword
        // finds stored after a typed login.
        Config.getIns().setPassword(PlatformState.md5("Abc12345"));
        Config.getIns().setPasswordLevel(PasswordLevelUtil.LEVEL_HIGH);
        Config.getIns().setAutoLogin(true);
        open(SplashActivity.class);
        waitFor(LoginTest::homeRequested);
        // Auto-login stays on after a successful splash login, whereas a rejected saved password
        // clears it in the next test.
        assertTrue(Config.getIns().isAutoLogin());
    }

    @Test
    public void splashWithWrongSavedPasswordGoesToLogin() {
        Config.getIns().setUserPhone("13800000001");
        Config.getIns().setPassword(PlatformState.md5("wrong-pass"));
        Config.getIns().setAutoLogin(true);
        open(SplashActivity.class);
        // The cleared auto-login flag is the sign that the saved password was rejected; only after
        // it does the test expect the login screen to be started.
        waitFor(() -> !Config.getIns().isAutoLogin());
        openNext(LoginActivity.class);
    }

    /**
     * Opens a fresh login screen, types phone and password and taps sign-in, then returns without
     * waiting, so each caller waits for the outcome it expects.
     */
    private LoginActivity login(String phone, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.phone_num_edit, phone);
        type(login, R.id.password_edit, password);
        click(login, R.id.sign_in_button);
        return login;
    }

    @Test
    public void loginWithPhoneAndPassword() {
        login("13800000001", "Abc12345");
        waitFor(LoginTest::homeRequested);
        Config config = Config.getIns();
        assertEquals("1001", config.getUserID());
        assertEquals("张伟", config.getName());
        // The typed password is stored as its MD5 hash, not as plain text.
        assertEquals(PlatformState.md5("Abc12345"), config.getPassword());
        assertTrue(config.isAutoLogin());
        assertEquals("浙A12345", config.getCardnums());
    }

    @Test
    public void openingLoginTurnsAutoLoginOffSoTheTypedPasswordIsHashed() {
        // 换绑手机后回到登录页时 auto_login 仍为 true
        Config.getIns().setAutoLogin(true);
        // Passes only if signing in with the plain typed password reaches the home screen even
        // though auto-login was on beforehand.
        login("13800000001", "Abc12345");
        waitFor(LoginTest::homeRequested);
    }

    @Test
    public void wrongPasswordsThenCaptcha() {
        LoginActivity screen = login("13800000001", "Wrong1234");
        // Three wrong attempts: the first tap is the one inside login, and rounds 2 and 3 tap
        // again. Each round waits until the server has counted exactly i failures and the
        // password-error toast is shown, so one round cannot overlap the next.
        for (int i = 1; i <= 3; i++) {
            if (i > 1) {
                click(screen, R.id.sign_in_button);
            }
            // Copied into a local variable because a lambda can only capture effectively final
            // variables, and i changes.
            int failures = i;
            waitFor(() -> sServer.getState().getFailedLogins("13800000001") == failures
                    && screen.getString(R.string.login_password_error).equals(lastToast()));
        }
        // 平台第三次要求验证码: 验证码一栏出现, 图中是平台给的文字
        waitFor(() -> screen.findViewById(R.id.verify_code_view) != null
                && sServer.getState().getLastCaptchaText().equals(
                ((VerifyCodeView) screen.findViewById(R.id.verify_code_view)).getVerifyCode()));
        // Kept so the test can tell later that a wrong captcha made the screen show a new one.
        String firstCaptcha = sServer.getState().getLastCaptchaText();

        type(screen, R.id.password_edit, "Abc12345");
        // A two-character code is refused on the spot: the field error is asserted right after the
        // click, with no waiting.
        type(screen, R.id.verify_code_edit, "ab");
        click(screen, R.id.sign_in_button);
        assertEquals(screen.getString(R.string.login_error_invalid_verify_code),
                ((TextView) screen.findViewById(R.id.verify_code_edit)).getError().toString());

        // A guess that always differs from the real captcha: if the captcha happens to be zzzz,
        // yyyy is typed instead.
        type(screen, R.id.verify_code_edit, "zzzz".equals(firstCaptcha) ? "yyyy" : "zzzz");
        click(screen, R.id.sign_in_button);
        // The screen shows a new code after a rejected guess; waiting for that change puts the
        // toast check after the server has answered.
        waitFor(() -> !firstCaptcha.equals(((VerifyCodeView) screen.findViewById(R.id.verify_code_view)).getVerifyCode()));
        assertEquals(screen.getString(R.string.verify_code_error), lastToast());

        // The server's newest captcha is the one now on screen, so typing it with the correct
        // password must reach the home screen.
        type(screen, R.id.verify_code_edit, sServer.getState().getLastCaptchaText());
        click(screen, R.id.sign_in_button);
        waitFor(LoginTest::homeRequested);
    }

    /** 密码过弱/过期的提示框 */
    private static Dialog noticeDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The first showing dialog whose window contains tv_content is taken as the notice,
            // and null is returned if there is none; any other dialogs are skipped.
            if (dialog.isShowing() && dialog.getWindow().findViewById(R.id.tv_content) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Logs in, waits for the notice, checks its message text, presses confirm, and then expects
     * PasswordSettingActivity to be started with the extras checked below, the phone passed
     * unchanged.
     */
    private void assertPasswordDialogLeadsToReset(String phone, String password, int message) {
        LoginActivity login = login(phone, password);
        waitFor(() -> noticeDialog() != null);
        Dialog dialog = noticeDialog();
        assertEquals(login.getString(message),
                ((TextView) dialog.getWindow().findViewById(R.id.tv_content)).getText().toString());
        dialog.getWindow().findViewById(R.id.confirm_button).performClick();
        Intent intent = nextStarted();
        assertEquals(PasswordSettingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(102, intent.getIntExtra("intent_register_or_find_password", 0));
        assertEquals(phone, intent.getStringExtra("intent_user_phone"));
    }

    @Test
    public void weakOrExpiredPasswordLeadsToReset() {
        assertPasswordDialogLeadsToReset("13800000002", "abc12345", R.string.login_pswd_level_low);
        // Empties Robolectric's record of shown dialogs so the second call cannot pick up the
        // first account's dialog.
        ShadowDialog.reset();
        assertPasswordDialogLeadsToReset("13800000003", "Abc12345", R.string.login_pswd_overtime);
    }

    @Test
    public void badInputIsRefusedBeforeAnyRequest() {
        LoginActivity login = open(LoginActivity.class);
        // Each row holds phone, password, the field that should carry the error, and the expected
        // error text.
        String[][] cases = {
                {"", "Abc12345", "phone", login.getString(R.string.login_phone_num_empty)},
                {"12345", "Abc12345", "phone", login.getString(R.string.login_invalid_phone_num)},
                {"13800000001", "", "password", login.getString(R.string.login_password_empty)},
                {"13800000001", "Ab1", "password", login.getString(R.string.login_error_invalid_password)},
        };
        // Baseline count: a wrong password that reached the server would raise it, so equality at
        // the end shows none of the password cases sent a request.
        int before = sServer.getState().getFailedLogins("13800000001");
        for (String[] c : cases) {
            type(login, R.id.phone_num_edit, c[0]);
            type(login, R.id.password_edit, c[1]);
            click(login, R.id.sign_in_button);
            int id = "phone".equals(c[2]) ? R.id.phone_num_edit : R.id.password_edit;
            // String.valueOf turns a missing error into the text null, so a case with no error
            // fails with a readable message instead of a NullPointerException.
            assertEquals(c[3], String.valueOf(((TextView) login.findViewById(id)).getError()));
        }
        assertEquals(before, sServer.getState().getFailedLogins("13800000001"));
        // Nothing else happened either: no home screen was started and no password notice is
        // showing.
        assertFalse(homeRequested());
        assertNull(noticeDialog());
    }
}
