/*
 * Backs a list of OutDoorDevice rows in the same way as the door phone adapter. Each row instead
 * shows a device name over a thumbnail, which Universal Image Loader loads from a local file path.
 */
package zhy.petrel.hikvision.com.lib_zhy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import zhy.petrel.hikvision.com.lib_zhy.R;

import cybeza.isms.hikvision.com.zhyjtalklib.bean.OutDoorDevice;
import cybeza.isms.hikvision.com.zhyjtalklib.utils.LocalFileUtil;

public class OutDoorAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    public OutDoorAdapter(Context context){
        this.inflater =LayoutInflater.from(context);
    }
    private List<OutDoorDevice> mDataList = new ArrayList<OutDoorDevice>();
    /**
     * Stores the given list as is; null leads to a count of 0 and getItem returning null.
     */
    public void addDatas(List<OutDoorDevice> doorDeviceList){
        this.mDataList = doorDeviceList;
    }

    @Override
    public int getCount() {
        return mDataList != null && mDataList.size() >0 ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mDataList != null && mDataList.size() >0 ? mDataList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        OutDoorDevice outDoorDevice = mDataList.get(i);
        View view = inflater.inflate(R.layout.outdoor_camera_list_item,null);
        TextView outDoorTxt = (TextView)view.findViewById(R.id.outdoor_name_text);
        ImageView outdoorBgImage = (ImageView)view.findViewById(R.id.outdoor_bg_image);
        // A null element in the list leaves the freshly inflated row with its layout defaults
        // instead of throwing.
        if (outDoorDevice != null){
            outDoorTxt.setText(outDoorDevice.getDeviceName());
            // The thumbnail key is the indoor device serial joined to the outdoor device number,
            // so one file is looked up for each indoor and outdoor pair.
            String url = LocalFileUtil.getThumbnailsFileFullPath(outDoorDevice.getIndoorDeviceSerial()+outDoorDevice.getDeviceNo(), true);
            ImageLoader.getInstance().displayImage("file:///"+url,outdoorBgImage);
        }
        return view;
    }
}
