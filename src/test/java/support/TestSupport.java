package support;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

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

    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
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
