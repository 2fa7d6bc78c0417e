package com.renterix.dotop.ddkz.fragment;

import com.renterix.dotop.ddkz.utils.BaseFragment;

/**
 * 高空作业
 */
public class AerialWorkFragment extends BaseFragment {

}
