// Stand-in for the CMB pay SDK's CMBEventHandler (not served by any registry): receives payment outcomes.
package cmbapi;

public interface CMBEventHandler {
    void onResp(CMBResponse response);
}
