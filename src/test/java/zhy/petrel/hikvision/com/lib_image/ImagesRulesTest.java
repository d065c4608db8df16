/*
 * Checks ImagesManager and CaptureBusiness directly, with no screen, against files that LocalFiles
 * places on a simulated card. The tests cover how files are grouped and ordered by date, how adds
 * and deletes change the groups, and when writing a capture or a thumbnail refuses to run. Each
 * test first mounts a fresh 1 GiB card with empty folders.
 */
package zhy.petrel.hikvision.com.lib_image;

import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import cybeza.isms.hikvision.com.zhyjtalklib.utils.LocalFileUtil;
import zhy.petrel.hikvision.com.lib_common.bean.JpegData;
import zhy.petrel.hikvision.com.lib_image.bean.Image;
import zhy.petrel.hikvision.com.lib_image.capture.CaptureBusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImagesRulesTest {

    private static final long MIB = 1024L * 1024;

    @Before
    public void setUp() {
        LocalFiles.mountSdCard(1024 * MIB);
    }

    /**
     * Joins the names and marks videos with (v), so an ordered group can be compared as one
     * string, e.g. c.mp4(v) e.mp4(v) b.jpg.
     */
    private static String names(List<Image> images) {
        StringBuilder sb = new StringBuilder();
        for (Image image : images) {
            sb.append(image.getName()).append(image.getType() == Image.ImageType.VIDEO ? "(v) " : " ");
        }
        return sb.toString().trim();
    }

    @Test
    public void imagesAreGroupedByDateNewestFirst() throws Exception {
        // The names carry no date, so grouping can come only from the last-modified times set
        // here. Of these, c (18:30), e (12:00) and b (08:00) share 05-02.
        LocalFiles.picture("a", "2024-04-30 23:59");
        LocalFiles.picture("b", "2024-05-02 08:00");
        LocalFiles.recording("c", "2024-05-02 18:30", 5000);
        LocalFiles.picture("d", "2024-05-01 00:00");
        LocalFiles.recording("e", "2024-05-02 12:00", 5000);
        // 其他文件不算
        LocalFiles.write(new File(LocalFileUtil.getFolder(LocalFileUtil.CAPTURE_FOLDER), "x.tmp"), "x");
        LocalFiles.write(new File(LocalFileUtil.getFolder(LocalFileUtil.RECORD_FOLDER), "y.jpg"), "y");

        ImagesManager manager = ImagesManager.getInstance();
        manager.loadLocalImages();

        assertEquals(Arrays.asList("2024-05-02", "2024-05-01", "2024-04-30"), manager.getDateList());
        // Within a day the order is newest first regardless of type: 18:30, 12:00, 08:00.
        assertEquals("c.mp4(v) e.mp4(v) b.jpg", names(manager.getImageListForDate("2024-05-02")));
        assertEquals("d.jpg", names(manager.getImageListForDate("2024-05-01")));
        Image video = manager.getImage("2024-05-02", "c.mp4");
        // A video's thumbnail is the file with the same base name in the thumbnail folder.
        assertEquals(LocalFileUtil.getThumbnailsFileFullPath("c", false), video.getThumbnailPath());

        // 新加的图片排在当天最前; 删掉当天最后一张时日期也去掉
        long now = LocalFiles.time("2024-05-01 09:00");
        // The path does not need to exist for addImage to accept it. f at 09:00 ends up ahead of d
        // at 00:00.
        manager.addImage(new Image(Image.ImageType.PICTURE, "f.jpg", "/nonexistent/f.jpg", null, "2024-05-01", now));
        assertEquals("f.jpg d.jpg", names(manager.getImageListForDate("2024-05-01")));
        // a is the only image on 04-30, so deleting it removes the picture file, its thumbnail and
        // the date itself.
        manager.deleteImage(manager.getImage("2024-04-30", "a.jpg"));
        assertEquals(Arrays.asList("2024-05-02", "2024-05-01"), manager.getDateList());
        assertFalse(new File(LocalFileUtil.getCaptureFileFullPath("a", false)).exists());
        assertFalse(new File(LocalFileUtil.getThumbnailsFileFullPath("a", false)).exists());
        assertNull(manager.getImage("2024-04-30", "a.jpg"));

        // 存储卡不可用时没有图片
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Reloading with the card removed leaves no dates at all.
        manager.loadLocalImages();
        assertTrue(manager.getDateList().isEmpty());
    }

    @Test
    public void captureNeedsUsableCardAndMoreThan256MiB() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        String path = LocalFileUtil.getCaptureFileFullPath("cap", true);
        CaptureBusiness capture = CaptureBusiness.getInstance();

        // 正好 256 MiB 也不够
        LocalFiles.setFreeSpace(256 * MIB);
        // 256 MiB is 65536 blocks of 4096 bytes, exactly the limit. It is refused with a toast and
        // no file is written, so the free space must be strictly greater than 256 MiB.
        assertFalse(capture.createPicture(bitmap, path));
        assertEquals("存储空间不足", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(path).exists());

        // One extra block, 256 MiB + 4096, is enough. The file written is non-empty, and
        // getFilePath reports the path just used.
        LocalFiles.setFreeSpace(256 * MIB + 4096);
        assertTrue(capture.createPicture(bitmap, path));
        assertTrue(new File(path).length() > 0);
        assertEquals(path, capture.getFilePath());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Thumbnail writing checks the card state as well, and shows its own toast when the card
        // is unavailable.
        assertFalse(capture.createThumbnailsPicture(bitmap, path + ".thumb"));
        assertEquals("存储卡不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thumbnailOfUndecodableJpegFailsAndLeavesNoFile() {
        JpegData jpeg = new JpegData();
        // These bytes do not decode as a JPEG, though the declared size matches them. The call
        // must fail and leave no partial file behind.
        jpeg.jpegBuffer = "not a jpeg".getBytes();
        jpeg.jpegSize = jpeg.jpegBuffer.length;
        jpeg.picWidth = 640;
        jpeg.picHeight = 360;
        String path = LocalFileUtil.getThumbnailsFileFullPath("bad", true);
        assertFalse(CaptureBusiness.getInstance().createThumbnailsPicture(jpeg, path));
        assertFalse(new File(path).exists());
    }
}
