/*
 * Counts the wait for a location fix on OneFragment's handler: each run reposts
 * oneFragment.mRunnable one second later and bumps countLocation, and the sixth run ends the wait.
 */
package com.renterix.dotop.ddkz.fragment;

import android.util.Log;

import com.renterix.dotop.ddkz.utils.SharedPreferencesUtil;

class LocationTimerTask implements Runnable {
    final OneFragment oneFragment;

    LocationTimerTask(OneFragment oneFragment) {
        this.oneFragment = oneFragment;
    }

    @Override
    public void run() {
        oneFragment.mHandler.postDelayed(oneFragment.mRunnable, 1000);
        oneFragment.countLocation++;
        Log.e("wr", "定位倒计时" + oneFragment.countLocation);
        if (oneFragment.countLocation == 6) {
            // This cancels the repost made at the top of this run, so counting stops. Then "1"
            // under locationMap picks getTencentLoction, and any other value picks getLoction.
            oneFragment.mHandler.removeCallbacksAndMessages(null);
            oneFragment.countLocation = 0;
            if ((SharedPreferencesUtil.readString(oneFragment.getContext(), "dd_map", "locationMap", "").equals("1"))) {
                oneFragment.getTencentLoction();
            } else {
                oneFragment.getLoction();
            }

            Log.e("wr", "倒计时结束" + oneFragment.countLocation);
            oneFragment.showDialogQuet();
        }
    }
}
