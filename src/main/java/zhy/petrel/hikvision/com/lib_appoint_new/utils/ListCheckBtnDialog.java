/*
 * Dialog showing a list of visitor identity choices with Cancel and OK buttons. The constructor
 * sets the layout and looks up the views. updateDataToUI builds the adapter and wires the
 * listeners, so listeners passed to setItemClickListener or setOkClickListener take effect only if
 * set before that call. With no custom item listener, tapping a row passes its position to the
 * adapter's updateCheckState, and getCheckedData reads the result back.
 */
package zhy.petrel.hikvision.com.lib_appoint_new.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import java.util.List;

import zhy.petrel.hikvision.com.lib_appoint.R;
import zhy.petrel.hikvision.com.lib_appoint.adapter.GuestRadioBtnAdapter;
import zhy.petrel.hikvision.com.lib_appoint.bean.VisitorIdentityInfo;
import zhy.petrel.hikvision.com.lib_common.utils.Logger;
import zhy.petrel.hikvision.com.lib_common.widget.CustomizedHeightListview;

/**
 * 用于包含radioButton的listAdapter及数据更新
 *
 */
public class ListCheckBtnDialog extends Dialog {

	private final String TAG = ListCheckBtnDialog.class.getSimpleName();

	private final Activity mActivity;

	private CustomizedHeightListview mListView;
	private Button btnCancel, btnOk;

	private GuestRadioBtnAdapter adapter;
	private AdapterView.OnItemClickListener mItemClickListener;
	private View.OnClickListener mOnClickListener;

	public void setItemClickListener(AdapterView.OnItemClickListener mItemClickListener) {
		this.mItemClickListener = mItemClickListener;
	}

	public void setOkClickListener(View.OnClickListener listener) {
		this.mOnClickListener = listener;
	}

	public ListCheckBtnDialog(Activity activity) {
		super(activity, R.style.CustomDialog);
		mActivity = activity;
		setContentView(R.layout.widget_listview_dialog_layout);
		initView();
	}

	public void updateDataToUI(List<VisitorIdentityInfo.Params>  list) {
		// A null or empty list returns before any listener is wired, so neither button reacts, and
		// Cancel does not dismiss either.
		if (list == null || list.size() == 0) {
			Logger.i(TAG, "updateDataToUI:data=null or empty");
			return;
		}

		// Each call builds a new adapter, so any earlier check state is dropped.
		adapter = new GuestRadioBtnAdapter(mActivity, list);

		if (mItemClickListener != null) {
			mListView.setOnItemClickListener(mItemClickListener);
		} else {// 默认设置item click listener
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					setChecked(position);
				}
			});
		}
		// OK gets a listener only if one was supplied; nothing here dismisses the dialog on OK.
		if (mOnClickListener != null) {
			btnOk.setOnClickListener(mOnClickListener);
		}

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mListView.setAdapter(adapter);
	}

	/**
	 * The null check covers row taps arriving before an adapter exists.
	 */
	private void setChecked(int position) {
		if (null != adapter) {
			adapter.updateCheckState(position);
		}
	}

	/**
	 * adapter stays null until updateDataToUI gets a non-empty list, so calling this earlier
	 * throws NullPointerException.
	 */
	public VisitorIdentityInfo.Params getCheckedData() {
		return adapter.getCheckedData();
	}

	private void initView() {
		mListView = (CustomizedHeightListview) findViewById(R.id.widget_listview);
		btnCancel = (Button) findViewById(R.id.cancel);
		btnOk = (Button) findViewById(R.id.ok);
	}
}
