/*
 * Extends EZVIZDevice with indoor-unit state: linked outdoor devices, defence areas, rooms, arming
 * status, two scene types, a user id, and a failure flag with a time for creating a user. The
 * outdoor-device, defence-area and room lists are each guarded by synchronizing on a list object.
 * Readers get shallow clones, so they can iterate without holding the lock while the element
 * objects stay shared. Rooms move between an in-use list and an available list, both under the
 * room list's monitor. The two call cameras are built from the first camera the device reports.
 */
package cybeza.isms.hikvision.com.zhyjtalklib;

import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.ArrayList;

import cybeza.isms.hikvision.com.zhyjtalklib.bean.ConfigConstant;
import cybeza.isms.hikvision.com.zhyjtalklib.bean.DefenceArea;
import cybeza.isms.hikvision.com.zhyjtalklib.bean.DeployConstant;
import cybeza.isms.hikvision.com.zhyjtalklib.bean.EZVIZCamera;
import cybeza.isms.hikvision.com.zhyjtalklib.bean.EZVIZDevice;
import cybeza.isms.hikvision.com.zhyjtalklib.bean.OutDoorDevice;
import cybeza.isms.hikvision.com.zhyjtalklib.bean.Room;
import cybeza.isms.hikvision.com.zhyjtalklib.bean.SmartHomeConstant;

public class IndoorDevice extends EZVIZDevice {

    /**
     * Holds -1 until setUserId is called.
     */
    private int mUserId;

    private ArrayList<OutDoorDevice> mOutDoorDeviceList;

    private ConfigConstant.SCENE_TYPE mSceneType;

    /**
     * Kept apart from mSceneType; both start as SCENE_HOME and are set independently.
     */
    private ConfigConstant.SCENE_TYPE mDeployConfigSceneType;

    private ArrayList<DefenceArea> mDefenceAreaList;

    private ArrayList<Room> mRoomList;

    /**
     * Rooms not in use that can be added later; guarded by the mRoomList monitor, not by its own.
     */
    private ArrayList<Room> mAvailableRoomList;

    private boolean mIsDeploy;

    /**
     * Starts at 0 and is only stored and returned here, never compared.
     */
    private long mCreateEzvizUserFailedTime;

    private boolean mIsCreateEzvizUserFailed;

    public IndoorDevice(EZDeviceInfo deviceInfo) {
        super(deviceInfo);
        mUserId = -1;
        mOutDoorDeviceList = new ArrayList<>();
        mSceneType = ConfigConstant.SCENE_TYPE.SCENE_HOME;
        mDeployConfigSceneType = ConfigConstant.SCENE_TYPE.SCENE_HOME;
        mDefenceAreaList = new ArrayList<>();
        mRoomList = new ArrayList<>();
        mAvailableRoomList = new ArrayList<>();
        mIsDeploy = false;
        mCreateEzvizUserFailedTime = 0;
        mIsCreateEzvizUserFailed = false;

        mRoomList.clear();
        mAvailableRoomList.clear();
        // 前 5 种房间默认启用，其余放入可选列表
        for (int i = 0; i < 9; i++) {
            Room room = new Room(SmartHomeConstant.ROOM_TYPE.values()[i]);
            if (i < 5) {
                room.setDefaultStatus(true);
                mRoomList.add(room);
            } else {
                room.setDefaultStatus(false);
                mAvailableRoomList.add(room);
            }
        }
    }

    public boolean isDeploy() {
        return mIsDeploy;
    }

    public void setDeployStatus(boolean isDeploy) {
        mIsDeploy = isDeploy;
    }

    public ConfigConstant.SCENE_TYPE getSceneType() {
        return mSceneType;
    }

    public void setSceneType(ConfigConstant.SCENE_TYPE mSceneType) {
        this.mSceneType = mSceneType;
    }

    public ConfigConstant.SCENE_TYPE getDeployConfigSceneType() {
        return mDeployConfigSceneType;
    }

    public void setDeployConfigSceneType(ConfigConstant.SCENE_TYPE mSceneType) {
        this.mDeployConfigSceneType = mSceneType;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setCreateEzvizUserFailed(boolean enable) {
        mIsCreateEzvizUserFailed = enable;
    }

    public boolean isCreateEzvizUserFailed() {
        return mIsCreateEzvizUserFailed;
    }

    public void setCreateEzvizUserFailedTime(long time) {
        mCreateEzvizUserFailedTime = time;
    }

    public long getCreateEzvizUserFailedTime() {
        return mCreateEzvizUserFailedTime;
    }

    public void addOutDoorDevice(OutDoorDevice outDoorDevice) {
        // The outdoor-device list is its own lock, so its changes never wait on the defence-area
        // or room lists.
        synchronized (mOutDoorDeviceList) {
            mOutDoorDeviceList.add(outDoorDevice);
        }
    }

    /**
     * Returns null when the device has no cameras. Otherwise it wraps the first camera's
     * EZCameraInfo in a new EZVIZCamera with live-view channel 65534, so the listed camera's own
     * channel is not changed.
     */
    public EZVIZCamera getCallLiveViewCamera() {
        ArrayList<EZVIZCamera> liveViewCameraList = getAllEZVIZCameraWithClone();
        if (liveViewCameraList.isEmpty()) return null;

        EZCameraInfo cameraInfo = liveViewCameraList.get(0).getEZCameraInfo();
        EZVIZCamera camera = new EZVIZCamera(cameraInfo);
        camera.setLiveViewChannelNo(65534);
        return camera;
    }

    /**
     * Built the same way as getCallLiveViewCamera; only the channel number differs, 65535 here.
     */
    public EZVIZCamera getCallIntercomCamera() {
        ArrayList<EZVIZCamera> InterComCameraList = getAllEZVIZCameraWithClone();
        if (InterComCameraList.isEmpty()) return null;

        EZCameraInfo cameraInfo = InterComCameraList.get(0).getEZCameraInfo();
        EZVIZCamera camera = new EZVIZCamera(cameraInfo);
        camera.setLiveViewChannelNo(65535);
        return camera;
    }

    public void addOutDoorDeviceList(ArrayList<OutDoorDevice> addList) {
        synchronized (mOutDoorDeviceList) {
            mOutDoorDeviceList.addAll(addList);
        }
    }

    public void removeOutDoorDevice(OutDoorDevice outDoorDevice) {
        synchronized (mOutDoorDeviceList) {
            mOutDoorDeviceList.remove(outDoorDevice);
        }
    }

    public void clearAllOutDoorDevice() {
        synchronized (mOutDoorDeviceList) {
            mOutDoorDeviceList.clear();
        }
    }

    /**
     * ArrayList.clone is shallow: the returned list can be changed freely, but its OutDoorDevice
     * objects are the device's own.
     */
    public ArrayList<OutDoorDevice> getAllOutDoorDeviceWithClone() {
        synchronized (mOutDoorDeviceList) {
            return (ArrayList<OutDoorDevice>) mOutDoorDeviceList.clone();
        }
    }

    /**
     * Scans under the lock and returns the first device whose number matches, or null if none
     * does.
     */
    public OutDoorDevice queryOutDoorDeviceByDeviceNo(int deviceNo) {
        synchronized (mOutDoorDeviceList) {
            for (OutDoorDevice outDoorDevice : mOutDoorDeviceList) {
                if (deviceNo == outDoorDevice.getDeviceNo()) {
                    return outDoorDevice;
                }
            }
            return null;
        }
    }

    public void addDefenceArea(DefenceArea defenceArea) {
        // Defence areas use their own list as the lock, separate from outdoor devices and rooms.
        synchronized (mDefenceAreaList) {
            mDefenceAreaList.add(defenceArea);
        }
    }

    public void addDefenceAreaList(ArrayList<DefenceArea> defenceAreaList) {
        synchronized (mDefenceAreaList) {
            mDefenceAreaList.addAll(defenceAreaList);
        }
    }

    public void clearAllDefenceArea() {
        synchronized (mDefenceAreaList) {
            mDefenceAreaList.clear();
        }
    }

    public ArrayList<DefenceArea> getAllDefenceAreaWithClone() {
        synchronized (mDefenceAreaList) {
            return (ArrayList<DefenceArea>) mDefenceAreaList.clone();
        }
    }

    /**
     * Filters a snapshot, so no lock is held while comparing detector types.
     */
    private ArrayList<DefenceArea> getDefenceAreaByDetectorType(DeployConstant.DETECTOR_TYPE detectorType) {
        ArrayList<DefenceArea> defenceAreaList = new ArrayList<>();
        ArrayList<DefenceArea> allDefenceArea = getAllDefenceAreaWithClone();
        for (DefenceArea area : allDefenceArea) {
            if (area.getDetectorType() == detectorType) {
                defenceAreaList.add(area);
            }
        }
        return defenceAreaList;
    }

    public boolean isDeployDefenceAreaWithDetectorType(DeployConstant.DETECTOR_TYPE detectorType) {
        ArrayList<DefenceArea> defenceAreaList = getDefenceAreaByDetectorType(detectorType);
        //看是否有该类探测器的防区已布防
        for (DefenceArea area : defenceAreaList) {
            // A current-scene alarm status of 1 counts as armed; if no area has this detector
            // type, the result is false.
            if (area.getCurrentSceneAlarmStatus() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both lists change under one monitor so the move happens as a single step. There is no
     * duplicate check, and removal from the available list matches by Room.equals.
     */
    public void addRoom(Room room) {
        synchronized (mRoomList) {
            mRoomList.add(room);
            mAvailableRoomList.remove(room);
        }
    }

    public void addRoomList(ArrayList<Room> roomList) {
        synchronized (mRoomList) {
            mRoomList.addAll(roomList);
            mAvailableRoomList.removeAll(roomList);
        }
    }

    /**
     * The room is appended to the available list even when it was not found in mRoomList.
     */
    public void deleteRoom(Room room) {
        synchronized (mRoomList) {
            mRoomList.remove(room);
            mAvailableRoomList.add(room);
        }
    }
}
