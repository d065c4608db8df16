/*
 * A single callback with no arguments or result; which images it concerns is not passed and must
 * come from the implementer's own state.
 */
package zhy.petrel.hikvision.com.lib_image;

/**
 * 确认删除图片的回调
 */
public interface OnDeleteImageListener {
    void onDeleteImage();
}
