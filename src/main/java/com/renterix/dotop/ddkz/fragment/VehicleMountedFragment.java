/*
 * An empty fragment: it adds nothing to BaseFragment and takes all its behaviour from it.
 */
package com.renterix.dotop.ddkz.fragment;

import com.renterix.dotop.ddkz.utils.BaseFragment;

public class VehicleMountedFragment extends BaseFragment {
}
