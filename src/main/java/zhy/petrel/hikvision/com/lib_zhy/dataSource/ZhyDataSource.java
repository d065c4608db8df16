/*
 * Declares the asynchronous operations the zhy module asks of its data layer; each reports back
 * through one of the nested callback interfaces rather than a return value. HTTP-backed calls
 * report failures as ConstantsType strings, while the device calls use callbacks with no failure
 * code. callLift, remoteUnlock and sendAppKey take no callback at all.
 */
package zhy.petrel.hikvision.com.lib_zhy.dataSource;

import java.util.ArrayList;
import java.util.List;

import zhy.petrel.hikvision.com.lib_zhy.bean.FunctionUrl;
import zhy.petrel.hikvision.com.lib_zhy.bean.InnerDoorDevice;

import cybeza.isms.hikvision.com.zhyjtalklib.bean.ConfigConstant;
import cybeza.isms.hikvision.com.zhyjtalklib.bean.OutDoorDevice;

public interface ZhyDataSource {

    void getInnerPhoneList(String userId, InnerPhoneCallBack callBac);

    void getDoorPhoneList(String userId, DoorPhoneCallBack callBac);


    void getOutDoorDeviceList(String deviceSerial,OutDoorListCallBack callBack);


    void sendAppKey(final String deviceSerial, final String appKey);

    void getDeployStatus(final String deviceSerial,CallBack callBack);


    void getSceneMode(String deviceSerial, SceneModeCallBack callBack);

    void setSceneMode(String deivceSerial,ConfigConstant.SCENE_TYPE sceneType, SceneModeCallBack callBack);

    void setDeployStatusCancel(String deivceSerial, CallBack callBack);

    void callLift(String deivceSerial);

    void remoteUnlock(String deivceSerili, byte lockType, int channel);

    //预约
    void getFirstAppointParam(AppointMentInfoCallBack callBack);
    //获取缴费接口
    void getFunctionUrl(FunctionUrlCallBack callBack);

    public interface InnerPhoneCallBack{
        void onSuccess(InnerDoorDevice innerDoorDevice);
        void onFailure(String code);
    }

    public interface DoorPhoneCallBack{
        void onSuccess(List<InnerDoorDevice> innerDoorDevices);
        void onFailure(String code);
    }

    /**
     * Has no failure method; the implementation passes the SDK's list straight through, null
     * included.
     */
    public interface OutDoorListCallBack{
        void onSuccess(ArrayList<OutDoorDevice> outDoorDevices);
    }

    public interface CallBack {
        void onSuccess();

        void onFailure();
    }
    /**
     * onSuccess receives the scene type that was read or set.
     */
    public interface SceneModeCallBack {
        void onSuccess(ConfigConstant.SCENE_TYPE sceneType);

        void onFailure();
    }
    /**
     * onSucess is typed Object because the implementation may pass an AppointmentInfoParam from
     * either appointment library, or null when no visitor is found.
     */
    public interface AppointMentInfoCallBack {
        void onSucess(Object appointmentInfoParam);

        void onFailure(String code);
    }

    public interface FunctionUrlCallBack{
        void onSuccess(FunctionUrl fuctionUrl);
        void onFailure(String code);
    }

}
