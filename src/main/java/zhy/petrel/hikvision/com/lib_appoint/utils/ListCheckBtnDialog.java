/*
 * Shows a dialog that lists VisitorIdentityInfo.Params entries with OK and Cancel buttons. The
 * constructor inflates the layout and finds the views. updateDataToUI then builds the adapter,
 * attaches the item, OK and Cancel listeners and sets the adapter, so any custom listeners must be
 * set before that call to take effect. Without a custom item listener, tapping a row marks it
 * checked in the adapter, and getCheckedData reads that choice back from the adapter.
 */
package zhy.petrel.hikvision.com.lib_appoint.utils;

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

public class ListCheckBtnDialog extends Dialog {
    private final String TAG = ListCheckBtnDialog.class.getSimpleName();
    private CustomizedHeightListview mListView;
    private GuestRadioBtnAdapter adapter;
    private Button btnCancel;
    private Button btnOk;
    private final Activity mActivity;
    private AdapterView.OnItemClickListener mItemClickListener;
    private View.OnClickListener mOnClickListener;

    /**
     * Replaces the default check-on-tap behaviour; it is read only in updateDataToUI, so it must
     * be set before that call.
     */
    public void setItemClickListener(AdapterView.OnItemClickListener mItemClickListener){
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Read only in updateDataToUI; if it is not set, this class attaches no listener to OK.
     */
    public void setOkClickListener(View.OnClickListener mOnClickListener){
        this.mOnClickListener = mOnClickListener;
    }

    public ListCheckBtnDialog(final Activity activity) {
        super(activity, R.style.CustomDialog);
        this.mActivity = activity;
        setContentView(R.layout.widget_listview_dialog_layout);

        initView();
    }

    public void updateDataToUI(List<VisitorIdentityInfo.Params> dataList) {
        // Null or empty data leaves the dialog untouched: no adapter is built and no listeners are
        // attached, so adapter stays as it was, which is null on first use.
        if(dataList == null || dataList.size() == 0) {
            Logger.i(TAG, "updateDataToUI:data=null or empty");
            return;
        }
        // A new adapter is built on every call, so a check state from an earlier list is not
        // carried over.
        adapter = new GuestRadioBtnAdapter(mActivity, dataList);
        if(mItemClickListener != null){
            mListView.setOnItemClickListener(mItemClickListener);
        }else{
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    setChecked(position);
                }
            });
        }

        if(mOnClickListener != null){
            btnOk.setOnClickListener(mOnClickListener);
        }

        // Cancel always just dismisses the dialog, whatever listeners the caller has set.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListCheckBtnDialog.this.dismiss();
            }
        });
        mListView.setAdapter(adapter);
    }

    /**
     * Taps that arrive before an adapter exists are ignored.
     */
    private void setChecked(int position){
        if(adapter != null){
            adapter.updateCheckState(position);
        }
    }

    /**
     * Depends on updateDataToUI having already built the adapter from non-empty data.
     */
    public VisitorIdentityInfo.Params getCheckedData(){
        return adapter.getCheckedData();
    }

    private void initView() {
        mListView = (CustomizedHeightListview) findViewById(R.id.widget_listview);
        btnCancel = (Button) findViewById(R.id.cancel);
        btnOk = (Button) findViewById(R.id.ok);
    }

}
