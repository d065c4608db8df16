/*
 * Wraps one camera record from the EZVIZ SDK and keeps a separate live-view name and channel
 * number. These start as copies of the SDK values but can be changed on their own, while the plain
 * getters always read the SDK record.
 */
package cybeza.isms.hikvision.com.zhyjtalklib.bean;

import com.videogo.openapi.bean.EZCameraInfo;

/**
 * 萤石摄像机对象
 */
public class EZVIZCamera {
    public enum PLAY_STATUS {
        IDLE,
        STARTING,
        PLAYING,
        STOPPING,
    }

    private EZCameraInfo mEZCameraInfo=null;

    private String mLiveViewCameraName = null;
    private int mLiveViewChannelNo = -1;
    /**
     * 播放的状态
     */
    private PLAY_STATUS mPlayStatus=PLAY_STATUS.IDLE;
    private final static Object mLiveViewObject = new Object();

    /**
     * A null camera record throws NullPointerException here, because its name and number are read
     * at once.
     */
    public EZVIZCamera(EZCameraInfo ezCameraInfo) {
        mEZCameraInfo=ezCameraInfo;
        mLiveViewCameraName=mEZCameraInfo.getCameraName();
        mLiveViewChannelNo=mEZCameraInfo.getCameraNo();

    }

    public EZCameraInfo getEZCameraInfo(){
        return mEZCameraInfo;
    }

    public String getDeviceSerial(){
        return mEZCameraInfo.getDeviceSerial();
    }

    public String getCameraName() {
        return mEZCameraInfo.getCameraName();
    }

    public int getChannelNo() {
        return mEZCameraInfo.getCameraNo();
    }
    
    public String getLiveViewCameraName() {
        return mLiveViewCameraName;
    }

    public void setLiveViewCameraName(String cameraName) {
        mLiveViewCameraName = cameraName;
    }

    /**
     * May differ from getChannelNo once setLiveViewChannelNo is called;
     * EZVIZDevice.queryLiveViewCameraByChannelNo matches on this value.
     */
    public int getLiveViewChannelNo() {
        return mLiveViewChannelNo;
    }

    public void setLiveViewChannelNo(int liveViewChannelNo){
        mLiveViewChannelNo=liveViewChannelNo;
    }

    public PLAY_STATUS getPlayStatus() {
        return mPlayStatus;
    }



}
