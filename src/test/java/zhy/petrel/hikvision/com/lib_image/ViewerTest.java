/*
 * Tests the full-size viewer as reached from the gallery. setUp uses a GalleryTest instance to
 * place the same three files. openViewer opens the gallery, taps a cell and builds the viewer from
 * the intent that tap started. Pages follow the gallery order, mPicNew, mVideo, mPicOld, so cell n
 * opens page n+1 of 3. tearDown destroys the viewers first and then the galleries held by the
 * GalleryTest instance.
 */
package zhy.petrel.hikvision.com.lib_image;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zhy.petrel.hikvision.com.lib_image.activity.ImagesViewActivity;
import zhy.petrel.hikvision.com.lib_image.activity.LocalPlayActivity;
import zhy.petrel.hikvision.com.lib_image.activity.PictureVideoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zhy.petrel.hikvision.com.lib_image.GalleryTest.idle;
import static zhy.petrel.hikvision.com.lib_image.GalleryTest.text;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    private final GalleryTest mGallery = new GalleryTest();
    private final List<ActivityController<?>> mControllers = new ArrayList<>();
    private File mPicOld;
    private File mPicNew;
    private File mVideo;

    /** 与图片管理的测试放同样的三个文件 */
    @Before
    public void setUp() throws Exception {
        // Copies the files out after GalleryTest has written them.
        mGallery.setUp();
        mPicOld = mGallery.mPicOld;
        mPicNew = mGallery.mPicNew;
        mVideo = mGallery.mVideo;
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : mControllers) {
            controller.pause().stop().destroy();
        }
        mGallery.tearDown();
    }

    /** 在图片管理中点第 cell 格, 打开大图浏览 */
    private ImagesViewActivity openViewer(int cell) {
        PictureVideoActivity gallery = mGallery.openGallery(3);
        // Outside edit mode, tapping a cell starts the viewer instead of selecting the cell.
        GalleryTest.cells(gallery).get(cell).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ImagesViewActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ImagesViewActivity> controller =
                Robolectric.buildActivity(ImagesViewActivity.class, intent).setup();
        mControllers.add(controller);
        idle();
        return controller.get();
    }

    private void confirmDelete(ImagesViewActivity viewer) {
        // Opens the confirmation dialog and accepts it, then idles so the pager and title refresh.
        viewer.findViewById(R.id.image_view_delete_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void swipesThroughAllImagesAndDeletesWithConfirmation() {
        ImagesViewActivity viewer = openViewer(0);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.images_viewpager);
        assertEquals("1/3", text(viewer, R.id.image_view_title));
        assertEquals(3, pager.getAdapter().getCount());

        // The title changes only after idle lets the page change settle.
        pager.setCurrentItem(1);
        idle();
        assertEquals("2/3", text(viewer, R.id.image_view_title));
        pager.setCurrentItem(2);
        idle();
        assertEquals("3/3", text(viewer, R.id.image_view_title));

        // 取消时不删除
        viewer.findViewById(R.id.image_view_delete_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling leaves mPicOld, the page-3 file, in place.
        assertTrue(mPicOld.exists());

        // 删除最后一张: 页码跟着回到新的最后一张
        confirmDelete(viewer);
        // Deleting the last page moves to the new last page: 3 pages become 2, the title reads
        // 2/2, and mVideo is now shown.
        assertFalse(mPicOld.exists());
        assertEquals("2/2", text(viewer, R.id.image_view_title));
        assertEquals(2, pager.getAdapter().getCount());

        confirmDelete(viewer);
        assertFalse(mVideo.exists());
        assertEquals("1/1", text(viewer, R.id.image_view_title));

        // Deleting the only page left finishes the viewer.
        confirmDelete(viewer);
        assertFalse(mPicNew.exists());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void videoPageOpensLocalPlayAndIsNotShared() {
        ImagesViewActivity viewer = openViewer(1);
        // Cell 1 is the recording, so the viewer opens on page 2.
        assertEquals("2/3", text(viewer, R.id.image_view_title));

        viewer.findViewById(R.id.image_view_share_btn).performClick();
        // Share is refused on a video page.
        assertEquals("录像不支持分享", ShadowToast.getTextOfLatestToast());

        // The play button on the video page starts local playback. It passes the file path and the
        // viewer's position, 2 of 3, as extras.
        View page = viewer.findViewById(R.id.images_video_play_btn);
        page.performClick();
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(LocalPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(mVideo.getPath(), intent.getStringExtra("file_path"));
        assertEquals(2, intent.getIntExtra("current_index", 0));
        assertEquals(3, intent.getIntExtra("all_count", 0));
    }

    @Test
    public void sharesTheShownPicture() {
        ImagesViewActivity viewer = openViewer(2);
        viewer.findViewById(R.id.image_view_share_btn).performClick();
        Intent share = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("file://" + mPicOld.getPath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
