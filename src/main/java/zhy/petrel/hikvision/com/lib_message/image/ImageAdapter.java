/*
 * Pages through a list of picture paths, one fragment per path. getItem stores the path in the
 * fragment's arguments. The fragment builds a full-view ImageView whose URL is the getPic address
 * followed by the path as a url query parameter. FragmentStatePagerAdapter saves and drops
 * fragments as pages leave, and the path is kept in the arguments when a fragment is recreated.
 */
package zhy.petrel.hikvision.com.lib_message.image;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import zhy.petrel.hikvision.com.lib_common.utils.ConstantsUrl;
import zhy.petrel.hikvision.com.lib_common.utils.ImageUtils;

/**
 * 公告图片翻页：每页一张平台图片（路径经 getPic 取图）
 */
public class ImageAdapter extends FragmentStatePagerAdapter {

    private final List<String> mImageList;

    public ImageAdapter(FragmentManager fm, List<String> imageList) {
        super(fm);
        mImageList = imageList;
    }

    @Override
    public Fragment getItem(int position) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        // Passed through the arguments rather than a field, so a fragment recreated from saved
        // state still has its path.
        args.putString(ImageFragment.ARG_PATH, mImageList.get(position));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return mImageList.size();
    }

    /**
     * 一张全尺寸图片
     */
    public static class ImageFragment extends Fragment {
        static final String ARG_PATH = "image_path";

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            ImageView imageView = new ImageView(getContext());
            // FIT_CENTER scales the whole image into the view, keeping its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String path = getArguments().getString(ARG_PATH);
            // getPic is a format string filled with the common base URL. The path is appended as
            // given, for example path a/b.jpg ends the URL with ?url=a/b.jpg.
            String url = String.format(ConstantsUrl.URL.getPic, ConstantsUrl.URL.getCommon_url()) + "?url=" + path;
            ImageUtils.loadImageView(url, imageView);
            return imageView;
        }
    }
}
