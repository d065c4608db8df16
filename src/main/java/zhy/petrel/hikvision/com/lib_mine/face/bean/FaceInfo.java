package zhy.petrel.hikvision.com.lib_mine.face.bean;

import zhy.petrel.hikvision.com.lib_common.bean.PhotoUrl;

/**
 * 平台登记的人脸信息: 人脸照片地址 (photoUrl), 未登记时为空
 */
public class FaceInfo extends PhotoUrl {
}
