/*
 * Runs the "Mine" tab. It shows the user's name, avatar and unread-picture badge from the Config
 * singleton, and sends taps to face management, the QR code, account info, about, history media,
 * defence deployment and logout. Face info is fetched again on every onResume through the remote
 * data source, and mIsRequest decides whether the face entry may open. A broadcast receiver
 * registered in onCreateView and unregistered in onDestroy swaps the avatar when a
 * "refresh_mine_icon" intent carries a new image path. Logout asks for confirmation, calls the
 * server, then clears the stored user fields, opens the login route and finishes all activities.
 */
package zhy.petrel.hikvision.com.lib_mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import zhy.petrel.hikvision.com.lib_common.BaseAplication;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.ConstantsUrl;
import zhy.petrel.hikvision.com.lib_common.utils.LoadingUtil;
import zhy.petrel.hikvision.com.lib_common.utils.StringUtils;
import com.pelnezo.utils.Toaster;
import zhy.petrel.hikvision.com.lib_common.widget.AvatarImageView;
import zhy.petrel.hikvision.com.lib_image.activity.PictureVideoActivity;
import zhy.petrel.hikvision.com.lib_mine.acount.AcountInfoActivity;
import zhy.petrel.hikvision.com.lib_mine.dataSource.ConstantsType;
import zhy.petrel.hikvision.com.lib_mine.dataSource.MineDataSource;
import zhy.petrel.hikvision.com.lib_mine.dataSource.RemoteMineDataSource;
import zhy.petrel.hikvision.com.lib_mine.deploy.DeployDataInstance;
import zhy.petrel.hikvision.com.lib_mine.deploy.DeploySettingActivity;
import zhy.petrel.hikvision.com.lib_mine.face.FaceInfoActivity;
import zhy.petrel.hikvision.com.lib_mine.face.IntentCollectFaceActivity;
import zhy.petrel.hikvision.com.lib_mine.face.bean.FaceInfo;
import zhy.petrel.hikvision.com.lib_mine.setting.AboutActivity;
import zhy.petrel.hikvision.com.lib_mine.twoDimension.TwoDimensionActivity;

import cybeza.isms.hikvision.com.zhyjtalklib.BaseApplication;
import cybeza.isms.hikvision.com.zhyjtalklib.IndoorDevice;

/**
 * <p>
 * 描述: 我的界面
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    /**
     * Last face info delivered by getFaceInfo. It is null until a success, and a later failure
     * does not clear it.
     */
    private FaceInfo mFaceInfo;

    /**
     * Set true on success or on an ERROR_DATA_UNKNOW failure, which onClick then treats as "no
     * face" and sends to collection. Set false on NET_WORK_ERROR, so the tap only shows an error
     * toast. Any other failure type leaves the previous value.
     */
    private boolean mIsRequest;

    /**
     * Assigned in onCreateView; initData and onClick dereference it, so they only work after the
     * view has been created.
     */
    private MineDataSource mMineDataSource;

    private TextView mMineMessageText;

    /**
     * Badge cap: a count above 99 shows the more_ninety_nine string instead of the number.
     */
    private static int MAX_MESSAGE_COUNT = 99;

    /**
     * Kept as a field because the broadcast receiver reloads the avatar into it later.
     */
    private AvatarImageView mMineIconView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_mine, container, false);

        TextView mineNameText = rootView.findViewById(R.id.mine_name_text);
        // Badge rule: a count of 0 hides the badge, 5 shows "5", and 150 is first set to "150" and
        // then overwritten by the more_ninety_nine string.
        int unReadCount = Config.getIns().getUnReadPicNums();
        mMineMessageText = rootView.findViewById(R.id.mine_message_text);
        mMineMessageText.setVisibility(unReadCount == 0 ? View.GONE : View.VISIBLE);
        mMineMessageText.setText(String.valueOf(unReadCount));
        if (unReadCount > MAX_MESSAGE_COUNT) {
            mMineMessageText.setText(getResources().getString(R.string.more_ninety_nine));
        }
        RelativeLayout mineTwoDemsionLayout = rootView.findViewById(R.id.mine_twoDemsion_layout);
        View divierLineView = rootView.findViewById(R.id.mine_divier_view1);
        mMineIconView = rootView.findViewById(R.id.mine_icon);

        mineTwoDemsionLayout.setOnClickListener(this);
        rootView.findViewById(R.id.mine_face_rl).setOnClickListener(this);
        rootView.findViewById(R.id.acount_login_out_rl).setOnClickListener(this);
        rootView.findViewById(R.id.mine_icon_rl).setOnClickListener(this);
        rootView.findViewById(R.id.history_image_rl).setOnClickListener(this);
        rootView.findViewById(R.id.mine_deploy_rl).setOnClickListener(this);
        rootView.findViewById(R.id.mine_about_rl).setOnClickListener(this);
        // 二维码类型为0或1时隐藏二维码入口
        if (Config.getIns().getqrCodeType() == 0 || Config.getIns().getqrCodeType() == 1) {
            mineTwoDemsionLayout.setVisibility(View.GONE);
            // The divider line is shown and hidden together with the QR entry.
            divierLineView.setVisibility(View.GONE);
        } else {
            mineTwoDemsionLayout.setVisibility(View.VISIBLE);
            divierLineView.setVisibility(View.VISIBLE);
        }
        // Shows the stored name followed by " >", so an empty name still shows " >".
        mineNameText.setText(Config.getIns().getName() + " >");
        if (!StringUtils.isEmpty(Config.getIns().getPhotourl())) {
            // The picture URL is the getPic template formatted with the common base URL, then
            // "?url=" and the stored photo path appended as is.
            String headUrl = String.format(ConstantsUrl.URL.getPic, ConstantsUrl.URL.getCommon_url()) + "?url=" + Config.getIns().getPhotourl();
            // Memory and disk caching are both off, so each display loads the image from the
            // network. The default icon shows while loading, for an empty URI and on failure.
            ImageLoader.getInstance().displayImage(headUrl, mMineIconView,
                    new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_icon)
                            .showImageForEmptyUri(R.drawable.default_icon)
                            .showImageOnFail(R.drawable.default_icon)
                            .cacheInMemory(false).cacheOnDisk(false)
                            .considerExifParams(false).bitmapConfig(Bitmap.Config.RGB_565)
                            .build(),
                    null);
        }
        mMineDataSource = new RemoteMineDataSource();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh_mine_icon");
        // Registered on the host activity; onDestroy unregisters it from the same activity.
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
        return rootView;
    }

    public void initData() {
        // Asynchronous: the callbacks only update mFaceInfo and mIsRequest without touching the
        // UI, so the result takes effect on the next tap of the face entry.
        mMineDataSource.getFaceInfo(Config.getIns().getUserID(), new MineDataSource.FaceInfoCallBack() {
            @Override
            public void onFailure(String type) {
                if (ConstantsType.NET_WORK_ERROR.equals(type)) {
                    mIsRequest = false;
                } else if (ConstantsType.ERROR_DATA_UNKNOW.equals(type)) {
                    mIsRequest = true;
                }
            }

            @Override
            public void onSuccess(FaceInfo faceInfo) {
                mFaceInfo = faceInfo;
                mIsRequest = true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.mine_face_rl) {//人脸管理
            // Three outcomes: no usable response gives a toast; a face with a photo URL opens
            // FaceInfoActivity with that URL and type 1; otherwise the collection screen opens.
            if (mIsRequest) {
                if (mFaceInfo != null && !StringUtils.isEmpty(mFaceInfo.getPhotoUrl())) {// 有人脸信息
                    Intent intent = new Intent(getActivity(), FaceInfoActivity.class);
                    intent.putExtra("faceUrl", mFaceInfo.getPhotoUrl());
                    intent.putExtra("type", 1);
                    startActivity(intent);
                } else {//无人脸信息
                    Intent intent = new Intent(getActivity(), IntentCollectFaceActivity.class);
                    startActivity(intent);
                }
            } else {
                Toaster.showShort(getActivity(), R.string.get_face_info_error);
            }
        } else if (viewId == R.id.mine_twoDemsion_layout) {//两维码界面
            Intent intent = new Intent(getActivity(), TwoDimensionActivity.class);
            startActivity(intent);
        } else if (viewId == R.id.mine_icon_rl) {//账户信息
            Intent intent = new Intent(getActivity(), AcountInfoActivity.class);
            startActivity(intent);
        } else if (viewId == R.id.mine_about_rl) {//关于界面
            Intent intent = new Intent(getActivity(), AboutActivity.class);
            startActivity(intent);
        } else if (viewId == R.id.history_image_rl) {// 历史图片视频
            Intent intent = new Intent(getActivity(), PictureVideoActivity.class);
            startActivity(intent);
        } else if (viewId == R.id.acount_login_out_rl) {// 退出登录
            showAlert();
        } else if (viewId == R.id.mine_deploy_rl) {// 布防撤防界面
            // Deployment needs an indoor device to have been added; otherwise only the
            // indoor_setting_error toast is shown.
            if (Config.getIns().getIndoorAddSucess()) {
                // The loading indicator shown here is cancelled in both callbacks, before any
                // toast or navigation.
                LoadingUtil.show(getActivity());
                mMineDataSource.getDefenceAreaStatus(new MineDataSource.DeployCallBack() {
                    @Override
                    public void onSuccess(IndoorDevice device) {
                        LoadingUtil.cancel();
                        // At least one defence area is required. The device goes to
                        // DeploySettingActivity through the DeployDataInstance singleton, not
                        // through intent extras.
                        if (device != null && device.getAllDefenceAreaWithClone() != null && device.getAllDefenceAreaWithClone().size() > 0) {
                            DeployDataInstance.getIns().setData(device);
                            // The callback can arrive after the fragment has left its activity, so
                            // navigation is skipped when there is none.
                            if (getActivity() != null) {
                                Intent intent = new Intent(getActivity(), DeploySettingActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            Toaster.showShort(BaseApplication.getIns().getApplicationContext(), getString(R.string.deploy_setting_error));
                        }
                    }

                    @Override
                    public void onFailure() {
                        LoadingUtil.cancel();
                        Toaster.showShort(BaseApplication.getIns().getApplicationContext(), getString(R.string.deploy_setting_error));
                    }
                });
            } else {
                Toaster.showShort(BaseApplication.getIns().getApplicationContext(), getString(R.string.indoor_setting_error));
            }
        }
    }

    private void showAlert() {
        // The dialog is shown before its window content is replaced, so dialog_notice replaces the
        // content the dialog sets up when it is first shown.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();
        if (window == null) {
            return;
        }
        window.setContentView(R.layout.dialog_notice);
        TextView titleText = window.findViewById(R.id.title_text);
        TextView contentText = window.findViewById(R.id.content_text);
        Button cancelButton = window.findViewById(R.id.cancel_btn);
        Button confirmButton = window.findViewById(R.id.confirm_btn);
        titleText.setText(getString(R.string.dialog_info_remind));
        // The message is built by joining three string resources in order.
        contentText.setText(getString(R.string.sure_want) + getResources().getString(R.string.tx_logout) + getString(R.string.or));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loginOut only starts the asynchronous request; the dialog closes at once without
                // waiting for the result.
                loginOut();
                alertDialog.cancel();
            }
        });
    }

    private void loginOut() {
        mMineDataSource.logoutForC(Config.getIns().getUserID(), new MineDataSource.LoginOutCallBack() {
            @Override
            public void onFailure(String type) {
                // A network error gets its own toast; every other failure type shares the generic
                // logout error.
                if (ConstantsType.NET_WORK_ERROR.equals(type)) {
                    Toaster.showShort(BaseApplication.getIns().getApplicationContext(), getResources().getString(R.string.network_is_error));
                } else {
                    Toaster.showShort(BaseApplication.getIns().getApplicationContext(), getResources().getString(R.string.loginout_error));
                }
            }

            @Override
            public void onSuccess() {
                Toaster.showShort(BaseApplication.getIns().getApplicationContext(), getResources().getString(R.string.login_out_isSuccess));
                // Runs before the clearing below, because it reads the user ID and device token
                // that the next lines blank out.
                mMineDataSource.removeDeviceInfoForC(Config.getIns().getUserID(), Config.getIns().getDevicetoken());
                // Resets the stored account: text fields become empty, auto-login is turned off,
                // and password level and deploy status become 0.
                Config.getIns().setName("");
                Config.getIns().setAutoLogin(false);
                Config.getIns().setBirthday("");
                Config.getIns().setUserPhone("");
                Config.getIns().setIdentityid("");
                Config.getIns().setRoomaddress("");
                Config.getIns().setPassword("");
                Config.getIns().setPasswordLevel(0);
                Config.getIns().setPhotourl("");
                Config.getIns().setUserID("");
                Config.getIns().setDeployStatus(0);
                Config.getIns().setSceneMode("");
                Config.getIns().setOutDoorList("");
                Config.getIns().setDeviceserial("");
                Config.getIns().setDevicetoken("");
                Config.getIns().setCarNums("");
                // Opens the login screen through the ARouter path, then closes every activity kept
                // by the application, this fragment's host included.
                ARouter.getInstance().build("/login/login").navigation();
                //结束所有页面
                BaseAplication.getInstance().finishAllActivity();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Face info is requested again on each resume, so the face entry reflects changes made on
        // the face screens.
        initData();
        // Same badge rule as in onCreateView, applied again so the count read from Config is
        // current when the tab returns.
        int unReadCount = Config.getIns().getUnReadPicNums();
        mMineMessageText.setVisibility(unReadCount == 0 ? View.GONE : View.VISIBLE);
        mMineMessageText.setText(String.valueOf(unReadCount));
        if (unReadCount > MAX_MESSAGE_COUNT) {
            mMineMessageText.setText(getResources().getString(R.string.more_ninety_nine));
        }
    }

    /**
     * Handles avatar changes: a missing or empty imagePath is ignored, and any other value is
     * saved to Config and loaded into the avatar view. Unlike onCreateView, EXIF parameters are
     * considered here.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in onCreateView only carries this action, so this check
            // matches every broadcast the receiver gets.
            if (intent.getAction().equals("refresh_mine_icon")) {
                String temUrl = intent.getStringExtra("imagePath");
                if (!StringUtils.isEmpty(temUrl)) {
                    Config.getIns().setPhotourl(temUrl);
                    String headUrl = String.format(ConstantsUrl.URL.getPic, ConstantsUrl.URL.getCommon_url()) + "?url=" + temUrl;
                    ImageLoader.getInstance().displayImage(headUrl, mMineIconView,
                            new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_icon)
                                    .showImageForEmptyUri(R.drawable.default_icon)
                                    .showImageOnFail(R.drawable.default_icon)
                                    .cacheInMemory(false).cacheOnDisk(false)
                                    .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                                    .build(),
                            null);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            // Pairs with the registration in onCreateView, which used the same host activity.
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
    }


}
