/*
 * Binds the PlaceNo list that SearchCarNoActivity passes to setData to rows of search_item_view.
 * Each row shows the floor, space number, park name and a vehicle picture loaded through the
 * shared ImageLoader. It keeps the caller's list rather than its own, so the activity calls
 * notifyDataSetChanged after each setData.
 */
package com.pelnezo.park1_1;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.application.Config;
import com.pelnezo.park.R;
import com.pelnezo.park1_1.bean.PlaceNo;
import zhy.petrel.hikvision.com.lib_common.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SearchCarNoAdapter extends BaseAdapter {

    private Context mContext;
    private List<PlaceNo> mRecords;

    public SearchCarNoAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null list, as set after a failed search, counts as zero rows.
        return mRecords == null ? 0 : mRecords.size();
    }

    @Override
    public Object getItem(int position) {
        return mRecords == null ? null : mRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    /**
     * 设置搜索列表数据
     * 
     * @param result
     */
    public void setData(List<PlaceNo> result) {
        // Stores the given reference; nothing redraws until notifyDataSetChanged is called.
        mRecords = result;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and caches child views only for a new row; recycled rows reuse the holder kept
        // in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.search_item_view, parent, false);
            holder.searchImage = (ImageView) convertView.findViewById(R.id.search_car_no_image);
            holder.searchCarNoText = (TextView) convertView.findViewById(R.id.search_car_no_text);
            holder.searchfloorText = (TextView) convertView.findViewById(R.id.search_item_floor_text);
            holder.searchParkName = (TextView) convertView.findViewById(R.id.search_prak_name_text);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (mRecords != null && mRecords.get(position) != null) {
            // For floor B1 and space 023, the text reads "B1 023" followed by the nearby string.
            holder.searchfloorText.setText(mRecords.get(position).getFloorName() + " "
                    + mRecords.get(position).getSpaceNo() + mContext.getString(R.string.nearby));
            holder.searchParkName.setText(mRecords.get(position).getParkName());
            StringBuilder builder = new StringBuilder();
            builder.append("https").append("://").append(Config.getMspHost()).append("/msp").append("/mobile")
                    .append("/getPic?url=").append(mRecords.get(position).getVehicleUrl());
            String url = builder.toString();
            Logger.d("---------------", "--------------" + url);
            // The placeholder shows while loading, for an empty URL and on failure. With memory
            // and disk caching off, each bind fetches the picture again, and RGB_565 halves bitmap
            // memory compared with ARGB_8888.
            ImageLoader.getInstance().displayImage(url, holder.searchImage,
                    new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_car_defaut_bg)
                            .showImageForEmptyUri(R.drawable.no_car_defaut_bg)
                            .showImageOnFail(R.drawable.no_car_defaut_bg).cacheInMemory(false).cacheOnDisk(false)
                            .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build(), null);
        }

        return convertView;
    }

    /**
     * 
     * 适配器数据保存类
     */
    private static class ViewHolder {
        public ImageView searchImage;
        public TextView searchCarNoText;
        public TextView searchfloorText;
        public TextView searchParkName;
    }

}
