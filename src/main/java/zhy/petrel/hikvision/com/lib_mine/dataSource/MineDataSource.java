/*
 * Declares the asynchronous operations of the personal section, each reporting through its own
 * callback with a success payload or a string failure code.
 */
package zhy.petrel.hikvision.com.lib_mine.dataSource;

import java.io.File;

import zhy.petrel.hikvision.com.lib_mine.face.bean.FaceInfo;
import zhy.petrel.hikvision.com.lib_mine.twoDimension.bean.QrCode;

import cybeza.isms.hikvision.com.zhyjtalklib.IndoorDevice;

public interface MineDataSource {

    interface FaceInfoCallBack {
        void onSuccess(FaceInfo faceInfo);

        void onFailure(String code);
    }

    interface DynamicQrCodeCallBack {
        void onSuccess(QrCode qrCode);

        void onFailure(String code);
    }

    interface CollectFaceInfoCallBack {
        void onSuccess();

        void onFailure(String code);
    }

    interface LoginOutCallBack {
        void onSuccess();

        void onFailure(String code);
    }

    /**
     * Unlike the other callbacks, failure here carries no code.
     */
    interface DeployCallBack {
        void onSuccess(IndoorDevice indoorDevice);
        void onFailure();

    }
    void logoutForC(String userID, LoginOutCallBack callBack);

    void getDynamicQrCodeForOwner(String userID, String cardnum, DynamicQrCodeCallBack callBack);

    void getFaceInfo(String userID, FaceInfoCallBack callBack);

    void collectFaceInfo(String userID, File file, CollectFaceInfoCallBack callBack);

    /**
     * Has no callback, so callers get no report of the outcome.
     */
    void removeDeviceInfoForC(String userID, String deviceToken);

    void getDefenceAreaStatus(DeployCallBack callBack);

}
