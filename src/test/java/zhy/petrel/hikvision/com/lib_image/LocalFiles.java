/*
 * Sets up the card state the image tests need. It mounts a simulated card with a chosen free
 * space, wipes the app's storage folders, and writes pictures, recordings and thumbnails where
 * LocalFileUtil puts them. Each written file gets a chosen last-modified time, and the gallery
 * groups by that time. Call mountSdCard first in every test, because it deletes everything under
 * the folder the other writers fill.
 */
package zhy.petrel.hikvision.com.lib_image;

import android.graphics.Bitmap;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import cybeza.isms.hikvision.com.zhyjtalklib.utils.LocalFileUtil;

/**
 * 测试用: 像抓图和录像那样在 LocalFileUtil 的目录里放文件
 */
final class LocalFiles {

    private LocalFiles() {
    }

    /** 存储卡挂载, 剩余 availableBytes 字节 */
    static void mountSdCard(long availableBytes) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setFreeSpace(availableBytes);
        // Deletes the whole tree LocalFileUtil returns for a null subfolder, so no file from an
        // earlier test remains.
        deleteTree(LocalFileUtil.getFolder(null));
    }

    static void setFreeSpace(long availableBytes) {
        // Free space is given in 4096-byte blocks, rounded down: 256 MiB + 4096 gives 65537
        // blocks. The total block count is set to twice the free count.
        int blocks = (int) (availableBytes / 4096);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 2, blocks, blocks);
    }

    static long time(String dateTime) {
        try {
            // Parses in the JVM's default time zone. A malformed string fails the calling test
            // with AssertionError.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(dateTime).getTime();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** 抓图及缩略图 */
    static File picture(String name, String dateTime) throws IOException {
        File file = new File(LocalFileUtil.getCaptureFileFullPath(name, true));
        writeJpeg(file, 320, 180);
        writeJpeg(new File(LocalFileUtil.getThumbnailsFileFullPath(name, true)), 88, 72);
        // Set after the writes, because writing the file would otherwise replace the chosen time.
        file.setLastModified(time(dateTime));
        return file;
    }

    /** 录像(录像 SDK 写的格式)及缩略图 */
    static File recording(String name, String dateTime, long durationMs) throws IOException {
        File file = new File(LocalFileUtil.getRecordFileFullPath(name, true));
        // Writes two lines, a header and the duration in ms. The player reports that duration as
        // the total time, so 120000 shows as 00:02:00.
        write(file, "EZREC1\n" + durationMs + "\n");
        writeJpeg(new File(LocalFileUtil.getThumbnailsFileFullPath(name, true)), 88, 72);
        file.setLastModified(time(dateTime));
        return file;
    }

    static void write(File file, String content) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
    }

    private static void writeJpeg(File file, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid fill compressed at quality 90 gives a small JPEG that decodes correctly.
        bitmap.eraseColor(0xFF336699);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    private static void deleteTree(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Deletes children first, since a directory must be empty before it can be deleted.
        // listFiles returns null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
