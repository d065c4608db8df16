/*
 * Dialog showing a grid of 31 vehicle-plate province abbreviations; tapping one closes the dialog
 * and passes that abbreviation to the listener given to setProvinceSelectListener. The layout
 * comes from dialog_car_province and each cell from item_car_province.
 */
package zhy.petrel.hikvision.com.lib_common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import zhy.petrel.hikvision.com.lib_common.R;

/**
 * 车牌省份简称选择对话框
 */
public class CarProvinceDialog extends Dialog {

    private static final String[] PROVINCES = {
            "京", "津", "沪", "渝", "冀", "豫", "云", "辽", "黑", "湘", "皖", "鲁",
            "新", "苏", "浙", "赣", "鄂", "桂", "甘", "晋", "蒙", "陕", "吉", "闽",
            "贵", "粤", "青", "藏", "川", "宁", "琼"};

    private OnProvinceSelectedListener mListener;

    public interface OnProvinceSelectedListener {
        void onProvinceSelect(String province);
    }

    public CarProvinceDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_car_province);
        setCanceledOnTouchOutside(true);
        GridView grid = (GridView) findViewById(R.id.car_province_grid);
        // The adapter wraps PROVINCES itself, so a clicked position indexes straight back into the
        // same array.
        grid.setAdapter(new ArrayAdapter<>(activity, R.layout.item_car_province, PROVINCES));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismiss runs first, and with no listener set a tap only closes the dialog.
                dismiss();
                if (mListener != null) {
                    mListener.onProvinceSelect(PROVINCES[position]);
                }
            }
        });
    }

    public void setProvinceSelectListener(OnProvinceSelectedListener listener) {
        mListener = listener;
    }
}
