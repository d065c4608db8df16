/*
 * Pairs a day string with its images. The list is stored as given, not copied, so later changes to
 * it show through getThumbnailList and getGroupSize.
 */
package zhy.petrel.hikvision.com.lib_image.bean;

import java.util.List;

/**
 * 同一天的图片和录像
 */
public class ImagesGroup {
    private final String mDate;
    private final List<Image> mThumbnailList;

    public ImagesGroup(String date, List<Image> thumbnailList) {
        mDate = date;
        mThumbnailList = thumbnailList;
    }

    public String getDate() {
        return mDate;
    }

    public List<Image> getThumbnailList() {
        return mThumbnailList;
    }

    public int getGroupSize() {
        return mThumbnailList.size();
    }
}
