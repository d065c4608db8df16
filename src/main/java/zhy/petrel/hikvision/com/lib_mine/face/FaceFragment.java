/*
 * Shows whether the current user has a registered face photo and opens face collection. Each
 * onResume asks the remote data source for the face info, so coming back from collection shows the
 * new state. The callback fills the status text, the button label and the photo, or on failure
 * only an error text. The views are found in onCreateView, which runs before onResume, so the
 * callbacks can use them.
 */
package zhy.petrel.hikvision.com.lib_mine.face;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.ConstantsUrl;
import zhy.petrel.hikvision.com.lib_common.utils.StringUtils;
import zhy.petrel.hikvision.com.lib_mine.R;
import zhy.petrel.hikvision.com.lib_mine.dataSource.ConstantsType;
import zhy.petrel.hikvision.com.lib_mine.dataSource.MineDataSource;
import zhy.petrel.hikvision.com.lib_mine.dataSource.RemoteMineDataSource;
import zhy.petrel.hikvision.com.lib_mine.face.bean.FaceInfo;

/**
 * 人脸页(未开通社区服务时主界面的第一页): 显示已登记的人脸, 可去采集
 */
public class FaceFragment extends Fragment implements View.OnClickListener {

    private ImageView mFaceImage;
    private TextView mFaceStatusText;
    private Button mCollectButton;
    private MineDataSource mMineDataSource;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_face, container, false);
        mFaceImage = rootView.findViewById(R.id.face_photo_img);
        mFaceStatusText = rootView.findViewById(R.id.face_status_txt);
        mCollectButton = rootView.findViewById(R.id.face_collect_button);
        mCollectButton.setOnClickListener(this);
        // A new data source is created each time the view is created; its callbacks work on the
        // views found just above.
        mMineDataSource = new RemoteMineDataSource();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMineDataSource.getFaceInfo(Config.getIns().getUserID(), new MineDataSource.FaceInfoCallBack() {
            @Override
            public void onSuccess(FaceInfo faceInfo) {
                // The response can arrive after the view is destroyed; returning here keeps the
                // old views held in the fields from being updated.
                if (getView() == null) {
                    return;
                }
                // A face counts as registered only when the info exists and has a non-empty photo
                // URL; anything else shows the unregistered state.
                if (faceInfo != null && !StringUtils.isEmpty(faceInfo.getPhotoUrl())) {
                    mFaceStatusText.setText(R.string.face_registered);
                    mCollectButton.setText(R.string.face_recollect);
                    // The photo is fetched through the platform picture endpoint, with the stored
                    // photo path passed as the url query parameter.
                    String url = String.format(ConstantsUrl.URL.getPic, ConstantsUrl.URL.getCommon_url()) + "?url=" + faceInfo.getPhotoUrl();
                    // Both caches are off, so every resume downloads the photo again and a newly
                    // collected one appears at once; RGB_565 halves the memory per pixel compared
                    // with ARGB_8888.
                    ImageLoader.getInstance().displayImage(url, mFaceImage,
                            new DisplayImageOptions.Builder().showImageOnFail(R.drawable.default_icon)
                                    .cacheInMemory(false).cacheOnDisk(false)
                                    .bitmapConfig(Bitmap.Config.RGB_565).build(), null);
                } else {
                    mFaceStatusText.setText(R.string.face_not_registered);
                    mCollectButton.setText(R.string.face_collect);
                    mFaceImage.setImageResource(R.drawable.default_icon);
                }
            }

            @Override
            public void onFailure(String code) {
                if (getView() != null) {
                    // On failure only the status text changes; the button label and the photo keep
                    // what the last successful load set.
                    mFaceStatusText.setText(ConstantsType.NET_WORK_ERROR.equals(code)
                            ? R.string.network_is_error : R.string.get_face_info_error);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.face_collect_button) {
            // Registered or not, the same button opens collection; only its label differs.
            startActivity(new Intent(getActivity(), IntentCollectFaceActivity.class));
        }
    }
}
