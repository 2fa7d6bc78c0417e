// Stand-in for the CMB pay SDK's CMBApi (not served by any registry): see CMBApiFactory.
package cmbapi;

import android.content.Intent;

public interface CMBApi {
    /** Delivers a payment outcome carried by intent to handler; false when the intent carries none. */
    boolean handleIntent(Intent intent, CMBEventHandler handler);

    /** Starts a payment; throws IllegalArgumentException when the request is incomplete. */
    void sendReq(CMBRequest request);
}
