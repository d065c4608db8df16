/*
 * Singleton index of the local capture pictures and record videos, grouped by the yyyy-MM-dd day
 * of each file's last-modified time. loadLocalImages scans both folders without the lock, then
 * replaces the whole map under it; addImage and deleteImage update the map in place. Days are kept
 * newest first by the map's reverse order, and images within a day newest first by NEWEST_FIRST.
 * The list readers return copies but share the Image objects, so selecting, deleting and sharing
 * act on whatever is flagged on them at the time.
 */
package zhy.petrel.hikvision.com.lib_image;

import android.net.Uri;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import cybeza.isms.hikvision.com.zhyjtalklib.utils.LocalFileUtil;
import zhy.petrel.hikvision.com.lib_image.bean.Image;

/**
 * 本地图片和录像管理: 抓图在 capture 目录, 录像在 record 目录, 缩略图在 thumbnails 目录(同名 .jpg)。
 * 按日期分组, 新的日期在前, 同一天内新的在前。
 */
public class ImagesManager {

    private static ImagesManager mInstance;

    /** 日期(yyyy-MM-dd) 到当天的图片, 日期倒序 */
    private final TreeMap<String, List<Image>> mImageMap = new TreeMap<String, List<Image>>(Collections.<String>reverseOrder());

    private static final Comparator<Image> NEWEST_FIRST = new Comparator<Image>() {
        @Override
        public int compare(Image lhs, Image rhs) {
            // The later modification time comes first. On a tie, the name that sorts later comes
            // first, so only images with equal time and name compare equal.
            if (lhs.getLastModified() != rhs.getLastModified()) {
                return lhs.getLastModified() > rhs.getLastModified() ? -1 : 1;
            }
            return rhs.getName().compareTo(lhs.getName());
        }
    };

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized ImagesManager getInstance() {
        if (mInstance == null) {
            mInstance = new ImagesManager();
        }
        return mInstance;
    }

    private ImagesManager() {
    }

    /**
     * 重新读取本地的图片和录像(在后台线程调用)
     */
    public void loadLocalImages() {
        List<Image> images = new ArrayList<Image>();
        scanFolder(LocalFileUtil.CAPTURE_FOLDER, LocalFileUtil.PICTURE_SUFFIX, Image.ImageType.PICTURE, images);
        scanFolder(LocalFileUtil.RECORD_FOLDER, LocalFileUtil.RECORD_SUFFIX, Image.ImageType.VIDEO, images);
        // Scanning runs outside the lock; clearing and refilling happen under it, so synchronized
        // readers never see a half-filled map.
        synchronized (this) {
            mImageMap.clear();
            for (Image image : images) {
                putImage(image);
            }
        }
    }

    private void scanFolder(String folderName, String suffix, Image.ImageType type, List<Image> out) {
        File folder = LocalFileUtil.getFolder(folderName);
        // A missing folder or a failed listFiles gives null, which is treated as an empty folder.
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return;
        }
        // Created per scan. Day strings use the default time zone, so the day an image is grouped
        // under follows that zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        for (File file : files) {
            String name = file.getName();
            if (!file.isFile() || !name.endsWith(suffix)) {
                continue;
            }
            // The file name without its suffix, used to build the thumbnail path.
            String baseName = name.substring(0, name.length() - suffix.length());
            String thumbnailPath = LocalFileUtil.getThumbnailsFileFullPath(baseName, false);
            long lastModified = file.lastModified();
            out.add(new Image(type, name, file.getPath(), thumbnailPath,
                    dateFormat.format(new Date(lastModified)), lastModified));
        }
    }

    private void putImage(Image image) {
        List<Image> list = mImageMap.get(image.getDate());
        if (list == null) {
            list = new ArrayList<Image>();
            mImageMap.put(image.getDate(), list);
        }
        list.add(image);
        // Re-sorted after every add, so each day list stays newest first whether images come from
        // a scan or from addImage.
        Collections.sort(list, NEWEST_FIRST);
    }

    public synchronized List<String> getDateList() {
        // A copy of the day keys in map order, newest day first.
        return new ArrayList<String>(mImageMap.keySet());
    }

    public synchronized List<Image> getImageListForDate(String date) {
        List<Image> list = mImageMap.get(date);
        // An unknown day gives an empty list, not null. The copy shares the Image objects, so
        // setSelected on them changes the stored entries.
        return list == null ? new ArrayList<Image>() : new ArrayList<Image>(list);
    }

    /**
     * Linear search by file name within one day; returns null when the day or the name is absent.
     */
    public synchronized Image getImage(String date, String name) {
        List<Image> list = mImageMap.get(date);
        if (list != null) {
            for (Image image : list) {
                if (image.getName().equals(name)) {
                    return image;
                }
            }
        }
        return null;
    }

    public synchronized void addImage(Image image) {
        putImage(image);
    }

    /**
     * 删除图片(录像)文件及其缩略图
     */
    public synchronized void deleteImage(Image image) {
        List<Image> list = mImageMap.get(image.getDate());
        if (list != null) {
            // Image does not override equals, so List.remove removes only this same object.
            list.remove(image);
            // Drops a day once it is empty, so getDateList never lists a day with no images.
            if (list.isEmpty()) {
                mImageMap.remove(image.getDate());
            }
        }
        // Files are deleted even if the Image was not found in the map.
        deleteFile(image.getImagePath());
        deleteFile(image.getThumbnailPath());
    }

    public synchronized void deleteSelectedImages() {
        // getSelectedImages returns a separate list, so deleteImage can change the day lists
        // without disturbing this loop.
        for (Image image : getSelectedImages()) {
            deleteImage(image);
        }
    }

    public synchronized ArrayList<Uri> shareSelectedImages() {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (Image image : getSelectedImages()) {
            // Builds a file Uri for each selected image path, newest day first.
            uris.add(Uri.fromFile(new File(image.getImagePath())));
        }
        return uris;
    }

    /**
     * Called only from synchronized methods, so it always reads the map under the lock.
     */
    private List<Image> getSelectedImages() {
        List<Image> selected = new ArrayList<Image>();
        for (Map.Entry<String, List<Image>> entry : mImageMap.entrySet()) {
            Iterator<Image> iter = entry.getValue().iterator();
            while (iter.hasNext()) {
                Image image = iter.next();
                if (image.isSelected()) {
                    selected.add(image);
                }
            }
        }
        return selected;
    }

    private static void deleteFile(String path) {
        // Null paths and files that do not exist are skipped.
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
