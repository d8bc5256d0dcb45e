/*
 * Pages banner entries inside this layout: a ViewPager filling it is backed by an inner adapter
 * that builds one centre-cropped ImageView per entry, loads its image through the ImageLoader and
 * reports taps with that entry. setImageLoader must come before any non-empty setViewUrls, because
 * instantiateItem calls the loader directly. setViewUrls swaps the list and notifies the adapter,
 * and since every page reports POSITION_NONE the pager rebuilds all of its pages.
 */
package com.peltelix.marrival.cusview.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.peltelix.marrival.entity.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播：每页一张广告图片，点击时回调对应的广告
 */
public class BannerLayout extends RelativeLayout {

    private ViewPager pager;
    private ImageLoader imageLoader;
    private OnBannerItemClickListener onBannerItemClickListener;
    private List<Banner.MessageJsonBean> banners = new ArrayList<>();

    /**
     * Only the XML-inflation constructor is provided; the pager starts on an empty list, so it
     * shows no pages until setViewUrls.
     */
    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new BannerAdapter());
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later edits to it need another notify, and a
     * null list would break getCount.
     */
    public void setViewUrls(List<Banner.MessageJsonBean> banners) {
        this.banners = banners;
        pager.getAdapter().notifyDataSetChanged();
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        onBannerItemClickListener = listener;
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Captured per page, so a tap reports the banner this page was built for.
            final Banner.MessageJsonBean banner = banners.get(position);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBannerItemClickListener != null) {
                        onBannerItemClickListener.onItemClick(banner);
                    }
                }
            });
            imageLoader.displayImage(getContext(), banner.getTitleImage(), imageView);
            container.addView(imageView);
            // The view is its own key, which is what isViewFromObject's identity check and
            // destroyItem's removal expect.
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        // New banners replace every page.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    public interface ImageLoader {
        void displayImage(Context context, String path, ImageView imageView);
    }

    public interface OnBannerItemClickListener {
        void onItemClick(Banner.MessageJsonBean messageJsonBean);
    }
}
