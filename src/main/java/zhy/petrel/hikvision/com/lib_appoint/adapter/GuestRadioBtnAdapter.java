/*
 * Lists visitor identities as radio buttons and keeps a single choice by storing one checked
 * position. updateCheckState moves the choice and redraws the list. getView checks only the row at
 * that position, and getCheckedData returns the chosen identity.
 */
package zhy.petrel.hikvision.com.lib_appoint.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import java.util.List;

import zhy.petrel.hikvision.com.lib_appoint.R;
import zhy.petrel.hikvision.com.lib_appoint.bean.VisitorIdentityInfo;

/**
 * 访客身份单选列表adapter
 */
public class GuestRadioBtnAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    /**
     * The caller's list is kept by reference, not copied.
     */
    private final List<VisitorIdentityInfo.Params> mDatas;
    /** 选中项，-1 为未选 */
    private int mCheckedPosition = -1;

    public GuestRadioBtnAdapter(Activity activity, List<VisitorIdentityInfo.Params> datas) {
        mInflater = LayoutInflater.from(activity);
        mDatas = datas;
    }

    public void updateCheckState(int position) {
        // Notifying makes every visible row rebind, so the previously checked button is cleared.
        mCheckedPosition = position;
        notifyDataSetChanged();
    }

    public VisitorIdentityInfo.Params getCheckedData() {
        // Returns null when nothing is chosen (-1) or when the stored position no longer fits the
        // list, for example 3 with only 2 items.
        if (mCheckedPosition < 0 || mCheckedPosition >= mDatas.size()) {
            return null;
        }
        return mDatas.get(mCheckedPosition);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.guest_radio_btn_item, parent, false);
        }
        RadioButton radio = (RadioButton) convertView.findViewById(R.id.guest_radio_btn);
        radio.setText(mDatas.get(position).getName());
        // Set on every bind so a recycled row never keeps the checked state of another position.
        radio.setChecked(position == mCheckedPosition);
        return convertView;
    }
}
