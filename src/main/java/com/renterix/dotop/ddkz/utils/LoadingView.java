/*
 * Shows and hides a single non-cancellable loading dialog kept in a static field.
 */
package com.renterix.dotop.ddkz.utils;

import android.content.Context;
import android.graphics.Color;

import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

public class LoadingView {

    private static ZLoadingDialog dialog;

    /**
     * Each call builds a new dialog and overwrites the field, so only the latest dialog can be
     * dismissed here.
     */
    public static void showLoading(Context context,String hintText){
        dialog = new ZLoadingDialog(context);
        dialog.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)//设置类型
                .setLoadingColor(Color.BLACK)//颜色
                .setHintText(hintText)
                .setHintTextSize(16) // 设置字体大小
                .setHintTextColor(Color.GRAY)  // 设置字体颜色
                .setCanceledOnTouchOutside(false)
                .show();
    }

    /**
     * Does nothing before the first showLoading.
     */
    public static void dismisDialog(){
        if(dialog != null){
            dialog.dismiss();
        }
    }
}
