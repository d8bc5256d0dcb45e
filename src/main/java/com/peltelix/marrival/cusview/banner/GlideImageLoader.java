/*
 * Fulfils BannerLayout's ImageLoader with Glide, showing ic_imgloading while the path loads and
 * ic_imgfailed if the load fails.
 */
package com.peltelix.marrival.cusview.banner;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.peltelix.marrival.R;

/**
 * 用Glide加载广告图片
 */
public class GlideImageLoader implements BannerLayout.ImageLoader {

    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        Glide.with(context)
                .load(path)
                .placeholder(R.drawable.ic_imgloading)
                .error(R.drawable.ic_imgfailed)
                .into(imageView);
    }
}
