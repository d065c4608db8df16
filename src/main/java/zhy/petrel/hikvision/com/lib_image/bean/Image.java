/*
 * Holder for one local picture or video. Type, file name, full and thumbnail paths, day string and
 * modification time are fixed at construction; only the selection flag can change. It does not
 * override equals, so lists match entries by identity.
 */
package zhy.petrel.hikvision.com.lib_image.bean;

/**
 * 本地图片或录像
 */
public class Image {

    public enum ImageType {
        PICTURE, VIDEO
    }

    private final ImageType mType;
    /** 文件名(含后缀) */
    private final String mName;
    private final String mImagePath;
    private final String mThumbnailPath;
    /** 日期 yyyy-MM-dd */
    private final String mDate;
    /**
     * Milliseconds from File.lastModified; ImagesManager orders images by it.
     */
    private final long mLastModified;
    /**
     * False on creation. ImagesManager reads it to choose the images to delete or share.
     */
    private boolean mSelected;

    public Image(ImageType type, String name, String imagePath, String thumbnailPath, String date, long lastModified) {
        mType = type;
        mName = name;
        mImagePath = imagePath;
        mThumbnailPath = thumbnailPath;
        mDate = date;
        mLastModified = lastModified;
    }

    public ImageType getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public String getThumbnailPath() {
        return mThumbnailPath;
    }

    public String getDate() {
        return mDate;
    }

    public long getLastModified() {
        return mLastModified;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
