/*
 * Robolectric tests for the door-station live view, run against a mounted SD card whose capacity
 * is faked through StatFs. live builds OutDoorLiveActivity through a controller and blocks until
 * sound is on, so the tests start only once playback is up. setUp resets Config's unread-picture
 * count and capture path, so the history badge counts only this test's files. The tests cover door
 * opening and the button's two-second hide, snapshots and recordings written under LocalFileUtil's
 * folders, and the recording thread ending with the screen. They also check refusal before
 * playback and the camera-row path reached from the indoor detail list.
 */
package zhy.petrel.hikvision.com.lib_zhy;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.hikvision.netsdk.HCNetSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.EzvizCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import cybeza.isms.hikvision.com.zhyjtalklib.utils.LocalFileUtil;
import support.Screens;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_image.activity.PictureVideoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class OutDoorLiveTest {

    static final String SERIAL = CallInTest.SERIAL;

    /** 存储卡挂载，剩余空间充足 */
    static void mountSdCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 262144 blocks; registerStats gets twice that as the total count and the same 262144 as
        // free and available, so the card reads half full with 1 GB left.
        int blocks = 1 << 18; // 4096 字节一块，共 1 GB
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 2, blocks, blocks);
    }

    /** 录像目录里的文件 */
    static File[] recordings() {
        File[] files = LocalFileUtil.getFolder(LocalFileUtil.RECORD_FOLDER).listFiles();
        // listFiles returns null when the folder does not exist yet, so an empty array lets
        // callers compare lengths without a null check.
        return files == null ? new File[0] : files;
    }

    @Before
    public void setUp() {
        support.TestSupport.talkSdkReady();
        mountSdCard();
        Screens.watchRoutes();
        Config.getIns().setUnReadPicNums(0);
        // With the unread count at 0, a first capture must show exactly "1" on the history badge.
        Config.getIns().setCapturePicPath("");
    }

    private static ActivityController<OutDoorLiveActivity> live(int deviceNo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OutDoorLiveActivity.class);
        intent.putExtra("deviceName", "1号门口机");
        intent.putExtra("deviceNo", deviceNo);
        intent.putExtra("deviceSerial", SERIAL);
        intent.putExtra("indoorDeailJoin", true);
        intent.putExtra("isCamera", false);
        ActivityController<OutDoorLiveActivity> controller = Robolectric.buildActivity(OutDoorLiveActivity.class, intent).setup();
        // 画面播放后声音随即打开
        waitFor(() -> EzvizCloud.isSoundOn(SERIAL));
        return controller;
    }

    @Test
    public void playsWithSoundAndOpensTheDoor() {
        OutDoorLiveActivity activity = live(1).get();
        assertEquals("1号门口机", Screens.text(activity, R.id.activity_head_title));
        assertEquals(View.GONE, activity.findViewById(R.id.window_play_iv).getVisibility());

        Screens.click(activity, R.id.btn_opendoor);

        // The door button hides as soon as it is clicked.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_opendoor).getVisibility());
        waitFor(() -> activity.getString(R.string.open_door_successful).equals(Screens.lastToast()));
        assertEquals(Collections.singletonList(1), HCNetSDK.getOpenedGateways(SERIAL));
        // Two seconds of main-looper time must be enough for the door button to reappear.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_opendoor).getVisibility());
    }

    @Test
    public void snapshotAndRecordingAreSavedCountedAndOpenThePictures() throws Exception {
        OutDoorLiveActivity activity = live(1).get();

        Screens.click(activity, R.id.btn_capture);

        assertEquals(activity.getString(R.string.capture_successful), Screens.lastToast());
        File picture = new File(Config.getIns().getCapturepicPath());
        assertTrue(picture.isFile());
        assertEquals(LocalFileUtil.getFolder(LocalFileUtil.CAPTURE_FOLDER), picture.getParentFile());
        assertEquals("1", Screens.text(activity, R.id.history_num_txt));

        Screens.click(activity, R.id.btn_record_start);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_record_stop).getVisibility());
        // The badge counts the recording when it starts, not when it stops, so it reads 2 while
        // the stop button is still showing.
        assertEquals("2", Screens.text(activity, R.id.history_num_txt));
        Screens.click(activity, R.id.btn_record_stop);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_record_start).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_record_stop).getVisibility());
        File[] recordings = recordings();
        assertEquals(1, recordings.length);
        // The saved file is read as UTF-8 text and must begin with the simulated player's
        // recording marker, proving the player wrote it.
        assertTrue(new String(Files.readAllBytes(recordings[0].toPath()), "UTF-8").startsWith(EZPlayer.RECORD_MAGIC));

        ShadowToast.reset();
        Screens.click(activity, R.id.captrue_img);

        assertEquals(PictureVideoActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        // Opening the pictures screen clears the unread count and hides the badge.
        assertEquals(0, Config.getIns().getUnReadPicNums());
        assertEquals(View.GONE, activity.findViewById(R.id.history_num_txt).getVisibility());
    }

    /** 录过像后离开界面，录像计时线程随之结束 */
    @Test
    public void theRecordingCounterEndsWhenTheScreenCloses() throws Exception {
        ActivityController<OutDoorLiveActivity> controller = live(1);
        Screens.click(controller.get(), R.id.btn_record_start);
        // Reads the private counter thread by reflection after recording starts; renaming the
        // thread field breaks the test.
        Field field = OutDoorLiveActivity.class.getDeclaredField("thread");
        field.setAccessible(true);
        Thread counter = (Thread) field.get(controller.get());

        controller.pause().stop().destroy();
        // The join is bounded to three seconds so a thread that never stops fails the assertion
        // instead of hanging the run.
        counter.join(3000);
        assertFalse(counter.isAlive());
    }

    @Test
    public void beforeTheVideoPlaysASnapshotIsRefused() {
        // With the device offline, playback fails and the play overlay shows, which is the state a
        // capture must be refused in.
        EzvizCloud.setDeviceOnline(SERIAL, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OutDoorLiveActivity.class);
        intent.putExtra("deviceSerial", SERIAL);
        intent.putExtra("deviceNo", 1);
        OutDoorLiveActivity activity = Screens.open(OutDoorLiveActivity.class, intent);
        waitFor(() -> activity.findViewById(R.id.window_play_iv).getVisibility() == View.VISIBLE);

        Screens.click(activity, R.id.btn_capture);

        assertEquals(activity.getString(R.string.live_paly_error_not_operation), Screens.lastToast());
        assertEquals(0, Config.getIns().getUnReadPicNums());
    }

    @Test
    public void aCameraRowHidesTheDoorButtonAndLeavingSavesTheRowThumbnail() {
        // Row 1 of the indoor detail list is the camera row, so its intent carries isCamera true
        // and the wall unit's name.
        IndoorDetailActivity detail = IndoorDetailTest.openIndoor(SERIAL);
        IndoorDetailTest.clickRow(detail, 1);
        Intent intent = Screens.nextStarted();
        ActivityController<OutDoorLiveActivity> controller = Robolectric.buildActivity(OutDoorLiveActivity.class, intent).setup();
        OutDoorLiveActivity activity = controller.get();

        assertEquals(View.GONE, activity.findViewById(R.id.opendoor_layout).getVisibility());
        assertEquals("小区围墙机", Screens.text(activity, R.id.activity_head_title).trim());

        waitFor(() -> EzvizCloud.isSoundOn(SERIAL));
        // Pausing alone, without stop or destroy, must write the thumbnail.
        controller.pause();
        // 室内机详情的这一行以它作缩略图
        assertTrue(new File(LocalFileUtil.getThumbnailsFileFullPath(SERIAL + 1, false)).isFile());
    }
}
