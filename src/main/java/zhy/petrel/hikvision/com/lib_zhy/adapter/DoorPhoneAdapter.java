/*
 * Feeds a ListView-style widget with InnerDoorDevice rows. A caller hands over a list through
 * addDatas, and getCount and getItem report its size and elements. getView inflates
 * outdoor_list_item for each row, showing the device name and one of two status icons.
 */
package zhy.petrel.hikvision.com.lib_zhy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zhy.petrel.hikvision.com.lib_zhy.R;
import zhy.petrel.hikvision.com.lib_zhy.bean.InnerDoorDevice;

public class DoorPhoneAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    public DoorPhoneAdapter(Context context){
        this.inflater =LayoutInflater.from(context);
    }
    private List<InnerDoorDevice> mDataList = new ArrayList<InnerDoorDevice>();
    /**
     * Keeps the caller's list by reference rather than copying it; passing null makes getCount
     * return 0.
     */
    public void addDatas(List<InnerDoorDevice> doorDeviceList){
        this.mDataList = doorDeviceList;
    }

    @Override
    public int getCount() {
        return mDataList != null && mDataList.size() >0 ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null for a null or empty list; otherwise the index must lie within the list or
        // get throws.
        return mDataList != null && mDataList.size() >0 ? mDataList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        InnerDoorDevice innerDoorDevice = mDataList.get(i);
        View view = inflater.inflate(R.layout.outdoor_list_item,null);
        TextView outDoorText = (TextView)view.findViewById(R.id.outdoor_txt);
        ImageView outDoorRightImage = (ImageView)view.findViewById(R.id.outdoor_right_image);
        ImageView outDoorErrorImage = (ImageView)view.findViewById(R.id.outdoor_error_image);
        outDoorText.setText(innerDoorDevice.getDeviceName());
        // isAddSuccess picks exactly one icon: true shows outdoor_right_image and hides the error
        // icon, false does the reverse. GONE also frees the hidden icon's space in the row.
        if(innerDoorDevice.isAddSuccess()){
            outDoorRightImage.setVisibility(View.VISIBLE);
            outDoorErrorImage.setVisibility(View.GONE);
        }else{
            outDoorRightImage.setVisibility(View.GONE);
            outDoorErrorImage.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
