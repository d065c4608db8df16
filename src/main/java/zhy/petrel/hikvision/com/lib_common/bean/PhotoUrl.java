/*
 * Holds the photo URL string returned after an upload, with a plain getter and setter.
 */
package zhy.petrel.hikvision.com.lib_common.bean;

/**
 * Description ： 上传头像后平台返回的图片地址
 */
public class PhotoUrl {
    private String photoUrl;

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
