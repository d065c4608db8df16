/*
 * Drives the gallery screen end to end under Robolectric, using two pictures and one recording
 * placed on a simulated card. setUp writes the three files, openGallery reaches the screen through
 * the router and waits until the grid shows the expected number of cells, and tearDown destroys
 * every screen recorded in mControllers. The tests then find views by id and read or click them.
 * The static helpers idle, findAll, cells and text are shared with ViewerTest and LocalPlayTest.
 * With the times chosen in setUp the grid order is mPicNew, mVideo, mPicOld, and the tests rely on
 * that order when they pick cells by index.
 */
package zhy.petrel.hikvision.com.lib_image;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_image.activity.PictureVideoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Holds every controller openGallery builds, so tearDown can take each screen down after the
     * test, including one that failed halfway.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<>();
    /**
     * These files are kept so tests can check which ones a delete removed and which one stayed.
     */
    File mPicOld;
    File mPicNew;
    File mVideo;

    @Before
    public void setUp() throws Exception {
        // Mounts a 1 GiB card and empties the storage folders, so each test starts with exactly
        // the three files below.
        LocalFiles.mountSdCard(1024L * 1024 * 1024);
        // 05-02 holds mPicNew (10:00) and mVideo (09:00), and 05-01 holds mPicOld. Newest first,
        // that gives cell 0 = mPicNew, cell 1 = mVideo, cell 2 = mPicOld.
        mPicOld = LocalFiles.picture("20240501080000000", "2024-05-01 08:00");
        mPicNew = LocalFiles.picture("20240502100000000", "2024-05-02 10:00");
        mVideo = LocalFiles.recording("20240502090000000", "2024-05-02 09:00", 120000);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : mControllers) {
            // Runs the lifecycle down in order, pause then stop then destroy, as a real screen
            // would go.
            controller.pause().stop().destroy();
        }
    }

    static void idle() {
        // Moves the main looper's clock forward 50 ms and runs whatever becomes due, so posted UI
        // work and short delayed callbacks finish before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Depth-first walk that appends each view carrying the id that is itself VISIBLE. It still
     * descends into hidden groups, so a visible child of a hidden parent is collected too.
     */
    static List<View> findAll(View root, int id, List<View> out) {
        if (root.getId() == id && root.getVisibility() == View.VISIBLE) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                findAll(group.getChildAt(i), id, out);
            }
        }
        return out;
    }

    static List<View> findAll(View root, int id) {
        return findAll(root, id, new ArrayList<View>());
    }

    /** 网格里的格子(缩略图的父 View), 按屏幕上的顺序 */
    static List<View> cells(PictureVideoActivity activity) {
        // A cell is taken to be the thumbnail's direct parent. Cells whose own visibility is not
        // VISIBLE are dropped, and the order is that of the depth-first walk.
        List<View> cells = new ArrayList<>();
        for (View thumbnail : findAll(activity.getWindow().getDecorView(), R.id.images_thumbnail_imageview)) {
            View cell = (View) thumbnail.getParent();
            if (cell.getVisibility() == View.VISIBLE) {
                cells.add(cell);
            }
        }
        return cells;
    }

    /** 经路由打开图片管理, 等列表加载完 */
    PictureVideoActivity openGallery(final int expectedCells) {
        // Navigates through the router with the application context and then builds the screen
        // from the intent the router actually started. This also checks that the route maps to
        // PictureVideoActivity.
        ARouter.getInstance().build("/image/picture").navigation(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PictureVideoActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PictureVideoActivity> controller =
                Robolectric.buildActivity(PictureVideoActivity.class, intent).setup();
        // Recorded before waiting, so tearDown still destroys the screen if the wait below fails.
        mControllers.add(controller);
        final PictureVideoActivity activity = controller.get();
        // The list fills only as the looper runs, so this polls until the grid holds exactly
        // expectedCells cells. With 0 it can pass before loading has finished, which is why
        // emptyFoldersShowNoImages waits a second time.
        waitFor(() -> {
            idle();
            return cells(activity).size() == expectedCells;
        });
        return activity;
    }

    /**
     * Throws if the id is absent or the view is not a TextView, which makes a missing label fail
     * loudly.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void galleryGroupsByDateAndResetsUnreadCount() {
        // Sets five unread pictures beforehand; opening the gallery must bring the count to 0.
        Config.getIns().setUnReadPicNums(5);
        PictureVideoActivity activity = openGallery(3);

        assertEquals(0, Config.getIns().getUnReadPicNums());
        assertEquals("图片管理", text(activity, R.id.activity_head_title));
        List<String> dates = new ArrayList<>();
        for (View v : findAll(activity.getWindow().getDecorView(), R.id.images_group_date_textview)) {
            dates.add(((TextView) v).getText().toString());
        }
        // Group headers run newest first: 05-02 (mPicNew, mVideo), then 05-01 (mPicOld).
        assertEquals(java.util.Arrays.asList("2024-05-02", "2024-05-01"), dates);
        // 每格显示缩略图, 录像格带录像标记
        List<View> cells = cells(activity);
        for (View cell : cells) {
            assertTrue(((ImageView) cell.findViewById(R.id.images_thumbnail_imageview)).getDrawable()
                    instanceof BitmapDrawable);
        }
        // Cell 0 is mPicNew and cell 1 is mVideo, so only the second cell shows the video flag.
        assertEquals(View.GONE, cells.get(0).findViewById(R.id.images_video_flag_imageview).getVisibility());
        assertEquals(View.VISIBLE, cells.get(1).findViewById(R.id.images_video_flag_imageview).getVisibility());
        // With files present, the empty text is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.images_no_images_textview).getVisibility());
    }

    @Test
    public void selectAndDeleteRemovesFiles() {
        PictureVideoActivity activity = openGallery(3);
        // The head menu switches to edit mode. Its label becomes cancel, and delete stays disabled
        // until something is selected.
        activity.findViewById(R.id.activity_head_menu).performClick();
        assertEquals("取消", text(activity, R.id.activity_head_menu));
        assertFalse(activity.findViewById(R.id.images_manager_delete_btn).isEnabled());

        List<View> cells = cells(activity);
        cells.get(0).performClick();
        cells.get(1).performClick();
        // In edit mode the title carries the selection count in brackets.
        assertEquals("图片管理(2)", text(activity, R.id.activity_head_title));
        assertEquals(View.VISIBLE, cells.get(0).findViewById(R.id.images_selected_imageview).getVisibility());

        activity.findViewById(R.id.images_manager_delete_btn).performClick();
        // Delete asks for confirmation first, and only the positive button goes on to delete.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Cells 0 and 1 were mPicNew and mVideo, so those files are removed and mPicOld stays.
        // Edit mode stays on, with the count back to 0.
        assertFalse(mPicNew.exists());
        assertFalse(mVideo.exists());
        assertTrue(mPicOld.exists());
        assertEquals(1, cells(activity).size());
        assertEquals("图片管理(0)", text(activity, R.id.activity_head_title));
    }

    @Test
    public void deletingEverythingLeavesEditModeAndShowsEmpty() {
        PictureVideoActivity activity = openGallery(3);
        activity.findViewById(R.id.activity_head_menu).performClick();
        // Selects all three cells.
        for (View cell : cells(activity)) {
            cell.performClick();
        }
        activity.findViewById(R.id.images_manager_delete_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Once nothing is left the screen leaves edit mode on its own: the empty text shows, the
        // menu returns to the edit label, the plain title comes back and the toolbar is GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.images_no_images_textview).getVisibility());
        assertEquals("编辑", text(activity, R.id.activity_head_menu));
        assertEquals("图片管理", text(activity, R.id.activity_head_title));
        assertEquals(View.GONE, activity.findViewById(R.id.images_toolbar_layout).getVisibility());
    }

    @Test
    public void shareSendsSelectedPicturesButRefusesVideos() {
        PictureVideoActivity activity = openGallery(3);
        activity.findViewById(R.id.activity_head_menu).performClick();
        List<View> cells = cells(activity);
        cells.get(0).performClick();
        // Cells 0 and 2 are both pictures, mPicNew and mPicOld.
        cells.get(2).performClick();
        activity.findViewById(R.id.images_manager_share_btn).performClick();

        // Several pictures go out as one ACTION_SEND_MULTIPLE with file URIs in EXTRA_STREAM. The
        // checks use contains, so order is not fixed.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/*", share.getType());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertTrue(uris.contains(Uri.fromFile(mPicNew)));
        assertTrue(uris.contains(Uri.fromFile(mPicOld)));

        // 选中录像时整个分享被拒绝
        cells.get(1).performClick();
        // After mVideo is added to the selection, the whole share is refused with a toast. No
        // activity starts, not even one for the two pictures.
        activity.findViewById(R.id.images_manager_share_btn).performClick();
        assertEquals("录像不支持分享", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyFoldersShowNoImages() {
        // Removes all three files so both folders hold nothing before the screen opens.
        mPicOld.delete();
        mPicNew.delete();
        mVideo.delete();
        PictureVideoActivity activity = openGallery(0);
        waitFor(() -> {
            idle();
            return activity.findViewById(R.id.images_no_images_textview).getVisibility() == View.VISIBLE;
        });
        // The list view still exists when empty; only the empty text is added on top.
        assertNotNull(activity.findViewById(R.id.images_listview));
    }
}
