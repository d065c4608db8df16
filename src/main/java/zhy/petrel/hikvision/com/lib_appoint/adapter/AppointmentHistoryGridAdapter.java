/*
 * Shows past visitors in a grid, one cell per visitor with the visitor's name. setDatas replaces
 * the adapter's own list, which getCount, getItem and getView read by position.
 */
package zhy.petrel.hikvision.com.lib_appoint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zhy.petrel.hikvision.com.lib_appoint.R;
import zhy.petrel.hikvision.com.lib_appoint.bean.HistoryVisitorInfo;

/**
 * 历史访客表格adapter：每格一位访客的姓名
 */
public class AppointmentHistoryGridAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    /**
     * Owned by the adapter; setDatas copies entries into it, so later changes to the caller's list
     * are not seen.
     */
    private final List<HistoryVisitorInfo.Params> mDatas = new ArrayList<>();

    public AppointmentHistoryGridAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setDatas(List<HistoryVisitorInfo.Params> datas) {
        // Clearing first makes each call replace the entries rather than append; a null list
        // leaves the grid empty.
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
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
        // The position also serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused, and the name below overwrites it for the new position.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.appointment_history_grid_item, parent, false);
        }
        TextView txtName = (TextView) convertView.findViewById(R.id.appointment_history_name);
        txtName.setText(mDatas.get(position).getVisitorName());
        return convertView;
    }
}
