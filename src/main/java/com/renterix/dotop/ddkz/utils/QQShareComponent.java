/*
 * Wraps the Tencent QQ SDK to share one link. The Builder setters write the title, target URL,
 * image URL, summary, app name, target activity and result listener into static fields. build()
 * returns a single shared instance and rebuilds its parameter Bundle from those fields. share()
 * sends the Bundle to QQ from the target activity, and enableListener passes activity results on
 * to the SDK. Because these fields are static, values set by one Builder carry over to the next,
 * and the Tencent object is created from the context given to the first build().
 */
package com.renterix.dotop.ddkz.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QQShareComponent {
    private final static String TAG = QQShareComponent.class.getSimpleName();
    private static final String APP_ID = "YOUR_QQ_APP_ID";
    private static String mTitle;
    private static String mDetailUrl;
    private static String mSummary;
    private static String mImageUrl;
    private static String mAppSource;
    private static IUiListener mIUiListener;
    private static Bundle mBundle;
    private static Activity mTargetActivity;
    private static QQShareComponent mInstance = null;
    private Tencent mTencent;


    private QQShareComponent(Context mContext) {
        // If createInstance throws, the exception is only printed and mTencent stays null; share()
        // later tries again with the target activity.
        try {
            mTencent = Tencent.createInstance(APP_ID, mContext.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static QQShareComponent createQQShareInstance(Context mContext) {
        if (mInstance == null) mInstance = new QQShareComponent(mContext);
        // Runs on every build(), so the Bundle reflects the latest Builder values even though the
        // instance is reused.
        mBundle = mInstance.setShareData();
        return mInstance;
    }

    private Bundle setShareData() {
        Bundle params = null;
        // Returns null when the URL, image URL and summary are all empty, and share() then sends
        // nothing. If any one of them is set, all six entries are put, including any that are
        // empty or null.
        if (!TextUtils.isEmpty(mDetailUrl) || !TextUtils.isEmpty(mImageUrl) || !TextUtils.isEmpty(mSummary)) {
            params = new Bundle();
            params.putInt(com.tencent.connect.share.QQShare.SHARE_TO_QQ_KEY_TYPE, com.tencent.connect.share.QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TARGET_URL, mDetailUrl);
            params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TITLE, mTitle);
            params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_IMAGE_URL, mImageUrl);
            params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_SUMMARY, mSummary);
            params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_APP_NAME, mAppSource);
        }
        return params;
    }

    public void enableListener(int requestCode, int resultCode, Intent data) {
        // Passes onActivityResult arguments to the SDK only once a target activity, a listener and
        // a Tencent object all exist.
        if (mTargetActivity == null || mIUiListener == null || mTencent == null) return;
        mTencent.onActivityResult(requestCode, resultCode, data);
    }

    public void share() {
        // Nothing is sent without a target activity, a Bundle and a listener. A missing Tencent
        // object is created from the target activity, and share() then runs again.
        if (mTargetActivity == null || mBundle == null || mIUiListener == null) return;
        if (mTencent != null) {
            mTencent.shareToQQ(mTargetActivity, mBundle, mIUiListener);
        } else {
            mTencent = Tencent.createInstance(APP_ID, mTargetActivity);
            share();
        }
    }

    public static class Builder {
        private Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder shareTarget(Activity mActivity) {
            mTargetActivity = mActivity;
            return this;
        }

        public Builder setShareContentTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setShareContentUrl(String url) {
            mDetailUrl = url;
            return this;
        }

        public Builder setShareContentImageUrl(String imgUrl) {
            mImageUrl = imgUrl;
            return this;
        }

        public Builder setShareContentSummary(String summary) {
            mSummary = summary;
            return this;
        }

        public Builder setShareAppSource(String source) {
            // Appends APP_ID to the given source name.
            mAppSource = source + APP_ID;
            return this;
        }

        public Builder setUiListener(IUiListener listener) {
            mIUiListener = listener;
            return this;
        }

        public QQShareComponent build() {
            return createQQShareInstance(mContext);
        }
    }
}
