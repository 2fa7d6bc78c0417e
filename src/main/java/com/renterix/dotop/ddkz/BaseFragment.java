/*
 * Fragment base that reads the stored user id from the "dd_user" preferences when attached,
 * falling back to "0" when none is saved.
 */
package com.renterix.dotop.ddkz;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.renterix.dotop.ddkz.utils.SharedPreferencesUtil;

/**
 * Fragment 基类: 读取登录用户
 */
public class BaseFragment extends Fragment {

    protected String userId;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        userId = SharedPreferencesUtil.readString(context.getApplicationContext(), "dd_user", "userId", "0");
    }
}
