// Stand-in for the CMB (China Merchants Bank) pay SDK's CMBConstants (not served by any registry): its log tag.
package cmbapi;

public final class CMBConstants {

    public static final String TAG = "CMBApi";

    private CMBConstants() {
    }
}
