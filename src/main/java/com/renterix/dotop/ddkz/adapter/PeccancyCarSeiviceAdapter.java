/*
 * Supplies a FragmentPagerAdapter with a fixed list of fragments, one page per list entry, in list
 * order.
 */
package com.renterix.dotop.ddkz.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class PeccancyCarSeiviceAdapter extends FragmentPagerAdapter {
    List<Fragment> carServiceFragmentList;

    /**
     * The raw List is stored as a List<Fragment> unchecked, so an entry that is not a Fragment
     * fails only when getItem returns it.
     */
    public PeccancyCarSeiviceAdapter(FragmentManager fm, List carServiceFragmentList) {
        super(fm);
        this.carServiceFragmentList = carServiceFragmentList;

    }
    //返回一个fragment对象
    @Override
    public Fragment getItem(int position) {

        return carServiceFragmentList.get(position);
    }

    @Override
    public int getCount() {
        // Page count follows the list size.
        return carServiceFragmentList.size();
    }
}
