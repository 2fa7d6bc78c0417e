package com.renterix.dotop.ddkz.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class PeccancyBannerAdapter extends PagerAdapter {
    List<ImageView> imageViewList ;

    public PeccancyBannerAdapter(List<ImageView> imageViewList) {
        this.imageViewList = imageViewList;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        int index = position %imageViewList.size();

        container.addView(imageViewList.get(index));

        return imageViewList.get(index);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        int index = position %imageViewList.size();

        container.removeView(imageViewList.get(index));
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return (view==o);
    }
}
