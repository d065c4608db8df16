/*
 * Robolectric tests of RemoteZhyDataSource against one in-process PlatformServer shared by the
 * whole class, with HCNetSDK's static test hooks used to check the device side of remote unlock.
 * Each test gives a data-source method a callback that appends either the success payload or the
 * error String to mResults. It then polls with waitFor until that list is non-empty and checks
 * entry 0, clearing the list before any second call. Unlock outcomes are read from the latest
 * toast, which is why setUp clears toasts before every test.
 */
package zhy.petrel.hikvision.com.lib_zhy.dataSource;

import com.hikvision.netsdk.HCNetSDK;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cybeza.isms.hikvision.com.zhyjtalklib.TALKSDK;
import platform.PlatformServer;
import zhy.petrel.hikvision.com.lib_common.utils.ConstantsUrl;
import zhy.petrel.hikvision.com.lib_zhy.R;
import zhy.petrel.hikvision.com.lib_zhy.bean.FunctionUrl;
import zhy.petrel.hikvision.com.lib_zhy.bean.InnerDoorDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.pointAppAt;
import static support.TestSupport.waitFor;

/**
 * 对讲数据源：平台上的室内机与功能页面、设备上的开门
 */
@RunWith(RobolectricTestRunner.class)
public class ZhyDataSourceTest {

    /**
     * Indoor-unit serial the platform must list first for user 1001; the unlock test opens this
     * unit's gateway and later takes it offline.
     */
    private static final String SERIAL = "D00000001";

    /**
     * Shared by every test in the class; only startServer and stopServer create and stop it.
     */
    private static PlatformServer sServer;

    private final ZhyDataSource mDataSource = new RemoteZhyDataSource();
    /**
     * Callbacks fill this with either a success payload or an error String; JUnit 4 builds a fresh
     * test instance per test method, so each test starts with an empty list.
     */
    private final List<Object> mResults = new ArrayList<>();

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
        // Repeated before every test, since
        // functionPagesReportANetworkErrorWhenThePlatformIsUnreachable points ConstantsUrl.URL at
        // a closed port and does not set it back itself.
        pointAppAt(sServer);
        support.TestSupport.talkSdkReady();
        // Drops toasts from earlier tests so the unlock waits on getTextOfLatestToast cannot match
        // a stale message.
        ShadowToast.reset();
    }

    private ZhyDataSource.DoorPhoneCallBack doorPhones() {
        return new ZhyDataSource.DoorPhoneCallBack() {
            @Override
            public void onSuccess(List<InnerDoorDevice> innerDoorDevices) {
                mResults.add(innerDoorDevices);
            }

            @Override
            public void onFailure(String error) {
                mResults.add(error);
            }
        };
    }

    @Test
    public void indoorUnitsOfTheUserComeFromThePlatform() {
        mDataSource.getInnerPhoneList("1001", new ZhyDataSource.InnerPhoneCallBack() {
            @Override
            public void onSuccess(InnerDoorDevice innerDoorDevice) {
                mResults.add(innerDoorDevice);
            }

            @Override
            public void onFailure(String error) {
                mResults.add(error);
            }
        });
        // waitFor returns once any callback has fired; if the failure path ran, entry 0 is a
        // String and the cast below throws ClassCastException, failing the test.
        waitFor(() -> !mResults.isEmpty());
        InnerDoorDevice device = (InnerDoorDevice) mResults.get(0);
        assertEquals(SERIAL, device.getDeviceSerial());
        assertEquals("客厅室内机", device.getDeviceName());
        assertTrue(device.isAddSuccess());

        // Emptied so that entry 0 after the next wait belongs to getDoorPhoneList and not to the
        // earlier call.
        mResults.clear();
        // Adds a second unit for user 1001 with false as its last argument; the size check below
        // still expects it listed, so the list must hold 2 units.
        sServer.getState().addInnerPhone("1001", "D00000002", "卧室室内机", false);
        mDataSource.getDoorPhoneList("1001", doorPhones());
        waitFor(() -> !mResults.isEmpty());
        assertEquals(2, ((List<?>) mResults.get(0)).size());
    }

    @Test
    public void noIndoorUnitGives201AndAnUnknownUserAnOtherStatus() {
        // User 1002 must reach onFailure with exactly ConstantsType.ERROR_DATA_201, and unknown
        // user 9999 with ERROR_DATA_UNKNOW, both compared with equals.
        mDataSource.getDoorPhoneList("1002", doorPhones());
        waitFor(() -> !mResults.isEmpty());
        assertEquals(ConstantsType.ERROR_DATA_201, mResults.get(0));

        mResults.clear();
        mDataSource.getDoorPhoneList("9999", doorPhones());
        waitFor(() -> !mResults.isEmpty());
        assertEquals(ConstantsType.ERROR_DATA_UNKNOW, mResults.get(0));
    }

    private ZhyDataSource.FunctionUrlCallBack functionUrls() {
        return new ZhyDataSource.FunctionUrlCallBack() {
            @Override
            public void onSuccess(FunctionUrl functionUrl) {
                mResults.add(functionUrl);
            }

            @Override
            public void onFailure(String error) {
                mResults.add(error);
            }
        };
    }

    @Test
    public void functionPagesPointAtThePlatform() {
        mDataSource.getFunctionUrl(functionUrls());
        waitFor(() -> !mResults.isEmpty());
        FunctionUrl urls = (FunctionUrl) mResults.get(0);
        // Host and port in the expected value come from the running server, so the check holds
        // whatever port it was started on.
        assertEquals("https://127.0.0.1:" + sServer.getPort() + "/msp/mobile/park/app_find_car.html", urls.getFindCarUrl());
        assertTrue(urls.getPayUrl().endsWith("/msp/mobile/park/app_pay.html"));
    }

    @Test
    public void functionPagesReportANetworkErrorWhenThePlatformIsUnreachable() throws Exception {
        // Binding port 0 takes a free port, and closing it at once leaves that port with no
        // listener, so the data source's connection is refused instead of answered.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        ConstantsUrl.URL.setCommon_url("127.0.0.1", String.valueOf(closed.getLocalPort()));
        mDataSource.getFunctionUrl(functionUrls());
        waitFor(() -> !mResults.isEmpty());
        assertEquals(ConstantsType.NET_WORK_ERROR, mResults.get(0));
    }

    @Test
    public void remoteUnlockOpensTheGatewayOrSaysItFailed() {
        // Expected texts come from the app's string resources, so the comparison holds for
        // whatever locale Robolectric runs with.
        String opened = RuntimeEnvironment.getApplication().getString(R.string.open_door_successful);
        mDataSource.remoteUnlock(SERIAL, (byte) 1, 2);
        // The result shows up only as a toast, so the test waits for the success text, then
        // requires that exactly gateway 2 was recorded for SERIAL.
        waitFor(() -> opened.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singletonList(2), HCNetSDK.getOpenedGateways(SERIAL));

        // 室内机掉线（设备重启后登录失效）
        HCNetSDK.reset();
        // HCNetSDK.reset() just above reloads the device data and drops the gateway recorded by
        // the first unlock, so the empty check at the end covers only the second attempt; offline
        // makes every HCNetSDK call for this serial fail with NET_DVR_NETWORK_FAIL_CONNECT.
        HCNetSDK.setOnline(SERIAL, false);
        TALKSDK.getInstance().initTALKSDK("stub-ezviz-appkey-0001");
        String failed = RuntimeEnvironment.getApplication().getString(R.string.open_door_failure);
        mDataSource.remoteUnlock(SERIAL, (byte) 1, 2);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(HCNetSDK.getOpenedGateways(SERIAL).isEmpty());
    }
}
