package com.renterix.dotop.ddkz.fragment;

import com.renterix.dotop.ddkz.utils.BaseFragment;

/**
 * 搬拉卸货
 */
public class LoaderFragment extends BaseFragment {
}
