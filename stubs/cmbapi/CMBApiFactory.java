// Stand-in for the CMB pay SDK's CMBApiFactory (not served by any registry): the bank's app and pay page are not
// available here, so sendReq answers unpaid: the handler last given to handleIntent (or the activity, if it is a
// CMBEventHandler) gets onResp with a non-zero respCode on the main thread.
package cmbapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class CMBApiFactory {

    private static final int RESP_NOT_PAID = -1;
    private static CMBApiImpl instance;

    private CMBApiFactory() {
    }

    public static CMBApi createCMBAPI(Activity activity, String appId) {
        instance = new CMBApiImpl(activity, appId);
        return instance;
    }

    public static void destroyCMBAPI() {
        instance = null;
    }

    private static final class CMBApiImpl implements CMBApi {
        private final Activity activity;
        private final String appId;
        private CMBEventHandler handler;

        CMBApiImpl(Activity activity, String appId) {
            this.activity = activity;
            this.appId = appId;
        }

        @Override
        public boolean handleIntent(Intent intent, CMBEventHandler handler) {
            this.handler = handler;
            // No CMB app or pay page ever returns here, so no intent carries an outcome.
            return false;
        }

        @Override
        public void sendReq(CMBRequest request) {
            if (request == null || TextUtils.isEmpty(request.requestData) || TextUtils.isEmpty(request.method)) {
                throw new IllegalArgumentException("CMBRequest needs requestData and method");
            }
            final CMBEventHandler target = handler != null ? handler
                    : activity instanceof CMBEventHandler ? (CMBEventHandler) activity : null;
            if (target == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> target.onResp(
                    new CMBResponse(RESP_NOT_PAID, "招商银行支付不可用，未支付")));
        }
    }
}
