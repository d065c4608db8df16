/*
 * Starts the app the way a launcher would, while a local platform server runs. launch begins with
 * the manifest's launch intent and builds each activity through setup. It then follows every
 * activity that screen starts and returns the last one built. The test checks that this last
 * screen is WelcomeActivity and that its PNG rendering is not empty.
 */
package support;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import platform.PlatformServer;
import zhy.petrel.hikvision.com.lib_login.platform.WelcomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 启动应用: 由清单里的 Application 和启动界面起步, 平台替身在 127.0.0.1 上运行,
 * 跟随界面跳转, 把最后显示的界面画到 target/screens/<界面>.png。
 * README 的启动命令运行它: mvn -B test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** 从启动界面开始, 打开每个被启动的界面, 返回最后一个 */
    static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry. If there is none, the loop
        // never runs and launch returns null.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity top = null;
        while (intent != null) {
            // The class named by the intent's component must extend Activity; otherwise asSubclass
            // throws ClassCastException.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            top = Robolectric.buildActivity(cls, intent).setup().get();
            TestSupport.waitFor(() -> true);
            // Each pass takes one queued intent, so every started activity is built in start
            // order. The loop ends when the queue is empty after a build.
            intent = Screens.nextStarted();
        }
        return top;
    }

    @Test
    public void freshInstallShowsTheWelcomeScreen() throws Exception {
        // The port actually bound is read back through getPort for the log line.
        PlatformServer server = PlatformServer.start(0);
        try {
            System.out.println("platform stand-in on 127.0.0.1:" + server.getPort());
            Activity top = launch();
            assertEquals(WelcomeActivity.class, top.getClass());
            File png = Screens.capture(top);
            System.out.println("screen: " + png.getAbsolutePath());
            assertTrue(png.length() > 0);
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave it running
            // for later tests.
            server.stop();
        }
    }
}
