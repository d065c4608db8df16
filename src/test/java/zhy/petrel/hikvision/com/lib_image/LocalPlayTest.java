/*
 * Exercises the local playback screen against LocalFilePlayer. setUp clears the player's static
 * record, mounts a card with one picture and a two-minute recording whose name starts with Cam1_,
 * and loads both into ImagesManager. open starts the screen with the extras the viewer sends and
 * advances the clock so playback begins; the tests then inspect LocalFilePlayer.getLastOpened()
 * and the views. The main looper's clock moves only when advance is called, so played time is
 * fully controlled by the tests. tearDown destroys whatever controller is still held in
 * mController.
 */
package zhy.petrel.hikvision.com.lib_image;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import cybeza.isms.hikvision.com.zhyjtalklib.utils.LocalFileUtil;
import playlib.LocalFilePlayer;
import zhy.petrel.hikvision.com.lib_common.utils.Constants;
import zhy.petrel.hikvision.com.lib_image.activity.LocalPlayActivity;
import zhy.petrel.hikvision.com.lib_image.bean.Image;
import zhy.petrel.hikvision.com.lib_image.bussiness.FilePlayBusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.waitFor;
import static zhy.petrel.hikvision.com.lib_image.GalleryTest.text;

@RunWith(RobolectricTestRunner.class)
public class LocalPlayTest {

    private ActivityController<LocalPlayActivity> mController;
    private File mVideo;

    @Before
    public void setUp() throws Exception {
        // Clears what LocalFilePlayer kept from earlier tests, so getLastOpened starts out null.
        LocalFilePlayer.reset();
        // 快门声
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        LocalFiles.mountSdCard(1024L * 1024 * 1024);
        LocalFiles.picture("20240501080000000", "2024-05-01 08:00");
        // The Cam1_ prefix lets the capture test tell a frame taken from this recording apart from
        // the preloaded picture, which has no prefix.
        mVideo = LocalFiles.recording("Cam1_20240502090000000", "2024-05-02 09:00", 120000);
        // Loaded now so a capture is added to an ImagesManager that already holds both files.
        ImagesManager.getInstance().loadLocalImages();
    }

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** 像大图浏览的播放按钮那样打开本地回放, 等它自动开始播放 */
    private LocalPlayActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalPlayActivity.class);
        // Index 2 of 2 gives the title 2/2; a successful capture raises both numbers.
        intent.putExtra("file_path", path);
        intent.putExtra("current_index", 2);
        intent.putExtra("all_count", 2);
        mController = Robolectric.buildActivity(LocalPlayActivity.class, intent).setup();
        // Twenty ms of clock lets the screen's delayed start of playback run before the tests look
        // at the player.
        advance(20);
        return mController.get();
    }

    @Test
    public void playsPausesSeeksMutesAndCaptures() {
        final LocalPlayActivity activity = open(mVideo.getPath());
        LocalFilePlayer player = LocalFilePlayer.getLastOpened();
        // Playback starts by itself with sound on and the sound button selected.
        assertTrue(player.isPlaying());
        assertTrue(player.isSoundOn());
        assertEquals("2/2", text(activity, R.id.activity_head_title));
        // The total time is the recording's 120000 ms shown as hh:mm:ss. The start overlay stays
        // hidden while playing.
        assertEquals("00:02:00", text(activity, R.id.localplay_total_time_textview));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.localplay_startplaybtn).getVisibility());
        assertTrue(activity.findViewById(R.id.localplay_sound_btn).isSelected());

        // 播放 30 秒后进度跟上
        advance(30000);
        final SeekBar seekBar = (SeekBar) activity.findViewById(R.id.localplay_progress_seekbar);
        // The seek bar counts whole seconds: max is 120 for the two-minute file, and progress is
        // 30 after 30 s of clock.
        waitFor(() -> "00:00:30".equals(text(activity, R.id.localplay_played_time_textview)));
        assertEquals(120, seekBar.getMax());
        assertEquals(30, seekBar.getProgress());

        // 暂停后时间不走, 抓图和声音不可用
        View pauseButton = activity.findViewById(R.id.localplay_play_pause_btn);
        // Pausing selects the button, disables capture and shows the start overlay. The played
        // time must then stay put through 10 s of clock, and a second click resumes playback.
        pauseButton.performClick();
        assertTrue(player.isPaused());
        assertTrue(pauseButton.isSelected());
        assertFalse(activity.findViewById(R.id.localplay_capture_btn).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.localplay_startplaybtn).getVisibility());
        long pausedAt = player.getPlayedTime();
        advance(10000);
        assertEquals(pausedAt, player.getPlayedTime());
        pauseButton.performClick();
        assertTrue(player.isPlaying());
        assertFalse(pauseButton.isSelected());

        // 拖动进度条到 90 秒
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Simulates a drag by calling the listener's start and stop around setProgress. Progress
        // 90 must land the player at 90 × 1000 = 90000 ms.
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(90);
        listener.onStopTrackingTouch(seekBar);
        assertEquals(90000, player.getPlayedTime());

        // 关闭、打开声音
        activity.findViewById(R.id.localplay_sound_btn).performClick();
        // The sound button's selected state follows the player's sound state both ways.
        assertFalse(player.isSoundOn());
        assertFalse(activity.findViewById(R.id.localplay_sound_btn).isSelected());
        activity.findViewById(R.id.localplay_sound_btn).performClick();
        assertTrue(player.isSoundOn());

        // 抓图: 新图片和缩略图写到抓图目录, 加入图片管理, 标题加一
        File[] before = LocalFileUtil.getFolder(LocalFileUtil.CAPTURE_FOLDER).listFiles();
        // A capture adds exactly one file to the capture folder and raises both index and count,
        // from 2/2 to 3/3.
        activity.findViewById(R.id.localplay_capture_btn).performClick();
        assertEquals("3/3", text(activity, R.id.activity_head_title));
        File[] after = LocalFileUtil.getFolder(LocalFileUtil.CAPTURE_FOLDER).listFiles();
        assertEquals(before.length + 1, after.length);
        Image captured = null;
        // Finds the captured picture by its Cam1_ prefix and PICTURE type across all dates. Both
        // its image file and its thumbnail must be non-empty.
        for (String date : ImagesManager.getInstance().getDateList()) {
            for (Image image : ImagesManager.getInstance().getImageListForDate(date)) {
                if (image.getName().startsWith("Cam1_") && image.getType() == Image.ImageType.PICTURE) {
                    captured = image;
                }
            }
        }
        assertNotNull(captured);
        assertTrue(new File(captured.getImagePath()).length() > 0);
        assertTrue(new File(captured.getThumbnailPath()).length() > 0);
    }

    @Test
    public void endOfFileClosesThePlayerAndResetsTheControls() {
        final LocalPlayActivity activity = open(mVideo.getPath());
        LocalFilePlayer player = LocalFilePlayer.getLastOpened();
        // 121 s of clock passes the recording's 120 s end.
        advance(121000);
        waitFor(activity::isFinishing);
        // Destroyed here and cleared so tearDown does not destroy it a second time. The controls
        // are read after destroy.
        mController.pause().stop().destroy();
        mController = null;

        assertFalse(player.isOpen());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.localplay_startplaybtn).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.localplay_played_time_textview).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.localplay_total_time_textview).getVisibility());
    }

    @Test
    public void missingOrUnreadableFileFailsAndLeaves() throws Exception {
        // Opening a path that does not exist shows a toast, finishes the screen, and leaves no
        // player recorded as opened.
        LocalPlayActivity activity = open(new File(mVideo.getParentFile(), "none.mp4").getPath());
        assertEquals("播放失败", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(LocalFilePlayer.getLastOpened());
        // Destroys the first screen before open overwrites mController.
        tearDown();

        File broken = new File(mVideo.getParentFile(), "broken.mp4");
        // This file exists but lacks the header line that LocalFiles.recording writes.
        LocalFiles.write(broken, "not a recording");
        // Cleared so the next assertion cannot be satisfied by the toast left from the first open.
        ShadowToast.reset();
        activity = open(broken.getPath());
        assertEquals("播放失败", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(LocalFilePlayer.getLastOpened());
    }

    @Test
    public void captureFailsWhenStorageIsFull() {
        LocalPlayActivity activity = open(mVideo.getPath());
        // 100 MiB is below the more-than-256 MiB that capture requires.
        LocalFiles.setFreeSpace(100L * 1024 * 1024);
        activity.findViewById(R.id.localplay_capture_btn).performClick();
        assertEquals("抓图失败", ShadowToast.getTextOfLatestToast());
        assertEquals("2/2", text(activity, R.id.activity_head_title));
        // Only the picture from setUp remains in the capture folder; the failed capture added
        // nothing.
        assertEquals(1, LocalFileUtil.getFolder(LocalFileUtil.CAPTURE_FOLDER).listFiles().length);
    }

    @Test
    public void phoneStateBroadcastTurnsSoundOff() {
        LocalPlayActivity activity = open(mVideo.getPath());
        LocalFilePlayer player = LocalFilePlayer.getLastOpened();
        assertTrue(player.isSoundOn());
        // 来电时的通话状态广播
        activity.sendBroadcast(new Intent(Constants.BroadcastAction.phone_state));
        // A zero-length advance still runs the broadcast delivery queued on the main looper.
        advance(0);
        assertFalse(player.isSoundOn());
        assertFalse(activity.findViewById(R.id.localplay_sound_btn).isSelected());
    }

    @Test
    public void startingPlayAgainClosesTheEarlierPlayer() {
        // Drives FilePlayBusiness directly with a bare SurfaceView holder, with no screen
        // involved.
        FilePlayBusiness business = new FilePlayBusiness();
        SurfaceView surface = new SurfaceView(RuntimeEnvironment.getApplication());
        assertTrue(business.startPlay(mVideo.getPath(), surface.getHolder()));
        LocalFilePlayer first = LocalFilePlayer.getLastOpened();
        assertTrue(business.startPlay(mVideo.getPath(), surface.getHolder()));
        // A second startPlay closes the player opened by the first, and stop closes the current
        // one.
        assertFalse(first.isOpen());
        business.stop();
        assertFalse(LocalFilePlayer.getLastOpened().isOpen());
    }
}
