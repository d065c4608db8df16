/*
 * Pairs an EZVIZ SDK device record with two camera lists: a general one changed through the add,
 * remove and clear methods, and a live-view one that this class only searches. Every list access
 * locks on the list itself, and readers receive a shallow copy or one matched camera.
 */
package cybeza.isms.hikvision.com.zhyjtalklib.bean;

import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.ArrayList;

public class EZVIZDevice {
    private EZDeviceInfo mEZDeviceInfo=null;
    private ArrayList<EZVIZCamera> mEZVIZCameraList=new ArrayList<>();
    protected ArrayList<EZVIZCamera> mLiveViewCameraList=new ArrayList<>();


    public EZVIZDevice(EZDeviceInfo ezDeviceInfo) {
        mEZDeviceInfo=ezDeviceInfo;
    }

    public EZDeviceInfo getEZDeviceInfo(){
        return mEZDeviceInfo;
    }

    public String getDeviceSerial(){
        return mEZDeviceInfo.getDeviceSerial();
    }

    public String getDeviceName() {
        return mEZDeviceInfo.getDeviceName();
    }

    public String getDeviceType() {
        return mEZDeviceInfo.getDeviceType();
    }

    public String getDeviceVersion() {
        return mEZDeviceInfo.getDeviceVersion();
    }

    public boolean isOnline(){
        // Status 1 means online; a null record yields false rather than throwing, unlike the other
        // getters.
        return mEZDeviceInfo!=null ? mEZDeviceInfo.getStatus()==1 : false;
    }

    public void addEZVIZCamera(EZVIZCamera camera) {
        synchronized (mEZVIZCameraList) {
            mEZVIZCameraList.add(camera);
        }
    }

    public void addEZVIZCameraList(ArrayList<EZVIZCamera> cameraList) {
        synchronized (mEZVIZCameraList) {
            mEZVIZCameraList.addAll(cameraList);
        }
    }

    public void removeEZVIZCamera(EZVIZCamera camera) {
        synchronized (mEZVIZCameraList) {
            mEZVIZCameraList.remove(camera);
        }
    }

    public void clearAllEZVIZCamera() {
        synchronized (mEZVIZCameraList) {
            mEZVIZCameraList.clear();
        }
    }

    /**
     * The clone copies only the list, so the cameras are shared, but adding to or removing from
     * the copy leaves the device's list unchanged.
     */
    public ArrayList<EZVIZCamera> getAllEZVIZCameraWithClone() {
        synchronized (mEZVIZCameraList) {
            return (ArrayList<EZVIZCamera>) mEZVIZCameraList.clone();
        }
    }

    /**
     * Returns the first camera whose live-view channel equals the argument, or null; with
     * live-view channels 1 and 2, asking for 3 gives null.
     */
    public EZVIZCamera queryLiveViewCameraByChannelNo(int logicChannelNo) {
        synchronized (mLiveViewCameraList) {
            for (EZVIZCamera camera : mLiveViewCameraList) {
                if (logicChannelNo == camera.getLiveViewChannelNo()) {
                    return camera;
                }
            }
            return null;
        }
    }

    /**
     * Matches the SDK camera number, not the live-view channel, so a camera renumbered for live
     * view is still found here by its original number.
     */
    public EZVIZCamera queryEZVIZCameraByChannelNo(int logicChannelNo) {
        synchronized (mEZVIZCameraList) {
            for (EZVIZCamera camera : mEZVIZCameraList) {
                if (logicChannelNo == camera.getChannelNo()) {
                    return camera;
                }
            }
            return null;
        }
    }

}
