/*
 * Creates a TabFragment for each tab position on first request and caches it in a static map.
 * Later requests for that position return the same instance.
 */
package com.renterix.dotop.ddkz.utils;

import android.util.Log;

import com.renterix.dotop.ddkz.fragment.TabFragment;

import java.util.HashMap;

public class FragmentFactory {

    public static HashMap<Integer, BaseFragment> mBaseFragments = new HashMap<>();

    /**
     * The cache key is only pos. Once a fragment exists, the tab title and category ids passed on
     * later calls are ignored.
     */
    public static BaseFragment createFragment(int pos, HashMap<Integer,String> tab_map, Integer device_category_id, Integer device_type_id) {
        Log.v("asd",tab_map.toString());
        BaseFragment baseFragment = mBaseFragments.get(pos);
        if (baseFragment == null) {
            String number = tab_map.get(pos);
            baseFragment = TabFragment.newInstance(number, pos,device_category_id,device_type_id);
            mBaseFragments.put(pos, baseFragment);
        }
        return baseFragment;
    }
}
