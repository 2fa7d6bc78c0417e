/*
 * Drives a looping image banner: with two or more images the page count is Integer.MAX_VALUE and
 * each page position maps onto the image list by remainder. A view can have only one parent, so
 * instantiateItem detaches a view from the page that holds it before adding it again. destroyItem
 * keeps a view in place while another page still kept by the pager maps to the same image.
 */
package com.renterix.dotop.ddkz.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class PeccancyBannerAdapter extends PagerAdapter {
    List<ImageView> imageViewList ;

    public PeccancyBannerAdapter(List<ImageView> imageViewList) {
        this.imageViewList = imageViewList;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // For example, with 5 images, position 12 shows image 12 % 5 = 2.
        int index = position %imageViewList.size();

        // With few images a neighbouring page may still hold this view: take it over from there
        if (imageViewList.get(index).getParent() != null) {
            container.removeView(imageViewList.get(index));
        }
        container.addView(imageViewList.get(index));

        return imageViewList.get(index);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        int index = position %imageViewList.size();

        // Left in place while a page still kept beside the current one shows the same view
        int current = ((ViewPager) container).getCurrentItem(), limit = ((ViewPager) container).getOffscreenPageLimit();
        // Scans every position the pager keeps around the current one; for example, with 2 images,
        // current 5 and limit 1, positions 4 to 6 are kept, so destroying position 3 (index 1)
        // returns early because position 5 also maps to index 1.
        for (int other = current - limit; other <= current + limit; other++) {
            if (other != position && other % imageViewList.size() == index) {
                return;
            }
        }
        container.removeView(imageViewList.get(index));
    }

    @Override
    public int getCount() {
        // With zero or one image the real size is returned, so a single image does not loop, and
        // an empty list gives no pages, which means the remainder in instantiateItem is never
        // taken by zero.
        return imageViewList.size() <= 1 ? imageViewList.size() : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are keyed by the ImageView itself, because instantiateItem returns the view.
        return (view==o);
    }
}
