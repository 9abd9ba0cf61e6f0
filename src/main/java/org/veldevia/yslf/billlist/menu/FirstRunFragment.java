/*
 * One full-screen page of the first-run guide: the drawable id travels in the arguments Bundle, so
 * a page the system recreates through the empty constructor still finds its image.
 */
package org.veldevia.yslf.billlist.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 首次运行引导的一页, 全屏显示一张图片
 */
public class FirstRunFragment extends Fragment {

    private static final String KEY_DRAWABLE = "drawable";

    // 重建时由系统调用, 图片从arguments中恢复
    public FirstRunFragment() {
    }

    public FirstRunFragment(int drawable) {
        Bundle args = new Bundle();
        args.putInt(KEY_DRAWABLE, drawable);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // CENTER_CROP fills the whole page, trimming the image's edges when its aspect ratio
        // differs from the screen.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // A missing Bundle or key both give 0, which leaves the ImageView empty instead of loading
        // resource 0.
        int drawable = getArguments() == null ? 0 : getArguments().getInt(KEY_DRAWABLE, 0);
        if (drawable != 0) {
            imageView.setImageResource(drawable);
        }
        return imageView;
    }
}
