package com.renterix.dotop.ddkz.utils;

/**
 * 旧版页面的 Fragment 基类, 同当前版本的基类
 */
public class BaseFragment extends com.renterix.dotop.ddkz.BaseFragment {
}
