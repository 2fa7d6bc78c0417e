/*
 * OkHttp callback that treats the whole response body as an image URL. On the UI thread it loads
 * that URL with Glide as a bitmap without disk caching, and ImageTarget passes the bitmap to
 * ActivityWrapActivity.saveImage. A network failure dismisses the loading dialog and shows the
 * generic error toast.
 */
package com.renterix.dotop.ddkz.activity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renterix.dotop.ddkz.utils.Common;
import com.renterix.dotop.ddkz.utils.LoadingView;
import com.renterix.dotop.ddkz.utils.ToastUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class ImageCallback implements Callback {

    final ActivityWrapActivity activity;

    ImageCallback(ActivityWrapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        final String imgUrl= response.body().string();
        activity.runOnUiThread(()->{

            Glide.with(activity)
                    .load(imgUrl)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new ImageTarget(this));
        });

    }

    @Override
    public void onFailure(Call call, IOException exception) {
        activity.runOnUiThread(()->{
            LoadingView.dismisDialog();
            ToastUtil.showShort(activity, Common.ERROR_STR);
        });
    }

}
