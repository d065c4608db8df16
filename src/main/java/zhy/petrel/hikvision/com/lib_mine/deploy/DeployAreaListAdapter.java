/*
 * Shows the defence areas of an indoor device as list rows, each with a detector icon, a numbered
 * label and an arm/disarm switch. getView binds a DefenceArea to a recycled row through a view
 * holder and attaches two click handlers. One opens DeploySettingActivity for the row's index; the
 * other starts SetDefenceAreaAlarmStatusTask. That task shows a loading indicator, sets the area's
 * status through the talk SDK in the background, then updates the same DefenceArea object and
 * refreshes the list.
 */
package zhy.petrel.hikvision.com.lib_mine.deploy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import zhy.petrel.hikvision.com.lib_common.BaseAplication;
import zhy.petrel.hikvision.com.lib_common.utils.LoadingUtil;
import com.pelnezo.utils.Toaster;
import zhy.petrel.hikvision.com.lib_mine.R;

import cybeza.isms.hikvision.com.zhyjtalklib.IndoorDevice;
import cybeza.isms.hikvision.com.zhyjtalklib.TALKSDK;
import cybeza.isms.hikvision.com.zhyjtalklib.bean.ConfigConstant;
import cybeza.isms.hikvision.com.zhyjtalklib.bean.DefenceArea;
import cybeza.isms.hikvision.com.zhyjtalklib.bean.DeployConstant;

public class DeployAreaListAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied; getCount and getItem read it directly, so it must not be
     * null.
     */
    private List<DefenceArea> mDataList;

    private Activity mCtx;
    private static String TAG = "DefenceAreaListAdapter";

    public DeployAreaListAdapter(Activity context, List<DefenceArea> list) {
        this.mCtx = context;
        this.mDataList = list;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so an id belongs to a position rather than to an area.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        // A row is inflated only when no recycled view is offered; a recycled row reuses the
        // holder stored in its tag instead of calling findViewById again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mCtx).inflate(R.layout.defence_area_list_item, null);
            holder = new ChildViewHolder();
            holder.detectorIcon = (ImageView) convertView.findViewById(R.id.detector_icon);
            holder.detectorName = (TextView) convertView.findViewById(R.id.detector_name_text);
            holder.clickLayout = (RelativeLayout) convertView.findViewById(R.id.click_layout);
            holder.alarmSwitchImageView = (ImageView) convertView.findViewById(R.id.alarm_switch_imageview);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // 获取对应的数据
        final DefenceArea defenceArea = (DefenceArea) getItem(position);
        // 更新界面
        updateView(defenceArea, holder, position + 1);
        // 每个详情的跳转
        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Listeners are recreated on every bind, so a recycled row always acts on its
                // current position and area. Lock detectors get no settings screen; any other type
                // opens it with the 0-based list index.
                if (defenceArea.getDetectorType() != DeployConstant.DETECTOR_TYPE.LOCK_DETECTOR) {
                    Intent i = new Intent(mCtx, DeploySettingActivity.class);
                    i.putExtra("defence_area_index", position);
                    mCtx.startActivity(i);
                }
            }
        });

        // 撤布防按钮
        holder.alarmSwitchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status 1 sends isDeploy false; any other value, such as 0, sends true.
                boolean isDeploy = true;
                if (defenceArea.getConfigSceneAlarmStatus() == 1) {
                    isDeploy = false;
                }
                // The 0-based list position is passed to the SDK as the defence area number.
                new SetDefenceAreaAlarmStatusTask(defenceArea, position, isDeploy).executeOnExecutor(BaseAplication.LIMITED_TASK_EXECUTOR);
            }
        });

        return convertView;
    }

    /**
     * Chooses the icon and label from the detector type, and the switch image from the alarm
     * status. position is already 1-based here, so list index 0 with a smoke detector gets the
     * deploy_area text, then 1, then the kSmokeDetector text.
     */
    @SuppressLint("SetTextI18n")
    private void updateView(DefenceArea defenceArea, ChildViewHolder holder, int position) {
        switch (defenceArea.getDetectorType()) {
            case PANIC_BUTTON:
                holder.detectorIcon.setImageResource(R.drawable.more_help_icon);
                holder.detectorName.setText(mCtx.getString(R.string.deploy_area) + position + mCtx.getString(R.string.kPanicButton));
                break;
            case MAGNETIC_CONTACT:
                holder.detectorIcon.setImageResource(R.drawable.more_doorprobe_icon);
                holder.detectorName.setText(mCtx.getString(R.string.deploy_area) + position + mCtx.getString(R.string.kMagneticContact));
                break;
            case SMOKE_DETECTOR:
                holder.detectorIcon.setImageResource(R.drawable.more_smoke_icon);
                holder.detectorName.setText(mCtx.getString(R.string.deploy_area) + position + mCtx.getString(R.string.kSmokeDetector));
                break;
            case ACTIVE_INFRARED_DETECTOR:
                holder.detectorIcon.setImageResource(R.drawable.more_ray_icon);
                holder.detectorName.setText(mCtx.getString(R.string.deploy_area) + position + mCtx.getString(R.string.kActiveInfraredDetector));
                break;
            case PASSIVE_INFRARED_DETECTOR:
                // Passive and active infrared detectors share one icon and differ only in their
                // label.
                holder.detectorIcon.setImageResource(R.drawable.more_ray_icon);
                holder.detectorName.setText(mCtx.getString(R.string.deploy_area) + position + mCtx.getString(R.string.kPassiveInfraredDetector));
                break;
            case GAS_DETECTOR:
                holder.detectorIcon.setImageResource(R.drawable.more_gas_icon);
                holder.detectorName.setText(mCtx.getString(R.string.deploy_area) + position + mCtx.getString(R.string.kGasDetector));
                break;
            case WATER_DETECTOR:
                holder.detectorIcon.setImageResource(R.drawable.more_water_icon);
                holder.detectorName.setText(mCtx.getString(R.string.deploy_area) + position + mCtx.getString(R.string.kWaterDetector));
                break;
            case LOCK_DETECTOR:
                holder.detectorIcon.setImageResource(R.drawable.more_lock_icon);
                holder.detectorName.setText(mCtx.getString(R.string.deploy_area) + position + mCtx.getString(R.string.kSmartLock));

                break;
            default:
                // Any other detector type falls back to the generic probe icon and the
                // unknown-detector label.
                holder.detectorIcon.setImageResource(R.drawable.more_probe_icon);
                holder.detectorName.setText(mCtx.getString(R.string.deploy_area) + position + mCtx.getString(R.string.kUnkownDetector));
                break;
        }
        // Only 0 shows the off image; any other value, such as 1, shows on.
        if (defenceArea.getConfigSceneAlarmStatus() == 0) {
            holder.alarmSwitchImageView.setImageResource(R.drawable.switch_off_btn);
        } else {
            holder.alarmSwitchImageView.setImageResource(R.drawable.switch_on_btn);
        }
    }

    class ChildViewHolder {
        ImageView detectorIcon;
        TextView detectorName;
        ImageView alarmSwitchImageView;
        RelativeLayout clickLayout;
    }

    /**
     * Sets one defence area's status on the device and copies the result into the local
     * DefenceArea. Its fields are fixed at construction, and an AsyncTask runs only once, so each
     * tap creates a new task.
     */
    class SetDefenceAreaAlarmStatusTask extends AsyncTask<Void, Void, Boolean> {

        AlertDialog showWaitDialog;
        DefenceArea defenceArea;
        int defenceAreaNo;
        boolean isDeploy;

        public SetDefenceAreaAlarmStatusTask(DefenceArea defenceArea, int defenceAreaNo, boolean isDeploy) {
            this.defenceArea = defenceArea;
            this.defenceAreaNo = defenceAreaNo;
            this.isDeploy = isDeploy;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work, so the loading indicator is
            // showing while the SDK call runs.
            LoadingUtil.show(mCtx);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            IndoorDevice device = defenceArea.getIndoorDevice();
            // The area's status is set within the device's current deploy scene type.
            ConfigConstant.SCENE_TYPE type = device.getDeployConfigSceneType();
            return TALKSDK.getInstance().setDefenceAreaStatus(device, defenceAreaNo, type, isDeploy);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The indicator is dismissed on both outcomes; on failure the local state is left
            // unchanged.
            LoadingUtil.cancel();
            if (!result) {
                Toaster.showShort(mCtx, mCtx.getString(R.string.operation_error));
            } else {
                // Example: a tap on an area with status 1 sends isDeploy false, and on success
                // stores 0 through setAlarmStatus; notifyDataSetChanged then rebinds the visible
                // rows.
                if (!isDeploy) {
                    defenceArea.setAlarmStatus(0);
                } else {
                    defenceArea.setAlarmStatus(1);
                }
                notifyDataSetChanged();
            }
        }
    }
}
