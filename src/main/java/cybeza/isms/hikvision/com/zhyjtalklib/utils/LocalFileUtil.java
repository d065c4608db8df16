/*
 * Builds file names and paths for captures, recordings and thumbnails under an ivms_zhy folder on
 * external storage. getFormatedFileName makes a safe, time-stamped name. The get...FullPath
 * methods add a suffix and pass the name to getPath. getPath resolves the folder through getFolder
 * and can create it. Every path method returns null when storage is not mounted.
 */
package cybeza.isms.hikvision.com.zhyjtalklib.utils;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 本地文件路径: 抓图、录像、缩略图都放在 SD 卡的应用目录下
 */
public class LocalFileUtil {

    public static final String ROOT_FOLDER = "ivms_zhy";
    public static final String CAPTURE_FOLDER = "capture";
    public static final String RECORD_FOLDER = "record";
    public static final String THUMBNAILS_FOLDER = "thumbnails";
    public static final String PICTURE_SUFFIX = ".jpg";
    public static final String RECORD_SUFFIX = ".mp4";

    /**
     * 文件名: 17 位时间串原样使用, 其他名字去掉非法字符后加上时间
     */
    public static String getFormatedFileName(String name) {
        // Backslash, slash, colon, star, question mark, quote, angle brackets, pipe and whitespace
        // become underscores; null becomes an empty name.
        String fileName = name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
        // yyyyMMddHHmmssSSS gives 17 digits (4+2+2+2+2+2+3), so a name that is already such a time
        // string is kept as it is.
        if (fileName.matches("\\d{17}")) {
            return fileName;
        }
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
        // For example, "cam 1" becomes "cam_1_" followed by the 17-digit time, and an empty name
        // becomes the time alone.
        return fileName.isEmpty() ? time : fileName + "_" + time;
    }

    public static String getCaptureFileFullPath(String fileName, boolean createFolder) {
        return getPath(CAPTURE_FOLDER, fileName + PICTURE_SUFFIX, createFolder);
    }

    public static String getRecordFileFullPath(String fileName, boolean createFolder) {
        return getPath(RECORD_FOLDER, fileName + RECORD_SUFFIX, createFolder);
    }

    public static String getThumbnailsFileFullPath(String fileName, boolean createFolder) {
        return getPath(THUMBNAILS_FOLDER, fileName + PICTURE_SUFFIX, createFolder);
    }

    public static String getFileFullPath(String fileName, boolean createFolder) {
        // Puts a .jpg file directly in the root folder.
        return getPath(null, fileName + PICTURE_SUFFIX, createFolder);
    }

    /**
     * 文件夹, SD 卡不可用时为 null
     */
    public static File getFolder(String folder) {
        if (!UtilSDCard.isSDCardUsable()) {
            return null;
        }
        File root = new File(Environment.getExternalStorageDirectory(), ROOT_FOLDER);
        return folder == null ? root : new File(root, folder);
    }

    private static String getPath(String folder, String fileName, boolean createFolder) {
        File dir = getFolder(folder);
        if (dir == null) {
            return null;
        }
        // With createFolder false, the path is returned even when the folder does not exist; a
        // failed mkdirs gives null.
        if (createFolder && !dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, fileName).getPath();
    }
}
