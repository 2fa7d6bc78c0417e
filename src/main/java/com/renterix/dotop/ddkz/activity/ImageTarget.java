package com.renterix.dotop.ddkz.activity;

import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renterix.dotop.ddkz.utils.LoadingView;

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
}
