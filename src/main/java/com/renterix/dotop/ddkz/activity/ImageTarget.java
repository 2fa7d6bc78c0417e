/*
 * Glide target that finishes an image download started by ImageCallback. Both outcomes first
 * dismiss the loading dialog. Success passes the bitmap to the activity's saveImage, reached
 * through the held callback, and failure shows the generic error toast.
 */
package com.renterix.dotop.ddkz.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renterix.dotop.ddkz.utils.Common;
import com.renterix.dotop.ddkz.utils.LoadingView;
import com.renterix.dotop.ddkz.utils.ToastUtil;

class ImageTarget extends SimpleTarget<Bitmap> {

    final ImageCallback callback;

    ImageTarget(ImageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

        LoadingView.dismisDialog();
        callback.activity.saveImage(resource);

    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {

        LoadingView.dismisDialog();
        ToastUtil.showShort(callback.activity, Common.ERROR_STR);

    }
}
