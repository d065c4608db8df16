package support;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import com.hikvision.netsdk.HCNetSDK;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EzvizCloud;

import cybeza.isms.hikvision.com.zhyjtalklib.TALKSDK;
import cybeza.isms.hikvision.com.zhyjtalklib.ZHYJConstants;
import platform.PlatformServer;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.ConstantsUrl;

import static org.junit.Assert.fail;

/**
 * 测试辅助: 等待异步结果(回调在主线程上)
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * 让应用指向平台替身, 如同绑定平台后一样
     */
    public static void pointAppAt(PlatformServer server) {
        String port = String.valueOf(server.getPort());
        Config.getIns().setServerAddress("127.0.0.1");
        Config.getIns().setServerPort(port);
        ConstantsUrl.URL.setCommon_url("127.0.0.1", port);
        Config.getIns().setServerAdd(ConstantsUrl.URL.getCommon_url());
    }

    /**
     * 应用登录后的样子: 两个 SDK 已用平台下发的萤石账号初始化 (设备登录指向本机), 替身回到数据文件的状态
     */
    public static void talkSdkReady() {
        ZHYJConstants.EZVIZ_SERVER_ADDRESS = "127.0.0.1";
        EzvizCloud.reset();
        HCNetSDK.reset();
        EZOpenSDK.resetForTest();
        TALKSDK.getInstance().initTALKSDK("stub-ezviz-appkey-0001");
        TALKSDK.getInstance().setEzAccessToken("stub-ezviz-token-0001");
    }

    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
