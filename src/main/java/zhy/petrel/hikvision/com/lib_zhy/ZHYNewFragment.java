/*
 * Builds the home screen and runs household device actions through the remote data source.
 * onCreateView shows the intercom, visitor and parking sections according to Config flags, wires
 * every button to onClick and calls loadData, which sends the requests for each enabled section.
 * The indoor unit from getInnerPhoneList is kept in mIndoorDevice and is the shared key for scene,
 * arming and lift requests. onClick handles bluetooth door opening, appointments and parking
 * first, and ignores every other button while no indoor unit has arrived.
 */
package zhy.petrel.hikvision.com.lib_zhy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import cybeza.isms.hikvision.com.zhyjtalklib.bean.ConfigConstant;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.LoadView;
import zhy.petrel.hikvision.com.lib_common.utils.LoadingUtil;
import zhy.petrel.hikvision.com.lib_park.ParkNewActivity;
import zhy.petrel.hikvision.com.lib_zhy.adapter.DoorPhoneAdapter;
import zhy.petrel.hikvision.com.lib_zhy.bean.FunctionUrl;
import zhy.petrel.hikvision.com.lib_zhy.bean.InnerDoorDevice;
import zhy.petrel.hikvision.com.lib_zhy.dataSource.RemoteZhyDataSource;
import zhy.petrel.hikvision.com.lib_zhy.dataSource.ZhyDataSource;

/**
 * 首页: 按平台开通的子系统显示可视对讲、访客预约、智慧停车的入口。
 * 取到本户室内机后把它的序列号存入 Config (消息与布防界面读取), 并通知各页刷新。
 */
public class ZHYNewFragment extends Fragment implements View.OnClickListener {

    /**
     * One data source for the fragment's whole life; every request, including those answered by
     * the shared scene callback, goes through it.
     */
    private final ZhyDataSource mDataSource = new RemoteZhyDataSource();
    /**
     * Null until getInnerPhoneList returns a unit; onClick ignores the indoor-unit buttons while
     * it is null.
     */
    private InnerDoorDevice mIndoorDevice;
    /**
     * Parking page URLs; null until getFunctionUrl succeeds, and the park buttons do nothing until
     * then.
     */
    private FunctionUrl mFunctionUrl;
    private DoorPhoneAdapter mDoorPhoneAdapter;

    private TextView mIndoorNameText;
    private TextView mSceneText;
    private TextView mDeployText;
    private TextView mAppointText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zhy_new, container, false);
        ((TextView) view.findViewById(R.id.zhy_home_title)).setText(Config.getIns().getPlatformName());
        // Each section's visibility follows a Config flag, and loadData checks the same flags, so
        // hidden sections send no requests.
        view.findViewById(R.id.zhy_home_intercom_layout)
                .setVisibility(Config.getIns().isShowVideoInterCom() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.zhy_home_appoint_layout)
                .setVisibility(Config.getIns().isShowAppoint() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.zhy_home_park_layout)
                .setVisibility(Config.getIns().isShowPark() ? View.VISIBLE : View.GONE);

        mIndoorNameText = (TextView) view.findViewById(R.id.zhy_home_indoor_name);
        mSceneText = (TextView) view.findViewById(R.id.zhy_home_scene_text);
        mDeployText = (TextView) view.findViewById(R.id.zhy_home_deploy_text);
        mAppointText = (TextView) view.findViewById(R.id.zhy_home_appoint_text);

        ListView doorPhoneList = (ListView) view.findViewById(R.id.zhy_home_door_phone_list);
        mDoorPhoneAdapter = new DoorPhoneAdapter(getActivity());
        doorPhoneList.setAdapter(mDoorPhoneAdapter);
        doorPhoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Rows hold InnerDoorDevice items, which are cast back here and passed to the
                // detail screen.
                openIndoorDetail((InnerDoorDevice) mDoorPhoneAdapter.getItem(position));
            }
        });

        // All listed views share this fragment as their click listener; onClick tells them apart
        // by ID.
        int[] clickIds = {R.id.zhy_home_indoor_name, R.id.zhy_home_ble_open, R.id.zhy_home_call_lift,
                R.id.zhy_home_scene_home, R.id.zhy_home_scene_out, R.id.zhy_home_scene_sleep, R.id.zhy_home_disarm,
                R.id.zhy_home_appoint_text, R.id.zhy_home_find_car, R.id.zhy_home_park_pay, R.id.zhy_home_park_order};
        for (int id : clickIds) {
            view.findViewById(id).setOnClickListener(this);
        }
        // Requests start only after the views are in place, so every callback finds its text views
        // and adapter set.
        loadData();
        return view;
    }

    private void loadData() {
        String userId = Config.getIns().getUserID();
        if (Config.getIns().isShowVideoInterCom()) {
            // The callback gives one InnerDoorDevice; a null device or a detached fragment leaves
            // mIndoorDevice null and the indoor buttons inactive.
            mDataSource.getInnerPhoneList(userId, new ZhyDataSource.InnerPhoneCallBack() {
                @Override
                public void onSuccess(InnerDoorDevice innerDoorDevice) {
                    if (innerDoorDevice != null && isAdded()) {
                        showIndoorDevice(innerDoorDevice);
                    }
                }

                // Failure is silent; the indoor area keeps its layout defaults and the indoor
                // buttons stay inactive.
                @Override
                public void onFailure(String code) {
                }
            });
            mDataSource.getDoorPhoneList(userId, new ZhyDataSource.DoorPhoneCallBack() {
                @Override
                public void onSuccess(List<InnerDoorDevice> innerDoorDevices) {
                    // Results go into the adapter created in onCreateView, and then the list is
                    // redrawn.
                    mDoorPhoneAdapter.addDatas(innerDoorDevices);
                    mDoorPhoneAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String code) {
                }
            });
        }
        if (Config.getIns().isShowAppoint()) {
            // A null result means there is no appointment and shows the none text; otherwise the
            // text names the visitor.
            mDataSource.getFirstAppointParam(new ZhyDataSource.AppointMentInfoCallBack() {
                @Override
                public void onSucess(Object appointmentInfoParam) {
                    if (isAdded()) {
                        mAppointText.setText(appointmentInfoParam == null ? getString(R.string.zhy_home_appoint_none)
                                : getString(R.string.zhy_home_appoint_latest, visitorName(appointmentInfoParam)));
                    }
                }

                @Override
                public void onFailure(String code) {
                }
            });
        }
        if (Config.getIns().isShowPark()) {
            mDataSource.getFunctionUrl(new ZhyDataSource.FunctionUrlCallBack() {
                @Override
                public void onSuccess(FunctionUrl fuctionUrl) {
                    // Stored for onClick only; nothing on screen changes when the URLs arrive.
                    mFunctionUrl = fuctionUrl;
                }

                @Override
                public void onFailure(String code) {
                }
            });
        }
    }

    private static String visitorName(Object appointmentInfoParam) {
        // The result is one of two appointment bean types from different modules; any object that
        // is not the lib_appoint bean is cast to the lib_appoint_new one, so the data source must
        // return one of these two.
        if (appointmentInfoParam instanceof zhy.petrel.hikvision.com.lib_appoint.bean.AppointmentInfoParam) {
            return ((zhy.petrel.hikvision.com.lib_appoint.bean.AppointmentInfoParam) appointmentInfoParam).getVisitorName();
        }
        return ((zhy.petrel.hikvision.com.lib_appoint_new.bean.AppointmentInfoParam) appointmentInfoParam).getVisitorName();
    }

    /**
     * 本户室内机: 存入 Config, 读情景模式与布防状态, 通知消息等页面刷新
     */
    private void showIndoorDevice(InnerDoorDevice device) {
        // Stored before anything else, since refreshSceneMode below reads mIndoorDevice.
        mIndoorDevice = device;
        mIndoorNameText.setText(device.getDeviceName());
        // The same serial is saved in Config twice, as device serial and as notice device ID, for
        // the other screens that read it.
        Config.getIns().setDeviceserial(device.getDeviceSerial());
        Config.getIns().setNoticeDeviceId(device.getDeviceSerial());
        Config.getIns().setIndoorAddSucess(device.isAddSuccess());
        // Broadcast only after Config is updated, so receivers that refresh read the new serial.
        getActivity().sendBroadcast(new Intent(Constant.ACTION_REFRESH_ALL_DATA));
        refreshSceneMode();
        // The callback carries no status: success is shown as armed and failure as disarmed.
        mDataSource.getDeployStatus(device.getDeviceSerial(), new ZhyDataSource.CallBack() {
            @Override
            public void onSuccess() {
                showDeployStatus(true);
            }

            @Override
            public void onFailure() {
                showDeployStatus(false);
            }
        });
    }

    private void refreshSceneMode() {
        // Precondition: mIndoorDevice is non-null, as set by showIndoorDevice.
        mDataSource.getSceneMode(mIndoorDevice.getDeviceSerial(), mSceneModeCallBack);
    }

    /**
     * Shared by the first scene query and by setSceneMode's success path, so both format the scene
     * text the same way; field initializers run at construction, so it exists before any request.
     */
    private final ZhyDataSource.SceneModeCallBack mSceneModeCallBack = new ZhyDataSource.SceneModeCallBack() {
        @Override
        public void onSuccess(ConfigConstant.SCENE_TYPE sceneType) {
            if (!isAdded()) {
                return;
            }
            // The scene name fills the zhy_home_scene format string; SCENE_SLEEP, for example,
            // fills it with zhy_home_scene_sleep.
            mSceneText.setText(getString(R.string.zhy_home_scene, getString(sceneName(sceneType))));
        }

        @Override
        public void onFailure() {
            if (isAdded()) {
                mSceneText.setText(getString(R.string.zhy_home_scene, getString(R.string.zhy_home_unknown)));
            }
        }
    };

    private static int sceneName(ConfigConstant.SCENE_TYPE sceneType) {
        // Null maps to the unknown label; any type other than home, outdoor and sleep shows as
        // custom.
        if (sceneType == null) {
            return R.string.zhy_home_unknown;
        }
        switch (sceneType) {
            case SCENE_HOME:
                return R.string.zhy_home_scene_home;
            case SCENE_OUTDOOR:
                return R.string.zhy_home_scene_out;
            case SCENE_SLEEP:
                return R.string.zhy_home_scene_sleep;
            default:
                return R.string.zhy_home_scene_custom;
        }
    }

    private void showDeployStatus(boolean armed) {
        if (isAdded()) {
            mDeployText.setText(armed ? R.string.zhy_home_armed : R.string.zhy_home_disarmed);
        }
    }

    private void openIndoorDetail(InnerDoorDevice device) {
        Intent intent = new Intent(getActivity(), IndoorDetailActivity.class);
        // The Serializable device travels under the indoorDevice extra key.
        intent.putExtra("indoorDevice", device);
        startActivity(intent);
    }

    private void setSceneMode(ConfigConstant.SCENE_TYPE sceneType) {
        LoadingUtil.show(getActivity());
        // 设置情景模式时设备先布防
        mDataSource.setSceneMode(mIndoorDevice.getDeviceSerial(), sceneType, new ZhyDataSource.SceneModeCallBack() {
            @Override
            public void onSuccess(ConfigConstant.SCENE_TYPE type) {
                // Reuses the scene callback for the returned type, then shows armed, matching the
                // arming noted above.
                mSceneModeCallBack.onSuccess(type);
                showDeployStatus(true);
            }

            @Override
            public void onFailure() {
                // On failure the scene and arming texts stay as they were.
                com.pelnezo.utils.Toaster.showShort(getActivity(), R.string.zhy_home_operation_failed);
            }
        });
    }

    private void openPark(String url) {
        Intent intent = new Intent(getActivity(), ParkNewActivity.class);
        // The chosen URL reaches the parking page under the gotoUrl key.
        intent.putExtra("gotoUrl", url);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.zhy_home_ble_open) {
            startActivity(new Intent(getActivity(), BLEOpenDoorActivity.class));
        } else if (id == R.id.zhy_home_appoint_text) {
            // 与 getFirstAppointParam 相同: 二维码类型 1、2、3 用访客预约, 其余用动态二维码邀约
            int qrCodeType = Config.getIns().getqrCodeType();
            // For example, qrCodeType 2 opens the lib_appoint screen, while 0 or 4 opens the
            // lib_appoint_new one.
            startActivity(new Intent(getActivity(), qrCodeType == 1 || qrCodeType == 2 || qrCodeType == 3
                    ? zhy.petrel.hikvision.com.lib_appoint.AppointmentMainActivity.class
                    : zhy.petrel.hikvision.com.lib_appoint_new.AppointmentMainActivity.class));
        } else if (mFunctionUrl != null && (id == R.id.zhy_home_find_car || id == R.id.zhy_home_park_pay
                || id == R.id.zhy_home_park_order)) {
            // Nested choice: the find-car URL, then the pay URL, else the order URL for the order
            // button.
            openPark(id == R.id.zhy_home_find_car ? mFunctionUrl.getFindCarUrl()
                    : id == R.id.zhy_home_park_pay ? mFunctionUrl.getPayUrl() : mFunctionUrl.getOrderUrl());
        } else if (mIndoorDevice == null) {
            // Park buttons pressed before the URLs load also reach here: with no indoor unit they
            // stop here, and otherwise no later branch matches them, so nothing happens.
            return;
        } else if (id == R.id.zhy_home_indoor_name) {
            openIndoorDetail(mIndoorDevice);
        } else if (id == R.id.zhy_home_call_lift) {
            LoadView.show(getActivity());
            // No result callback is passed for the lift call.
            mDataSource.callLift(mIndoorDevice.getDeviceSerial());
        } else if (id == R.id.zhy_home_scene_home) {
            setSceneMode(ConfigConstant.SCENE_TYPE.SCENE_HOME);
        } else if (id == R.id.zhy_home_scene_out) {
            setSceneMode(ConfigConstant.SCENE_TYPE.SCENE_OUTDOOR);
        } else if (id == R.id.zhy_home_scene_sleep) {
            setSceneMode(ConfigConstant.SCENE_TYPE.SCENE_SLEEP);
        } else if (id == R.id.zhy_home_disarm) {
            LoadingUtil.show(getActivity());
            mDataSource.setDeployStatusCancel(mIndoorDevice.getDeviceSerial(), new ZhyDataSource.CallBack() {
                @Override
                public void onSuccess() {
                    // Success shows disarmed; failure leaves the text as it was and shows a toast.
                    showDeployStatus(false);
                }

                @Override
                public void onFailure() {
                    com.pelnezo.utils.Toaster.showShort(getActivity(), R.string.zhy_home_operation_failed);
                }
            });
        }
    }
}
