/*
 * Tests binding the app to a platform server: typing host and port, scanning a QR code from a
 * camera frame, the address checks made before any request, the platform info screen, and a failed
 * rebind. Every test reaches the bind screen through the welcome screen and talks to one
 * PlatformServer kept for the whole class. setUp records the server's port as text and empties the
 * saved platform name, so a bind is seen to succeed when that name turns into the server's.
 * assertBound then waits for the success screen and its label, and checks the saved host, port and
 * the https address built from them.
 */
package zhy.petrel.hikvision.com.lib_login;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import platform.PlatformServer;
import support.CameraFrames;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.ConstantsUrl;
import zhy.petrel.hikvision.com.lib_login.platform.BindPlatformActivity;
import zhy.petrel.hikvision.com.lib_login.platform.BindSuccessActivity;
import zhy.petrel.hikvision.com.lib_login.platform.PlatformInfoActivity;
import zhy.petrel.hikvision.com.lib_login.platform.WelcomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static support.Screens.click;
import static support.Screens.lastToast;
import static support.Screens.nextStarted;
import static support.Screens.open;
import static support.Screens.openNext;
import static support.Screens.text;
import static support.Screens.type;
import static support.TestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class PlatformBindTest {

    private static PlatformServer sServer;
    /**
     * Kept as text because it is typed into the port field and compared with the saved port, which
     * is also text.
     */
    private String mPort;

    @BeforeClass
    public static void startServer() {
        sServer = PlatformServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUp() {
        mPort = String.valueOf(sServer.getPort());
        // An empty name means not bound; assertBound waits for it to change, and the refusal tests
        // check it is still empty.
        Config.getIns().setPlatformName("");
    }

    /**
     * Goes through the welcome screen's bind button instead of opening the bind screen directly,
     * so openNext also checks that navigation.
     */
    private BindPlatformActivity openBindPage() {
        WelcomeActivity welcome = open(WelcomeActivity.class);
        click(welcome, R.id.login_now_bind_button);
        return openNext(BindPlatformActivity.class);
    }

    private void assertBound(String host) {
        // The saved name is the sign that the bind finished, so the success screen is expected
        // only after it.
        waitFor(() -> "示例社区平台".equals(Config.getIns().getPlatformName()));
        BindSuccessActivity success = openNext(BindSuccessActivity.class);
        waitFor(() -> "示例社区平台".equals(text(success, R.id.login_platform_name)));
        assertEquals(host, Config.getIns().getServerAddress());
        assertEquals(mPort, Config.getIns().getServerPort());
        assertEquals("https://" + host + ":" + mPort, Config.getIns().getServerAdd());
    }

    @Test
    public void bindByTypingHostAndPort() {
        BindPlatformActivity bind = openBindPage();
        type(bind, R.id.login_server_host_edit, "127.0.0.1");
        type(bind, R.id.login_server_port_edit, mPort);
        click(bind, R.id.login_address_confirm_button);
        assertBound("127.0.0.1");
    }

    @Test
    public void typedAddressIsCheckedBeforeAnyRequest() {
        BindPlatformActivity bind = openBindPage();
        // Each case holds host, port and the expected toast. 70000 is above 65535, and 99999999999
        // is larger than Integer.MAX_VALUE, so that port is too long even to parse as an int, yet
        // it must still get the format error.
        String[][] cases = {
                {"", mPort, bind.getString(R.string.server_address_empty)},
                {"300.1.1.1", mPort, bind.getString(R.string.server_address_format_error)},
                {"127.0.0.1", "", bind.getString(R.string.server_port_empty)},
                {"127.0.0.1", "70000", bind.getString(R.string.server_port_format_error)},
                {"127.0.0.1", "99999999999", bind.getString(R.string.server_port_format_error)},
        };
        for (String[] c : cases) {
            type(bind, R.id.login_server_host_edit, c[0]);
            type(bind, R.id.login_server_port_edit, c[1]);
            click(bind, R.id.login_address_confirm_button);
            // The case array is the assertion message, so a failure names the inputs that caused
            // it.
            assertEquals(Arrays.toString(c), c[2], lastToast());
        }
        // No screen was started and no name was saved, so none of the inputs led to a bind.
        assertNull(nextStarted());
        assertEquals("", Config.getIns().getPlatformName());
    }

    private void scan(BindPlatformActivity bind, String content) throws Exception {
        // 宿主的角色: 预览界面就绪, 相机送来一帧
        Camera camera = CameraFrames.open(bind, R.id.login_scan_surface_view);
        assertNotNull(camera);
        CameraFrames.show(camera, content, BarcodeFormat.QR_CODE);
    }

    @Test
    public void bindByScanningQrCode() throws Exception {
        BindPlatformActivity bind = openBindPage();
        // The scanned text has the form host:port.
        scan(bind, "127.0.0.1:" + mPort);
        assertBound("127.0.0.1");
    }

    @Test
    public void scannedCodeWithoutPortIsRefused() throws Exception {
        BindPlatformActivity bind = openBindPage();
        // Text without a port is refused as an unreadable scan result.
        scan(bind, "127.0.0.1");
        waitFor(() -> bind.getString(R.string.login_scan_code_result_error).equals(lastToast()));
        // A port that is not a number passes the first check and then gets the same format toast
        // as a typed port.
        scan(bind, "127.0.0.1:https");
        waitFor(() -> bind.getString(R.string.server_port_format_error).equals(lastToast()));
        assertEquals("", Config.getIns().getPlatformName());
    }

    @Test
    public void platformInfoShowsNameAddressAndQrCode() {
        Config.getIns().setPlatformName("示例社区平台");
        Config.getIns().setServerAddress("127.0.0.1");
        Config.getIns().setServerPort(mPort);
        PlatformInfoActivity info = open(PlatformInfoActivity.class);
        assertEquals("示例社区平台", text(info, R.id.platform_name_text));
        assertEquals(info.getString(R.string.login_ip_and_port) + " 127.0.0.1:" + mPort, text(info, R.id.ip_and_port_text));
        Bitmap qr = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.qr_codes_image)).getDrawable()).getBitmap();
        // getDimension returns pixels as a float; the value is cut to an int before it is compared
        // with the bitmap width.
        assertEquals((int) info.getResources().getDimension(R.dimen.qr_code_width_250dp), qr.getWidth());
        click(info, R.id.modify_button);
        openNext(BindPlatformActivity.class);
    }

    @Test
    public void failedRebindClearsTheAddress() {
        BindPlatformActivity bind = openBindPage();
        // With no name on the server the bind fails. The finally block puts the name back because
        // the server is shared with the other tests in the class.
        sServer.getState().setPlatformName("");
        try {
            type(bind, R.id.login_server_host_edit, "127.0.0.1");
            type(bind, R.id.login_server_port_edit, mPort);
            click(bind, R.id.login_address_confirm_button);
            waitFor(() -> "平台绑定失败".equals(lastToast()));
        } finally {
            sServer.getState().setPlatformName("示例社区平台");
        }
        // A failed bind leaves neither the saved address nor the common URL set.
        assertEquals("", Config.getIns().getServerAdd());
        assertEquals("", ConstantsUrl.URL.getCommon_url());
    }
}
