/*
 * Drives GasStationLoginPresenter against a running test backend and checks what reaches its view.
 * Each test calls one presenter method and polls until the recording View below has the matching
 * field set. It then parses and asserts on the stored result. The sign-in test feeds the id from
 * the login reply into the user-info request, so those two calls must run in that order.
 */
package com.renterix.dotop.ddkz.mvp.gas_station_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renterix.dotop.ddkz.TestBackend;
import com.renterix.dotop.ddkz.model.BaseDataModel;
import com.renterix.dotop.ddkz.model.UserInfoModel;
import com.renterix.dotop.ddkz.mvp.gas_station_login.presenter.GasStationLoginPresenter;
import com.renterix.dotop.ddkz.mvp.gas_station_login.view.GasStationLoginView;
import com.renterix.dotop.ddkz.utils.GsonUtils;
import com.renterix.dotop.ddkz.utils.HttpBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Robolectric supplies the Android classes the presenter and its helpers need, so these tests run
 * on a plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class GasStationLoginPresenterTest {

    /** The view: records what the presenter hands it. */
    static class View implements GasStationLoginView {
        /**
         * Each field stays null until its callback fires, and the tests poll on exactly that
         * change; a callback that passed null would leave its test waiting.
         */
        BaseDataModel basicData;
        String loginJson, infoJson, error;

        public void getBasicData(BaseDataModel m) { basicData = m; }
        /**
         * The empty callbacks drop what they receive, so no test here can observe free login,
         * loading or plain messages.
         */
        public void freeLogin(String result) { }
        public void loginByMobile(String json) { loginJson = json; }
        public void getBasiceInfo(String json) { infoJson = json; }
        public void hideLoading() { }
        public void showLoading() { }
        public void showLoading(String message) { }
        public void showLoading(String message, int num) { }
        public void showMsg(String message) { }
        /**
         * Only the tag is kept and msg is discarded; the failure test asserts on the tag alone.
         */
        public void showErrorMsg(String tag, String msg) { error = tag; }
    }

    /**
     * JUnit builds a new test instance per test method, so each test starts with a fresh View and
     * presenter and no leftovers from another test.
     */
    View view = new View();
    GasStationLoginPresenter presenter = new GasStationLoginPresenter(view);

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    @Test
    public void loadsTheBaseData() throws Exception {
        presenter.getBasicData("android", "1");
        // The result reaches the view only through its callback, so the test waits on the field
        // rather than on the call's return.
        TestBackend.waitFor(() -> view.basicData != null);
        BaseDataModel.InfoBean info = view.basicData.getData().getInfo();
        assertEquals("0", view.basicData.getData().getCode());
        assertEquals(4, info.getTable().size());
        assertEquals("h5/my.html", info.getTable().get(3).getUrl());
        // The third argument is a delta of 0, so is_show is compared as a double and must equal 0
        // exactly.
        assertEquals(0, info.getTable().get(2).getIs_show(), 0);
        assertEquals("wallet", info.getPayment().get(0).getClass_name());
        assertEquals("1", info.getMap());
    }

    @Test
    public void signsInByMobileThenReadsTheUser() throws Exception {
        presenter.loginByMobile("13700000007", "97");
        TestBackend.waitFor(() -> view.loginJson != null);
        UserInfoModel login = GsonUtils.deserialize(view.loginJson, UserInfoModel.class);
        assertEquals("0", login.getData().getCode());
        String id = login.getData().getInfo().getId();

        // The login id arrives as a string; a non-numeric id would throw here before any request
        // is sent.
        presenter.getBasiceInfo(Integer.parseInt(id));
        TestBackend.waitFor(() -> view.infoJson != null);
        UserInfoModel info = GsonUtils.deserialize(view.infoJson, UserInfoModel.class);
        assertEquals(id, info.getData().getInfo().getId());
        assertEquals("13700000007", info.getData().getInfo().getUser_phone());
    }

    @Test
    public void anUnknownUserIsRefused() throws Exception {
        // Id 999 is expected to be absent from the backend's users, and the presenter still hands
        // the refusal JSON to getBasiceInfo rather than to showErrorMsg.
        presenter.getBasiceInfo(999);
        TestBackend.waitFor(() -> view.infoJson != null);
        UserInfoModel info = GsonUtils.deserialize(view.infoJson, UserInfoModel.class);
        assertEquals("1", info.getData().getCode());
        assertEquals("用户不存在", info.getData().getMsg());
    }

    @Test
    public void aNetworkFailureReachesShowErrorMsg() throws Exception {
        TestBackend.stopFor(() -> {
            presenter.getBasicData("android", "1");
            TestBackend.waitFor(() -> view.error != null);
        });
        // On a failed request the presenter reports a tag ending in the method name and never
        // calls getBasicData, so basicData stays null.
        assertTrue(view.error.endsWith("getBasicData"));
        assertEquals(null, view.basicData);
    }

    @Test
    public void aBadSignIsRefused() throws Exception {
        // This request skips the presenter and the app's signing and sends sign=0 by hand,
        // expecting the refusal code -1 in the reply's data object.
        HttpURLConnection c = (HttpURLConnection) new URL(HttpBase.BASE_URL + HttpBase.GetBasiceInfo + "&user_id=1001&sign=0").openConnection();
        JsonObject data = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), "UTF-8")).getAsJsonObject().getAsJsonObject("data");
        assertEquals("-1", data.get("code").getAsString());
        assertNotNull(data.get("msg"));
    }
}
