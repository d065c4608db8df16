/*
 * Drives the deploy screen through the Mine tab against a local platform server. Each test checks
 * two things: what every zone switch shows, and the zone enable string that HCNetSDK reports for
 * each scene. setUp stores the state the main screen would normally leave behind: EZVIZ key and
 * token from the server, and an added indoor unit with a fixed serial. Because of this the deploy
 * row opens the activity instead of refusing. Helpers find the current pager page's zone list and
 * read each switch's on/off state from its bitmap colour.
 */
package zhy.petrel.hikvision.com.lib_mine;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hikvision.netsdk.HCNetSDK;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EzvizCloud;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cybeza.isms.hikvision.com.zhyjtalklib.TALKSDK;
import cybeza.isms.hikvision.com.zhyjtalklib.ZHYJConstants;
import cybeza.isms.hikvision.com.zhyjtalklib.bean.ConfigConstant;
import platform.PlatformServer;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_mine.deploy.DeployDataInstance;
import zhy.petrel.hikvision.com.lib_mine.deploy.DeploySettingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.Screens.click;
import static support.Screens.lastToast;
import static support.Screens.openNext;
import static support.TestSupport.pointAppAt;
import static support.TestSupport.waitFor;

/**
 * 布防撤防: 四个情景页各列出室内机的防区, 开关改的是该情景下该防区的启用
 */
@RunWith(RobolectricTestRunner.class)
public class DeploySettingTest {

    private static final String SERIAL = "D00000001";
    /**
     * One server for the whole class, started before and stopped after all tests; each test only
     * points the app at it again.
     */
    private static PlatformServer sServer;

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
        pointAppAt(sServer);
        ZHYJConstants.EZVIZ_SERVER_ADDRESS = "127.0.0.1";
        // The SDK resets run before initTALKSDK, so each test initialises the SDKs from a reset
        // state.
        EzvizCloud.reset();
        HCNetSDK.reset();
        EZOpenSDK.resetForTest();
        // 主界面的角色: 用平台下发的萤石账号初始化, 室内机已添加
        TALKSDK.getInstance().initTALKSDK(sServer.getState().getEzvizAppKey());
        TALKSDK.getInstance().setEzAccessToken(sServer.getState().getEzvizAccessToken());
        Config.getIns().setDeviceserial(SERIAL);
        Config.getIns().setIndoorAddSucess(true);
        Config.getIns().setDeployStatus(0);
        Config.getIns().setSceneMode("");
        Config.getIns().setUserID("1001");
    }

    private static DeploySettingActivity openDeploy() {
        // MineFragment sits in a bare FragmentActivity; the deploy row starts
        // DeploySettingActivity because setUp marked the indoor unit as added, and openNext builds
        // that started intent.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
        click(host, R.id.mine_deploy_rl);
        waitFor(() -> org.robolectric.Shadows.shadowOf(host).peekNextStartedActivity() != null);
        return openNext(DeploySettingActivity.class);
    }

    /** 当前页的防区列表 */
    private static ListView zones(DeploySettingActivity deploy) {
        // Runs queued main-looper work first, so a page switched to just before has its fragment
        // and list in place.
        ShadowLooper.idleMainLooper();
        ViewPager pager = deploy.findViewById(R.id.deploy_main_viewpager);
        // Finds the page fragment by the tag FragmentPagerAdapter gives it,
        // android:switcher:<pager id>:<position>, so only the selected page is read.
        String tag = "android:switcher:" + R.id.deploy_main_viewpager + ":" + pager.getCurrentItem();
        return deploy.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.deploy_area_listview);
    }

    /** 各行开关的样子: 1 开, 0 关 (按图片颜色: 开为蓝, 关为灰) */
    private static String switches(DeploySettingActivity deploy) {
        ListView list = zones(deploy);
        StringBuilder shown = new StringBuilder();
        // Only rows laid out as children are counted, giving one digit per visible zone.
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView view = list.getChildAt(i).findViewById(R.id.alarm_switch_imageview);
            Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
            // Only pixel (0,0) is sampled: blue above 0xd0 with red below 0x80 counts as on. For
            // example 0xFF2196F3 has blue 0xF3 and red 0x21, giving '1'; grey 0xFFBDBDBD has blue
            // 0xBD, giving '0'.
            shown.append((bitmap.getPixel(0, 0) & 0xff) > 0xd0 && ((bitmap.getPixel(0, 0) >> 16) & 0xff) < 0x80 ? '1' : '0');
        }
        return shown.toString();
    }

    private static void toggle(DeploySettingActivity deploy, int row) {
        zones(deploy).getChildAt(row).findViewById(R.id.alarm_switch_imageview).performClick();
    }

    @Test
    public void switchSetsZoneForSelectedScene() {
        DeploySettingActivity deploy = openDeploy();
        ListView list = zones(deploy);
        assertEquals(3, list.getChildCount());
        assertEquals("防区1门磁", ((TextView) list.getChildAt(0).findViewById(R.id.detector_name_text)).getText().toString());
        // The atHome page starts with only the third zone on; toggling row 0 must turn both the
        // stored string and the icons into 101.
        assertEquals("001", switches(deploy));

        toggle(deploy, 0);
        // The stored value and then the icons are polled, since the change lands asynchronously.
        waitFor(() -> "101".equals(HCNetSDK.getZoneEnable(SERIAL, "atHome")));
        waitFor(() -> "101".equals(switches(deploy)));

        // 外出页
        ViewGroup tabs = deploy.findViewById(R.id.deploy_head_indicator);
        assertEquals("外出", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) deploy.findViewById(R.id.deploy_main_viewpager)).getCurrentItem());
        // The goOut page keeps its own enables; after toggling row 1 there, atHome still reads
        // 101, so each scene's switches are independent.
        assertEquals("111", switches(deploy));
        toggle(deploy, 1);
        waitFor(() -> "101".equals(HCNetSDK.getZoneEnable(SERIAL, "goOut")));
        waitFor(() -> "101".equals(switches(deploy)));
        assertEquals("101", HCNetSDK.getZoneEnable(SERIAL, "atHome"));

        // 室内机断线: 改不了, 提示失败, 开关不变
        HCNetSDK.setOnline(SERIAL, false);
        // With the unit offline the toggle is rejected: an operation_error toast, and no change on
        // screen or in the goOut string.
        toggle(deploy, 0);
        waitFor(() -> deploy.getString(R.string.operation_error).equals(lastToast()));
        assertEquals("101", switches(deploy));
        assertEquals("101", HCNetSDK.getZoneEnable(SERIAL, "goOut"));
    }

    @Test
    public void openingPageFollowsSavedScene() {
        // Each row is {deploy status, saved scene name, expected page, expected scene type}.
        // Status 1 with the 外出 name still opens page 0 as SCENE_HOME, and an unknown name falls
        // back to the same.
        Object[][] cases = {
                {1, "外出", 0, ConfigConstant.SCENE_TYPE.SCENE_HOME},
                {0, "睡眠", 2, ConfigConstant.SCENE_TYPE.SCENE_SLEEP},
                {0, "自定义", 3, ConfigConstant.SCENE_TYPE.SCENE_CUSTOM},
                {0, "unknown", 0, ConfigConstant.SCENE_TYPE.SCENE_HOME},
        };
        for (Object[] c : cases) {
            Config.getIns().setDeployStatus((Integer) c[0]);
            Config.getIns().setSceneMode((String) c[1]);
            DeploySettingActivity deploy = openDeploy();
            // Each case opens a new activity and idles the looper so the first page choice is
            // applied before the pager, tab and DeployDataInstance are checked; the scene name
            // serves as the failure message.
            ShadowLooper.idleMainLooper();
            int page = (Integer) c[2];
            assertEquals(c[1].toString(), page, ((ViewPager) deploy.findViewById(R.id.deploy_main_viewpager)).getCurrentItem());
            ViewGroup tabs = deploy.findViewById(R.id.deploy_head_indicator);
            assertTrue(c[1].toString(), tabs.getChildAt(page).isSelected());
            assertEquals(c[1].toString(), c[3], DeployDataInstance.getIns().getData().getDeployConfigSceneType());
        }
    }
}
