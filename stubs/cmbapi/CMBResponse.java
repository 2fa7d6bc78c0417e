// Stand-in for the CMB pay SDK's CMBResponse (not served by any registry): a payment outcome; respCode 0 means paid.
package cmbapi;

public class CMBResponse {
    public int respCode;
    public String respMsg;

    public CMBResponse(int respCode, String respMsg) {
        this.respCode = respCode;
        this.respMsg = respMsg;
    }
}
