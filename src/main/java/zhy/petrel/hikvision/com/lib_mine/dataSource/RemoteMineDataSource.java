/*
 * Implements MineDataSource against the server and the talk SDK. The HTTP methods pass a
 * NetCallBack to MineHttpBusiness, whose onSuccess receives the reply as a JSONObject. A Status of
 * 200 means success, and the Params text is parsed with fastjson into FaceInfo or QrCode. Other
 * statuses map to ConstantsType codes, and NetCallBack.onFailure becomes NET_WORK_ERROR in every
 * method that has a callback. The defence-area query runs two SDK calls in sequence on background
 * tasks and delivers the last result on the UI thread.
 */
package zhy.petrel.hikvision.com.lib_mine.dataSource;

import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import zhy.petrel.hikvision.com.lib_common.BaseAplication;
import zhy.petrel.hikvision.com.lib_common.asynchttp.NetCallBack;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.StringUtils;
import zhy.petrel.hikvision.com.lib_mine.face.bean.FaceInfo;
import zhy.petrel.hikvision.com.lib_mine.twoDimension.bean.QrCode;

import cybeza.isms.hikvision.com.zhyjtalklib.IndoorDevice;
import cybeza.isms.hikvision.com.zhyjtalklib.TALKSDK;

public class RemoteMineDataSource implements MineDataSource {

    private static String TAG = RemoteMineDataSource.class.getSimpleName();

    public RemoteMineDataSource() {
    }


    @Override
    public void getFaceInfo(String userID, final FaceInfoCallBack callBack) {
        MineHttpBusiness.getInstance().getFaceInfo(userID, new NetCallBack() {

            @Override
            protected void onSuccess(JSONObject response) {
                // A null reply reaches neither callback method.
                if (response != null) {
                    try {
                        if (response.getInt("Status") == 200) {
                            // Params holds the face data as JSON text; fastjson maps its fields
                            // onto FaceInfo.
                            FaceInfo faceInfo = JSON.parseObject(response.getString("Params"),
                                    FaceInfo.class);
                            callBack.onSuccess(faceInfo);
                        } else {
                            callBack.onFailure(ConstantsType.ERROR_DATA_UNKNOW);
                        }
                    } catch (JSONException ignored) {
                        // A reply without an integer Status lands here, and the callback is not
                        // invoked.
                        ignored.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFailure(int statusCode, Throwable error) {
                callBack.onFailure(ConstantsType.NET_WORK_ERROR);
            }
        });
    }

    @Override
    public void logoutForC(String userID, final LoginOutCallBack callBack) {
        MineHttpBusiness.getInstance().logoutForC(userID, new NetCallBack() {

            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    // Any status other than 200 is reported as ERROR_DATA_UNKNOW, not as the
                    // server's own code.
                    if (response.getInt("Status") == 200) {
                        callBack.onSuccess();
                    } else {
                        callBack.onFailure(ConstantsType.ERROR_DATA_UNKNOW);
                    }
                } catch (JSONException ignored) {
                    ignored.printStackTrace();
                }
            }

            @Override
            protected void onFailure(int statusCode, Throwable error) {
                callBack.onFailure(ConstantsType.NET_WORK_ERROR);
            }
        });
    }

    @Override
    public void removeDeviceInfoForC(String userID, String deviceToken) {
        // The userID and deviceToken arguments are not sent; the values stored in Config are used
        // instead.
        MineHttpBusiness.getInstance().removeDeviceInfoForC(Config.getIns().getUserID(), Config.getIns().getDevicetoken(), new NetCallBack() {

            @Override
            protected void onSuccess(JSONObject response) {
                // The reply is only logged, and the failure handler does nothing.
                Log.d(TAG, response.toString());
            }

            @Override
            protected void onFailure(int statusCode, Throwable error) {

            }
        });
    }

    @Override
    public void collectFaceInfo(String userID, File file, final CollectFaceInfoCallBack callBack) {
        // The face image is sent for the user ID stored in Config, not for the userID argument.
        MineHttpBusiness.getInstance().collectFaceInfo(Config.getIns().getUserID(), file, new NetCallBack() {

            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    if (response.getInt("Status") == 200) {
                        callBack.onSuccess();
                    } else {
                        callBack.onFailure(ConstantsType.ERROR_DATA_UNKNOW);
                    }
                } catch (JSONException ignored) {
                    ignored.printStackTrace();
                }
            }

            @Override
            protected void onFailure(int statusCode, Throwable error) {
                callBack.onFailure(ConstantsType.NET_WORK_ERROR);
            }
        });
    }

    @Override
    public void getDynamicQrCodeForOwner(String userID, String cardnum, final DynamicQrCodeCallBack callBack) {
        // Both the user ID and the card number come from Config; the method's own arguments are
        // not sent.
        MineHttpBusiness.getInstance().getDynamicQrCodeForOwner(Config.getIns().getUserID(), Config.getIns().getCardnums(), new NetCallBack() {

            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    // Status is read as text; org.json's getString turns a numeric 200 into "200",
                    // so both forms match. Example: Status 207 gives onFailure("207"), and Status
                    // 500 gives ERROR_DATA_UNKNOW.
                    String code = response.getString("Status");
                    if (!StringUtils.isEmpty(code) && code.equals("200")) {
                        QrCode qrCode = JSON.parseObject(response.getString("Params"),
                                QrCode.class);
                        callBack.onSuccess(qrCode);
                    } else if (!StringUtils.isEmpty(code) && code.equals("207")) {
                        callBack.onFailure(ConstantsType.ERROR_DATA_207);
                    } else {
                        callBack.onFailure(ConstantsType.ERROR_DATA_UNKNOW);
                    }
                } catch (JSONException ignored) {
                    ignored.printStackTrace();
                }
            }

            @Override
            protected void onFailure(int statusCode, Throwable error) {
                callBack.onFailure(ConstantsType.NET_WORK_ERROR);
            }
        });
    }

    @Override
    public void getDefenceAreaStatus(final DeployCallBack callBack) {
        //  获取部防分区信息
        new AsyncTask<Void, Void, IndoorDevice>() {
            @Override
            protected IndoorDevice doInBackground(Void... voids) {
                // Fetches the detector info for the device serial held in Config; this result is
                // not handed to the callback.
                return TALKSDK.getInstance().getDefenceAreaDetectorInfo(Config.getIns().getDeviceSerial());
            }

            @Override
            protected void onPostExecute(IndoorDevice device) {
                super.onPostExecute(device);
                // 获取部防分区状态
                new AsyncTask<Void, Void, IndoorDevice>() {

                    @Override
                    protected IndoorDevice doInBackground(Void... voids) {
                        // Started from the first task's onPostExecute, so the status request
                        // always follows the completed detector-info request.
                        return TALKSDK.getInstance().getDefenceAreaStatus(Config.getIns().getDeviceSerial());
                    }

                    @Override
                    protected void onPostExecute(IndoorDevice device) {
                        super.onPostExecute(device);
                        // Runs on the UI thread; the device is passed on as returned, null
                        // included.
                        callBack.onSuccess(device);
                    }

                }.executeOnExecutor(BaseAplication.LIMITED_TASK_EXECUTOR);
            }
        }.executeOnExecutor(BaseAplication.LIMITED_TASK_EXECUTOR);
    }
}
