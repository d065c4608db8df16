/*
 * Implements ZhyDataSource over two back ends. The list and URL lookups go through ZhyHttpBusiness
 * and read a JSON reply whose Status string decides the outcome: 200 parses Params with fastjson,
 * while 201 and any other value map to ConstantsType codes. The device operations call TALKSDK
 * inside an AsyncTask on LIMITED_TASK_EXECUTOR. The blocking SDK call runs in doInBackground, and
 * results, toasts and callbacks are handled in onPostExecute on the UI thread. The appointment
 * lookup chooses one of two appointment libraries from the configured QR code type.
 */
package zhy.petrel.hikvision.com.lib_zhy.dataSource;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zhy.petrel.hikvision.com.lib_appoint_new.AppointmentBusiness;
import zhy.petrel.hikvision.com.lib_appoint_new.bean.AppointmentInfo;
import zhy.petrel.hikvision.com.lib_appoint_new.bean.AppointmentInfoParam;
import zhy.petrel.hikvision.com.lib_appoint_new.bean.AppointmentParams;
import zhy.petrel.hikvision.com.lib_common.BaseAplication;
import zhy.petrel.hikvision.com.lib_common.asynchttp.NetCallBack;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.LoadView;
import zhy.petrel.hikvision.com.lib_common.utils.LoadingUtil;
import com.pelnezo.utils.Toaster;
import zhy.petrel.hikvision.com.lib_zhy.R;
import zhy.petrel.hikvision.com.lib_zhy.bean.FunctionUrl;
import zhy.petrel.hikvision.com.lib_zhy.bean.InnerDoorDevice;

import cybeza.isms.hikvision.com.zhyjtalklib.BaseApplication;
import cybeza.isms.hikvision.com.zhyjtalklib.TALKSDK;
import cybeza.isms.hikvision.com.zhyjtalklib.bean.ConfigConstant;
import cybeza.isms.hikvision.com.zhyjtalklib.bean.OutDoorDevice;

public class RemoteZhyDataSource implements ZhyDataSource {

    @Override
    public void getInnerPhoneList(String userId,  final InnerPhoneCallBack callBack) {
        // The anonymous NetCallBack is handed to a method typed TextHttpResponseHandler, so it is
        // such a handler, and its onFailure or onSuccess runs when the request completes.
        ZhyHttpBusiness.getInstance().getInnerPhoneList(userId, new NetCallBack() {
            @Override
            protected void onFailure(int statusCode, Throwable throwable) {
                // Any transport failure maps to NET_WORK_ERROR; the status code and throwable are
                // not passed on.
                callBack.onFailure(ConstantsType.NET_WORK_ERROR);

            }

            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    // A reply without a Status key makes getString throw, which ends in
                    // ERROR_DATA_JSON.
                    String code = response.getString("Status");
                    if(code.equals("200")){
                        // Params arrives as a JSON string and is parsed into a single
                        // InnerDoorDevice, unlike the door phone list, which parses an array.
                        InnerDoorDevice innerDoorDevice = JSON.parseObject(response.getString("Params"),InnerDoorDevice.class);
                        callBack.onSuccess(innerDoorDevice);
                    }else if (code.equals("201")){
                        callBack.onFailure(ConstantsType.ERROR_DATA_201);
                    }else{
                        callBack.onFailure(ConstantsType.ERROR_DATA_UNKNOW);
                    }
                } catch (JSONException e) {
                    callBack.onFailure(ConstantsType.ERROR_DATA_JSON);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void getDoorPhoneList(String userId,  final DoorPhoneCallBack callBack) {
        ZhyHttpBusiness.getInstance().getDoorPhoneList(userId, new NetCallBack() {
            @Override
            protected void onFailure(int statusCode, Throwable throwable) {
                callBack.onFailure(ConstantsType.NET_WORK_ERROR);

            }

            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    String code = response.getString("Status");
                    if(code.equals("200")){
                        // Params is parsed as a JSON array, one InnerDoorDevice per element, the
                        // same element type DoorPhoneAdapter displays.
                        List<InnerDoorDevice> innerDoorDevices  = JSON.parseArray(response.getString("Params"),InnerDoorDevice.class);
                        callBack.onSuccess(innerDoorDevices);
                    }else if (code.equals("201")){
                        callBack.onFailure(ConstantsType.ERROR_DATA_201);
                    }else{
                        callBack.onFailure(ConstantsType.ERROR_DATA_UNKNOW);
                    }
                } catch (JSONException e) {
                    callBack.onFailure(ConstantsType.ERROR_DATA_JSON);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void getOutDoorDeviceList(final String deviceSerial, final OutDoorListCallBack callBack) {
        // The type arguments mean no input, no progress updates, and the SDK's device list as the
        // result.
        new AsyncTask<Void, Void, ArrayList<OutDoorDevice>>() {
            @Override
            protected ArrayList<OutDoorDevice> doInBackground(Void... voids) {
                // Runs on the executor's worker thread, keeping the SDK call off the UI thread.
                return TALKSDK.getInstance().getOutDoorDeviceList(deviceSerial);
            }

            @Override
            protected void onPostExecute(ArrayList<OutDoorDevice> outDoorDevices) {
                super.onPostExecute(outDoorDevices);
                // There is no failure path: whatever the SDK returns, null included, reaches
                // onSuccess.
                callBack.onSuccess(outDoorDevices);
            }
        }.executeOnExecutor(BaseApplication.LIMITED_TASK_EXECUTOR, new Void[0]);
    }

    @Override
    public void sendAppKey(final String deviceSerial, final String appKey) {
        // This task is queued on BaseAplication's executor, while the outdoor list lookup uses
        // BaseApplication's.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return TALKSDK.getInstance().sendAppKey(deviceSerial, appKey);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
            }
        }.executeOnExecutor(BaseAplication.LIMITED_TASK_EXECUTOR, new Void[0]);
    }

    @Override
    public void getDeployStatus(final String deviceSerial, final CallBack callBack) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return TALKSDK.getInstance().getDeployStatus(deviceSerial);
            }

            // Callbacks from this and the following device tasks run in onPostExecute on the UI
            // thread, so callers may update views directly.
            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // true means deployed and goes to onSuccess, false goes to onFailure, so the
                // status read is reported as success or failure rather than as a value.
                if (aBoolean) {
                    callBack.onSuccess();
                } else {
                    callBack.onFailure();
                }
            }
        }.executeOnExecutor(BaseAplication.LIMITED_TASK_EXECUTOR, new Void[0]);
    }

    @Override
    public void getSceneMode(final String deviceSerial, final SceneModeCallBack callBack) {
        new AsyncTask<Void, Void, ConfigConstant.SCENE_TYPE>() {
            @Override
            protected ConfigConstant.SCENE_TYPE doInBackground(Void... voids) {
                // The scene type read from the device goes to onSuccess unchanged; this path never
                // calls onFailure.
                return TALKSDK.getInstance().getSceneMode(deviceSerial);
            }

            @Override
            protected void onPostExecute(ConfigConstant.SCENE_TYPE sceneType) {
                super.onPostExecute(sceneType);
                callBack.onSuccess(sceneType);
            }
        }.executeOnExecutor(BaseAplication.LIMITED_TASK_EXECUTOR, new Void[0]);

    }

    @Override
    public void setSceneMode(final String deviceSerial, final ConfigConstant.SCENE_TYPE sceneType, final SceneModeCallBack callBack) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // Arm the device first if needed, then apply the scene mode
                if (TALKSDK.getInstance().getDeployStatus(deviceSerial)) {
                    // Already deployed: only the scene mode is written, and a false from
                    // setSceneMode falls through to return false.
                    if (TALKSDK.getInstance().setSceneMode(deviceSerial, sceneType)) {
                        return true;
                    }
                } else {
                    // Not deployed: deploy first, and write the scene mode only if that succeeds.
                    // For example, deploy true and then scene false yields false and onFailure.
                    if (TALKSDK.getInstance().setDeployStatus(deviceSerial, true)) {
                        return TALKSDK.getInstance().setSceneMode(deviceSerial, sceneType);
                    }
                }
                // Reached when a deploy or scene-mode step fails; no SDK call is made here to undo
                // an earlier successful deploy.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean isSucc) {
                super.onPostExecute(isSucc);
                // Runs before either callback, on success and failure alike.
                LoadingUtil.cancel();
                if (isSucc) {
                    // Echoes the requested sceneType, since the SDK calls return only a boolean.
                    callBack.onSuccess(sceneType);
                } else {
                    callBack.onFailure();
                }

            }
        }.executeOnExecutor(BaseApplication.LIMITED_TASK_EXECUTOR, new Void[0]);

    }

    @Override
    public void setDeployStatusCancel(final String deviceSerial, final CallBack callBack) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // Passes false to the same setDeployStatus that setSceneMode calls with true,
                // reversing that step.
                return TALKSDK.getInstance().setDeployStatus(deviceSerial, false);
            }

            @Override
            protected void onPostExecute(Boolean isSucc) {
                super.onPostExecute(isSucc);
                LoadingUtil.cancel();
                if (isSucc) {
                    callBack.onSuccess();
                } else {
                    callBack.onFailure();
                }
            }
        }.executeOnExecutor(BaseApplication.LIMITED_TASK_EXECUTOR, new Void[0]);

    }

    @Override
    public void callLift(final String deviceSerial) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // No callback is taken; the result is shown to the user as a toast instead.
                return TALKSDK.getInstance().liftControl(deviceSerial);
            }

            @Override
            protected void onPostExecute(Boolean isSucc) {
                super.onPostExecute(isSucc);
                // Uses LoadView.cancel, not LoadingUtil.cancel as the scene and deploy methods do.
                LoadView.cancel();
                if (isSucc) {
                    Toaster.showShort(BaseApplication.getIns(), BaseApplication.getIns().getString(R.string.call_lift_successful));
                } else {
                    Toaster.showShort(BaseApplication.getIns(), BaseApplication.getIns().getString(R.string.call_lift_failure));
                }
            }
        }.executeOnExecutor(BaseApplication.LIMITED_TASK_EXECUTOR, new Void[0]);
    }

    @Override
    public void remoteUnlock(final String deviceSerila, final byte lockType, final int channel) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // lockType and channel are passed to the SDK unchanged.
                return TALKSDK.getInstance().remoteUnlock(deviceSerila, lockType, channel);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (aBoolean) {
                    // BaseAplication.getIns supplies the Context for both the string lookup and
                    // the toast.
                    Toaster.showShort(BaseAplication.getIns(), BaseAplication.getIns().getString(R.string.open_door_successful));
                } else {
                    Toaster.showShort(BaseAplication.getIns(), BaseAplication.getIns().getString(R.string.open_door_failure));
                }
            }
        }.executeOnExecutor(BaseApplication.LIMITED_TASK_EXECUTOR, new Void[0]);
    }

    @Override
    public void getFirstAppointParam(final AppointMentInfoCallBack callBack) {
        // QR code types 1, 2 and 3 use the lib_appoint library; every other value uses
        // lib_appoint_new, whose types are the imported ones.
        if(Config.getIns().getqrCodeType()==1||Config.getIns().getqrCodeType()==2||Config.getIns().getqrCodeType()==3){
            zhy.petrel.hikvision.com.lib_appoint.AppointmentBusiness.getIns().getVisitorList(1, 1, new NetCallBack() {
                @Override
                protected void onFailure(int statusCode, Throwable throwable) {
                    callBack.onFailure(ConstantsType.NET_WORK_ERROR);

                }

                @Override
                protected void onSuccess(JSONObject response) {
                    try{
                        Gson gson = new Gson();
                        // Gson maps the whole reply, not just a Params string, onto the older
                        // library's AppointmentInfo.
                        Type type = new TypeToken<zhy.petrel.hikvision.com.lib_appoint.bean.AppointmentInfo>(){}.getType();
                        zhy.petrel.hikvision.com.lib_appoint.bean.AppointmentInfo appointmentInfo = gson.fromJson(response.toString(), type);
                        if(appointmentInfo != null && appointmentInfo.getParams() != null) {
                            zhy.petrel.hikvision.com.lib_appoint.bean.AppointmentParams appointmentParams = appointmentInfo.getParams();
                            List<zhy.petrel.hikvision.com.lib_appoint.bean.AppointmentInfoParam> paramsList = appointmentParams.getVisitors();
                            // A null or empty visitor list is reported as success with null, which
                            // tells callers there is no visitor rather than an error.
                            if(paramsList != null && paramsList.size() != 0) {
                                zhy.petrel.hikvision.com.lib_appoint.bean.AppointmentInfoParam appointmentInfoParam = paramsList.get(0);
                                // Only the first visitor is used. It is stored in the
                                // AppointmentBusiness singleton before the callback, so later
                                // readers of that singleton see the same entry.
                                zhy.petrel.hikvision.com.lib_appoint.AppointmentBusiness.getIns().setmAppointmentInfoParam(appointmentInfoParam);
                                callBack.onSucess(appointmentInfoParam);
                            } else {
                                callBack.onSucess(null);
                            }
                        } else {
                            // A reply without Params counts as ERROR_DATA_UNKNOW rather than as an
                            // empty list.
                            callBack.onFailure(ConstantsType.ERROR_DATA_UNKNOW);
                        }
                    }catch (Exception e){
                        // In this branch any parse exception still ends in onSucess with null.
                        e.printStackTrace();
                        callBack.onSucess(null);
                    }

                }
            });
        }else{
            // The new library offers getVisitorListNew, called with the same 1, 1 arguments as the
            // older getVisitorList.
            AppointmentBusiness.getIns().getVisitorListNew(1, 1, new NetCallBack() {
                @Override
                protected void onFailure(int statusCode, Throwable throwable) {
                    callBack.onFailure(ConstantsType.NET_WORK_ERROR);

                }

                @Override
                protected void onSuccess(JSONObject response) {
                    try{
                        Gson gson = new Gson();
                        Type type = new TypeToken<AppointmentInfo>(){}.getType();
                        AppointmentInfo appointmentInfo = gson.fromJson(response.toString(), type);
                        if(appointmentInfo != null && appointmentInfo.getParams() != null) {
                            AppointmentParams appointmentParams = appointmentInfo.getParams();
                            List<AppointmentInfoParam> paramsList = appointmentParams.getVisitors();
                            // Here only the size is checked, so a null visitor list throws inside
                            // the try and ends in the catch below.
                            if(paramsList.size() != 0) {
                                AppointmentInfoParam appointmentInfoParam = paramsList.get(0);
                                // As above, the first visitor is cached in the new library's
                                // AppointmentBusiness singleton before the callback.
                                AppointmentBusiness.getIns().setmAppointmentInfoParam(appointmentInfoParam);
                                callBack.onSucess(appointmentInfoParam);
                            } else {
                                callBack.onSucess(null);
                            }
                        } else {
                            callBack.onFailure(ConstantsType.ERROR_DATA_UNKNOW);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        // This branch reports exceptions as ERROR_DATA_201, whereas the older
                        // branch reports success with null.
                        callBack.onFailure(ConstantsType.ERROR_DATA_201);
                    }

                }
            });
        }
    }

    @Override
    public void getFunctionUrl(final FunctionUrlCallBack callBack) {
        ZhyHttpBusiness.getInstance().getFunctionUrl(new NetCallBack() {
            @Override
            protected void onFailure(int statusCode, Throwable throwable) {
                callBack.onFailure(ConstantsType.NET_WORK_ERROR);
            }

            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    // Same Status handling as getInnerPhoneList, with the parsed Params becoming a
                    // FunctionUrl.
                    String code = response.getString("Status");
                    if(code.equals("200")){
                        // fastjson fills findCarUrl, payUrl and orderUrl by matching Params keys
                        // to FunctionUrl's setters.
                        FunctionUrl functionUrl = JSON.parseObject(response.getString("Params"),FunctionUrl.class);
                        callBack.onSuccess(functionUrl);
                    }else if (code.equals("201")){
                        callBack.onFailure(ConstantsType.ERROR_DATA_201);
                    }else{
                        callBack.onFailure(ConstantsType.ERROR_DATA_UNKNOW);
                    }
                } catch (JSONException e) {
                    callBack.onFailure(ConstantsType.ERROR_DATA_JSON);
                    e.printStackTrace();
                }
            }
        });
    }


}
