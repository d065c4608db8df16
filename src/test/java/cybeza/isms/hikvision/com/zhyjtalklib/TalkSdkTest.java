/*
 * Exercises the TALKSDK singleton against a local stub platform and the static test doubles
 * HCNetSDK, EzvizCloud and EZOpenSDK. Before each test, setUp resets those doubles and points both
 * the app and the Ezviz server address at loopback. Each test then calls initFromPlatform, which
 * fetches the Ezviz appKey and token from the platform and initialises TALKSDK with them in that
 * order. Only after this do calls such as call status, call info, hang-up, live view, defence
 * areas, device info, device adding and scene mode work. Several tests also idle for a while
 * afterwards to check that callbacks fire once and on the main thread.
 */
package cybeza.isms.hikvision.com.zhyjtalklib;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSON;
import com.hikvision.netsdk.HCNetSDK;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EzvizCloud;
import com.videogo.openapi.bean.EZDeviceInfo;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cybeza.isms.hikvision.com.zhyjtalklib.bean.CallInfoMesssage;
import cybeza.isms.hikvision.com.zhyjtalklib.bean.DefenceArea;
import platform.PlatformServer;
import zhy.petrel.hikvision.com.lib_common.asynchttp.NetCallBack;
import zhy.petrel.hikvision.com.lib_common.bean.EzvizAcount;
import zhy.petrel.hikvision.com.lib_common.bussiness.HttpBusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.pointAppAt;
import static support.TestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class TalkSdkTest {

    /**
     * Device serial the stubs know; "UNKNOWN99" serves as the serial they do not know.
     */
    private static final String SERIAL = "D00000001";

    /**
     * One stub platform server is started for the class and is shared by every test.
     */
    private static PlatformServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = PlatformServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUp() {
        // Set before the doubles are reset so the Ezviz side talks to loopback for this test.
        ZHYJConstants.EZVIZ_SERVER_ADDRESS = "127.0.0.1";
        EzvizCloud.reset();
        HCNetSDK.reset();
        EZOpenSDK.resetForTest();
        pointAppAt(sServer);
    }

    /** 平台下发萤石 appKey 与 token, 两个 SDK 据此初始化 */
    private void initFromPlatform() {
        // The callback may run after this method returns, so the reply is collected in a list and
        // polled.
        final List<JSONObject> replies = new ArrayList<>();
        HttpBusiness.getInstance().getEzvizToken(new NetCallBack() {
            @Override
            protected void onSuccess(JSONObject response) {
                replies.add(response);
            }

            @Override
            protected void onFailure(int statusCode, Throwable throwable) {
                // A failed token request fails the test at once instead of leaving the wait below
                // to spin.
                throw new AssertionError(throwable);
            }
        });
        waitFor(() -> !replies.isEmpty());
        JSONObject reply = replies.get(0);
        // The platform's status is a string field, so it is compared as "200", not as a number.
        assertEquals("200", reply.optString("Status"));
        // Params holds the account as a JSON string, which is parsed a second time into
        // EzvizAcount.
        EzvizAcount acount = JSON.parseObject(reply.optString("Params"), EzvizAcount.class);
        // The SDK is initialised with the appKey before the access token is set.
        TALKSDK.getInstance().initTALKSDK(acount.getAppKey());
        TALKSDK.getInstance().setEzAccessToken(acount.getToken().getAccessToken());
    }

    @Test
    public void ezvizTokenFromPlatformInitialisesBothSdks() {
        initFromPlatform();
        assertEquals("stub-ezviz-token-0001", TALKSDK.getInstance().getEzAccessToken());
        // 设备 SDK 已初始化: 设备登录后可读呼叫状态
        final int[] status = new int[1];
        TALKSDK.getInstance().getCallStatus(SERIAL, new CallStatusCallBack() {
            @Override
            public void onNoCallin() {
                status[0] = 1;
            }

            @Override
            public void onHoding() {
                status[0] = 2;
            }

            @Override
            public void onAnser() {
                status[0] = 3;
            }

            @Override
            public void onFailure() {
                status[0] = -1;
            }
        });
        // getCallStatus reports synchronously, so the value can be checked right after the call; 1
        // means onNoCallin, because nothing is ringing.
        assertEquals(1, status[0]);
    }

    @Test
    public void callInfoGivesTheRingingDoorStation() {
        initFromPlatform();
        // Makes the stub device ring on channel 2, the channel getCallInfo must report.
        HCNetSDK.ring(SERIAL, 2);
        final List<CallInfoMesssage> results = new ArrayList<>();
        final int[] failures = new int[1];
        final boolean[] offMain = new boolean[1];
        ParseMessageCallBack callBack = new ParseMessageCallBack() {
            @Override
            public void onSuccess(CallInfoMesssage callInfoMesssage) {
                results.add(callInfoMesssage);
            }

            @Override
            public void onFailure() {
                failures[0]++;
                // Records whether any failure report arrived off the main looper.
                offMain[0] |= Looper.myLooper() != Looper.getMainLooper();
            }
        };
        TALKSDK.getInstance().getCallInfo(SERIAL, callBack);
        waitFor(() -> !results.isEmpty());
        assertEquals(2, results.get(0).getChannelNo());
        assertEquals(SERIAL, results.get(0).getExtras().getDeviceSerial());

        // A serial unknown to the stub makes the device login fail, so only the failure callback
        // may run.
        TALKSDK.getInstance().getCallInfo("UNKNOWN99", callBack);
        waitFor(() -> failures[0] > 0);
        assertEquals(1, results.size());
        // 登录失败只在主线程报告一次
        idleFor(300);
        assertEquals(1, failures[0]);
        assertFalse(offMain[0]);
    }

    /** 等待后台任务把结果投递到主线程 */
    private static void idleFor(long millis) {
        // Wall-clock wait through waitFor, so work that background tasks post late still reaches
        // the main thread before the counts are checked; 300 ms in these tests.
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void hangingUpARingingCallReportsOnce() {
        initFromPlatform();
        HCNetSDK.ring(SERIAL, 0);
        final int[] successes = new int[1];
        TALKSDK.getInstance().hangUp(0, SERIAL, new TalkVoiceCallBack() {
            @Override
            public void onSuccess() {
                successes[0]++;
            }

            @Override
            public void onFailure(int errorCode) {
                throw new AssertionError(errorCode);
            }
        });
        // Waits until the device reports idle and the success callback has run, then idles further
        // to catch a second report.
        waitFor(() -> HCNetSDK.getCallStatus(SERIAL) == HCNetSDK.CALL_STATUS_IDLE && successes[0] > 0);
        idleFor(300);
        assertEquals(1, successes[0]);
    }

    @Test
    public void secondLiveViewReleasesTheFirstPlayer() {
        initFromPlatform();
        SurfaceView surface = new SurfaceView(RuntimeEnvironment.getApplication());
        Handler handler = new Handler(Looper.getMainLooper());
        // Starting live view twice on the same device both succeed; a single stop must then leave
        // nothing playing, so the second start has to release the first player.
        assertTrue(TALKSDK.getInstance().startRealPlay(0, SERIAL, 1, surface, handler));
        assertTrue(TALKSDK.getInstance().startRealPlay(0, SERIAL, 1, surface, handler));
        assertTrue(TALKSDK.getInstance().stopRealPlay());
        assertFalse(EzvizCloud.isLiveViewPlaying(SERIAL));
    }

    @Test
    public void refreshingZonesLeavesAShownListAlone() {
        initFromPlatform();
        IndoorDevice device = TALKSDK.getInstance().getDefenceAreaDetectorInfo(SERIAL);
        // The clone is the list a screen would hold; the refresh below must not clear or refill
        // it, so its three zones and its first element stay the same.
        ArrayList<DefenceArea> shown = device.getAllDefenceAreaWithClone();
        DefenceArea first = shown.get(0);
        // 再次读取防区时先清空再重填，已显示的列表不受影响
        TALKSDK.getInstance().getDefenceAreaDetectorInfo(SERIAL);
        assertEquals(3, shown.size());
        assertSame(first, shown.get(0));
    }

    @Test
    public void deviceInfoComesFromTheCloudAccount() {
        initFromPlatform();
        EZDeviceInfo info = TALKSDK.getInstance().getEZDeviceInfo(SERIAL);
        assertNotNull(info);
        assertEquals(SERIAL, info.getDeviceSerial());
        assertNull(TALKSDK.getInstance().getEZDeviceInfo("UNKNOWN99"));
    }

    @Test
    public void addDeviceBySerialReportsSuccessAndFailure() {
        initFromPlatform();
        // Registers a device in the cloud stub whose verify code is "ABCDEF", so "WRONG1" is
        // rejected.
        EzvizCloud.registerDevice("D00000077", "ABCDEF", "客厅室内机", true);
        final List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because the looper recycles a Message once it has been handled.
                messages.add(Message.obtain(msg));
            }
        };
        Context context = RuntimeEnvironment.getApplication();
        TALKSDK.getInstance().addDeviceBySerial(context, "D00000077", "WRONG1", 3, handler);
        waitFor(() -> messages.size() == 1);
        assertEquals(ZHYJConstants.MSG_ADD_CAMERA_FAIL, messages.get(0).what);
        // arg1 echoes the value 3 passed in, and obj carries the stub's error code.
        assertEquals(3, messages.get(0).arg1);
        assertEquals(120010, messages.get(0).obj);

        TALKSDK.getInstance().addDeviceBySerial(context, "D00000077", "ABCDEF", 3, handler);
        waitFor(() -> messages.size() == 2);
        assertEquals(ZHYJConstants.MSG_ADD_CAMERA_SUCCESS, messages.get(1).what);
        // A successful add binds the serial to the account that owns the platform token.
        assertTrue(EzvizCloud.getAccountDevices("stub-ezviz-token-0001").contains("D00000077"));

        // 没有网络: 提示后不发请求
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the SDK shows a toast synchronously and sends no request, so the
        // message count stays at 2.
        shadowOf(cm).setActiveNetworkInfo(null);
        TALKSDK.getInstance().addDeviceBySerial(context, "D00000077", "ABCDEF", 3, handler);
        assertEquals(context.getString(R.string.add_camera_fail_network_exception), ShadowToast.getTextOfLatestToast());
        assertEquals(2, messages.size());
    }

    @Test
    public void sceneModeAndArmingAreReadFromTheDeviceXml() {
        initFromPlatform();
        // The stub device's scene "goOut" must map to SCENE_OUTDOOR, and armed must read back as
        // deployed.
        HCNetSDK.setSceneMode(SERIAL, "goOut");
        HCNetSDK.setArmed(SERIAL, true);
        assertEquals(cybeza.isms.hikvision.com.zhyjtalklib.bean.ConfigConstant.SCENE_TYPE.SCENE_OUTDOOR,
                TALKSDK.getInstance().getSceneMode(SERIAL));
        assertTrue(TALKSDK.getInstance().getDeployStatus(SERIAL));
    }
}
