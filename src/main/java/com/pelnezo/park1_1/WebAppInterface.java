/*
 * Exposes native calls to a WebView page. Each @JavascriptInterface method answers from singletons
 * (ParkLocationBussiness, Config), forwards the call as a Message to the supplied Handler, starts
 * a payment or opens a scan screen. The type given at construction picks the branch: 0 routes
 * through ParkBussiness, and other values go through ParkLocationBussiness or the Activity. The
 * constructor used matters: methods that post to handler need one that took a Handler, and methods
 * that finish or start from activity need the Activity constructor.
 */
package com.pelnezo.park1_1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnezo.application.Config;
import com.pelnezo.bls.BlsScale;
import com.pelnezo.park.R;
import com.pelnezo.park1_1.bean.ReservedData;
import com.pelnezo.park1_1.bussiness.AliPayBussiness;
import com.pelnezo.park1_1.bussiness.ParkBussiness;
import com.pelnezo.park1_1.bussiness.ParkLocationBussiness;
import com.pelnezo.park1_1.bussiness.WxPayBusiness;
import com.pelnezo.utils.CommonUtil;
import zhy.petrel.hikvision.com.lib_common.utils.Logger;
import com.pelnezo.utils.Toaster;

public class WebAppInterface {
	private static final String TAG = WebAppInterface.class.getName();

	public final static String HIKVISION_PARK_LIB_ANDROID = "HIKVISION_PARK_LIB_ANDROID";

	/* 上下文 */
	private Context mContext = null;
	private Handler handler = null;
	/**
	 * Last direction sent by the page, kept so that getMapDirection can return it.
	 */
	private double mapDirection = 0.00;
	/**
	 * Created on the first setScale call and reused afterwards.
	 */
	private BlsScale scale = null;
	// 页面类型，决定标题回调、支付方式和扫码入口
	private int type = 0;
	private Activity activity ;

	public WebAppInterface(Context c, int type) {
		this.mContext = c;
		this.type = type;
	}

	public WebAppInterface(Activity activity,int type, String string) {
		this.mContext = activity;
		this.activity = activity;
		this.type = type;
	}
	/**
	 * 绑定上下文对象和Handler
	 * 
	 * @param c
	 *            上下文
	 */
	public WebAppInterface(Context c, Handler handler) {
		this.mContext = c;
		this.handler = handler;
	}

	public WebAppInterface(Context c, Handler handler, int type) {
		this.mContext = c;
		this.handler = handler;
		this.type = type;
	}

	@JavascriptInterface
	public String getMapInitData() {

		return ParkLocationBussiness.getIns().getGeoServerInfoByFloorId();
	}

	@JavascriptInterface
	public String getCodeSuccess() {

		return ParkLocationBussiness.getIns().getCodeSuccess();
	}

	@JavascriptInterface
	public void changeTitle(String title) {
		if (type == 0) {
			// Type 0 sends the title to ParkBussiness's listener; every other type uses
			// ParkLocationBussiness's listener.
			ParkBussiness.getIns().mOnTitleChangedListener.onTitleChanged(title);
		} else {
			ParkLocationBussiness.getIns().mOnTitleChangedListener.onTitleChanged(title);

		}
	}

	@JavascriptInterface
	public String getBluetooth() {

		return ParkLocationBussiness.getIns().getSearchBluetooth();
	}

	@JavascriptInterface
	public void showToast(String toast) {
		Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	}

	@JavascriptInterface
	public void searchCar(String strCarInfoJson) {
		Logger.i(TAG, "searchCar() called, strCarInfoJson=" + strCarInfoJson);
		// The page calls these methods off the UI thread, so results go through the handler.
		// Message 102 carries the raw car JSON.
		Message msg = handler.obtainMessage();
		msg.what = 102;
		msg.obj = strCarInfoJson;
		handler.sendMessage(msg);
	}

	@JavascriptInterface
	public void aliPay(String data) {
		Logger.i(TAG, "aliPay called.url=" + data);
		if (!TextUtils.isEmpty(data)) {
			AliPayBussiness.getIns().pay(data);
		}
	}

	@JavascriptInterface
	public void weChatPay(String data) {
		Logger.i(TAG, "weChatPay called.url=" + data);
		// Checks that the payment app's package is installed, using activity when mContext is
		// null. If the package is missing, it shows a long toast and stops.
		if (mContext == null) {
			if (!CommonUtil.isAppAvailable(activity, "com.tencent.mm")) {
				Toaster.showLong(ParkBussiness.getIns().getActivity(), R.string.app_not_exist_wechat);
				return;
			}
		} else {
			if (!CommonUtil.isAppAvailable(mContext, "com.tencent.mm")) {
				Toaster.showLong(ParkBussiness.getIns().getActivity(), R.string.app_not_exist_wechat);
				return;
			}
		}
		if (!TextUtils.isEmpty(data)) {
			// Types 0 and 1 pass their type to the payment call. Any other type uses mode 2 with a
			// callback that finishes activity.
			if (type == 0) {
				WxPayBusiness.getIns().pay(data, 0);
			} else if (type == 1) {
				WxPayBusiness.getIns().pay(data, 1);
			} else {
				WxPayBusiness.getIns().pay(data, 2, new IOnFinishPage() {

					@Override
					public void onFinishPage() {
						activity.finish();	
					}
				});
			}
		}
	}

	@JavascriptInterface
	public String reservedParking() {
		ReservedData reservedData = new ReservedData();
		reservedData.setIdentificationCode(Config.getIns().getName());
		reservedData.setOwner(Config.getIns().getPersonName());
		// Returns a ReservedData built from Config's name and person name, serialised by fastjson.
		return JSON.toJSONString(reservedData);
	}

	@JavascriptInterface
	public boolean isAPP() {

		return true;
	}

	@JavascriptInterface
	public boolean nativeGoback() {
		boolean isTrue = false;
		// Type 0 leaves navigation to the page and returns false; other types close activity and
		// return true.
		if (type == 0) {
			isTrue = false;
		} else {
			activity.finish();
			isTrue = true;
		}
		return isTrue;
	}

	@JavascriptInterface
	public void selectCar(String data) {
		Config.getIns().setSelectCar(data);
	}

	@JavascriptInterface
	public String getCarMsg() {
		String data = Config.getIns().getSelectCar();
		Logger.i("------------", "-----------data" + data);
		return data;

	}

	@JavascriptInterface
	public void setMapDirection(String mapDirection) {
		Logger.i(TAG, "setMapDirection:" + this.mapDirection);
		// Non-numeric text makes Double.parseDouble throw, which leaves the stored direction
		// unchanged and sends no message.
		this.mapDirection = Double.parseDouble(mapDirection);
		Message msg = new Message();
		msg.what = 3;
		msg.obj = this.mapDirection;
		handler.sendMessage(msg);
	}

	@JavascriptInterface
	public double getMapDirection() {
		return this.mapDirection;
	}

	@JavascriptInterface
	public void setScale(String lngScale, String latScale) {
		Logger.i(TAG, "setScale:[lngScale=" + lngScale + ", latScale=" + latScale + "]");
		if (null == this.scale) {
			this.scale = new BlsScale();
		}
		this.scale.setLngScale(Double.valueOf(lngScale));
		this.scale.setLatScale(Double.valueOf(latScale));

		Message msg = new Message();
		// Message 2 carries the shared BlsScale instance, so later setScale calls change the
		// object the handler has already received.
		msg.what = 2;
		msg.obj = this.scale;
		handler.sendMessage(msg);
	}

	@JavascriptInterface
	public BlsScale getScale() {
		return this.scale;
	}

	@JavascriptInterface
	public void scanCoupon() {
		Logger.i(TAG, "scanCoupon called");
		// Type 0 opens ParkBussiness's scan activity, type 2 opens MapQrcodeScanActivity for
		// result 101, and type 1 does nothing. Both branches pass CODE_SCAN_KEY 2 and codeType 3.
		if (type == 0) {
			Intent intent = new Intent(ParkBussiness.getIns().getActivity(), ParkBussiness.getIns().getQrcodeActivityCls());
			intent.putExtra("CODE_SCAN_KEY", 2);
			intent.putExtra("title",
					ParkBussiness.getIns().getActivity().getResources().getString(R.string.title_pay_scan_code));
			intent.putExtra("codeType", 3);
			ParkBussiness.getIns().getActivity().startActivity(intent);
		}else if (type == 2){
			Intent intent = new Intent(activity, MapQrcodeScanActivity.class);
			intent.putExtra("CODE_SCAN_KEY", 2);
			intent.putExtra("title",
					ParkBussiness.getIns().getActivity().getResources().getString(R.string.title_pay_scan_code));
			intent.putExtra("codeType", 3);
			activity.startActivityForResult(intent, 101);
		}
	}

	@JavascriptInterface
	public void goBack() {
		// Posts empty message 107 to the handler; the page gets no return value.
		handler.sendEmptyMessage(107);
	}

}
