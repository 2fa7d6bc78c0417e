// Stand-in for the CMB pay SDK's CMBRequest (not served by any registry): a payment request.
package cmbapi;

public class CMBRequest {
    public String requestData;
    public String CMBJumpAppUrl;
    public String CMBH5Url;
    public String method;
    public boolean isShowNavigationBar;
}
