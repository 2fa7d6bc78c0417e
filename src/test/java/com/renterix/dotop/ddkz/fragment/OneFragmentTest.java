/*
 * Drives the app's home tab end to end under Robolectric: each test seeds preferences, location
 * state and the test backend, launches through Host until MainActivity shows, then reads
 * OneFragment's views and the intents it fires. The fields share the application, its shadowed
 * LocationManager, the backend and the Host that tracks the activity stack and intents leaving the
 * app. setUp must run before start so the launch sees a signed-in user and a GPS fix. The helpers
 * click, pump the looper and wait on row counts, so assertions read settled views.
 */
package com.renterix.dotop.ddkz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.renterix.dotop.ddkz.Host;
import com.renterix.dotop.ddkz.MainActivity;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.TestBackend;
import com.renterix.dotop.ddkz.WelcomeActivity;
import com.renterix.dotop.ddkz.activity.ActivityWrapActivity;
import com.renterix.dotop.ddkz.activity.GasStationCommitOrderActivity;
import com.renterix.dotop.ddkz.activity.GasStationDetailActivity;
import com.renterix.dotop.ddkz.model.GreaseListModel;
import com.renterix.dotop.ddkz.mvp.gas_station_index.presenter.GasstionIndexPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/** The home tab from the app's start: a signed-in user, MainActivity, OneFragment; location from LocationManager. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class OneFragmentTest {

    /**
     * The denial test hands this array back to onRequestPermissionsResult with two results in the
     * same order.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Station names as the backend returns them; list order is asserted against these.
     */
    static final String JINGSHI = "济南经十路加油站", QUANCHENG = "济南泉城路加油站", LISHAN = "济南历山路加油站", GAOXIN = "济南高新区加油站";

    Application app = RuntimeEnvironment.getApplication();
    /**
     * The fragment reads location through this manager, and tests set provider switches and last
     * known fixes on its shadow.
     */
    LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    BackendServer server;
    Host host = new Host();
    /**
     * Set by start and null before it, so list(), column() and the view lookups work only after
     * start.
     */
    OneFragment one;

    @Before
    public void setUp() throws Exception {
        // A fresh backend for each test; changes to server.db must come before start so the first
        // load sees them.
        server = TestBackend.start();
        // Preferences read at launch: first-login flag false and a user id, so the launch reaches
        // MainActivity as a signed-in user.
        app.getSharedPreferences("dd_user", Context.MODE_PRIVATE).edit()
                .putBoolean("isFistLogin", false).putString("userId", "1001").commit();
        // GPS is on by default; the location-off test turns it off again before start.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fix(36.6600, 117.0200); // WGS-84 in Jinan; GCJ-02 about 36.66032,117.02593
    }

    /**
     * Replaces the GPS last known location on the shadow, stamped with the current time; later
     * reads of the last known location return it.
     */
    void fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    MainActivity start() throws Exception {
        // Launches as the launcher would, starting at WelcomeActivity.
        host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, WelcomeActivity.class.getName()));
        // Waits until the activity at stack index 0 is MainActivity.
        host.waitFor(() -> host.stack.get(0).get() instanceof MainActivity);
        MainActivity main = (MainActivity) host.stack.get(0).get();
        // Takes the first fragment of MainActivity as the home tab, so this depends on OneFragment
        // being first in its manager.
        one = (OneFragment) main.getSupportFragmentManager().getFragments().get(0);
        return main;
    }

    void startWithList(int rows) throws Exception {
        // Granted before launch, so the tab can locate and load without a permission request.
        shadowOf(app).grantPermissions(LOCATION);
        start();
        // Blocks until the list holds exactly the given number of rows.
        host.waitFor(() -> list().getChildCount() == rows);
        settle(); // the list loads twice: let the second answer land before the test taps
    }

    RecyclerView list() {
        return one.getView().findViewById(R.id.lv_greaseList);
    }

    /**
     * Reads one TextView per laid-out row; the tall screen qualifier on the class lets every row
     * be a child, since RecyclerView lays out only rows that fit on screen.
     */
    List<String> column(int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            texts.add(((TextView) list().getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    void click(View v) throws Exception {
        v.performClick();
        // Pumping after the click runs posted work and started activities before the caller
        // asserts.
        host.pump();
    }

    void click(int id) throws Exception {
        click(Host.findInWindows(id));
    }

    /**
     * Turns the checked exception into an assertion error so the check fits a boolean lambda.
     */
    static boolean shown(int id) {
        try {
            return Host.findInWindows(id) != null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    void back() throws Exception {
        // Finishing the top activity returns to the one beneath it, normally MainActivity.
        host.top().finish();
        host.pump();
    }

    String opened() {
        // The URL the top ActivityWrapActivity was started with.
        return host.top(ActivityWrapActivity.class).getIntent().getStringExtra("openUrl");
    }

    @Test
    public void eachNavigationTileOpensItsPage() throws Exception {
        startWithList(4);
        RecyclerView grid = one.getView().findViewById(R.id.rv_activity);
        // The grid fills asynchronously; five tiles are expected.
        host.waitFor(() -> grid.getChildCount() == 5);
        assertEquals("领券", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_txt)).getText().toString());
        assertEquals("热门", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_nav)).getText().toString());
        // Tile 0 keeps its nav badge invisible, while tile 1 shows the "热门" badge.
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.tv_nav).getVisibility());
        click(grid.getChildAt(1).findViewById(R.id.ll_wrap));
        assertEquals(server.baseUrl() + "h5/coupon.html", opened());
        assertEquals("领券中心", host.top().getIntent().getStringExtra("tittle"));
    }

    @Test
    public void withAFixTheTabShowsTheCitysActivityBannerAndTheStationsNearbyByDistance() throws Exception {
        startWithList(4);
        assertEquals("92#", ((TextView) one.getView().findViewById(R.id.tv_greaseNum)).getText().toString());
        // within 50 km, nearest first; the 53 km station and the other city are left out; 92# prices; km as labelled
        assertEquals(Arrays.asList(JINGSHI, QUANCHENG, LISHAN, GAOXIN), column(R.id.tv_greaseName));
        assertEquals("济南市历下区泉城路8号", column(R.id.tv_greaseAddr).get(1));
        assertEquals(Arrays.asList("7.20", "6.95", "7.05", "6.90"), column(R.id.tv_greasePrice));
        assertEquals(Arrays.asList("0.01km", "0.75km", "2.52km", "11.62km"), column(R.id.tv_greaseRange));
        assertEquals("首单立减5元", column(R.id.tv_descText2).get(1));

        // The floating activity image appears only after its data loads, hence the wait.
        host.waitFor(() -> shown(R.id.iv_clickActivity));
        click(R.id.iv_clickActivity);
        assertEquals(server.baseUrl() + "h5/act_jn.html", opened());
        back();
        View icon = one.getView().findViewById(R.id.ll_activity);
        assertEquals(View.VISIBLE, icon.getVisibility());
        click(icon);
        assertEquals(server.baseUrl() + "h5/act_jn_home.html", opened());
        back();

        // The banner's first child is its pager; its pages appear only once banner data arrives.
        ViewGroup pager = (ViewGroup) ((ViewGroup) one.getView().findViewById(R.id.banner)).getChildAt(0);
        host.waitFor(() -> pager.getChildCount() > 0);
        click(pager.getChildAt(0));
        assertEquals(server.baseUrl() + "h5/banner_jn.html", opened());
    }

    @Test
    public void withoutPermissionTheBarShowsTheBannerIsOfTheDefaultPointAndTheBarLeadsToTheSettings() throws Exception {
        MainActivity main = start();
        // After launch the fragment requests permission; the test answers with two denials.
        host.waitFor(() -> shadowOf(main).getLastRequestedPermission() != null);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, LOCATION,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // bannerList stays null until the banner response lands.
        host.waitFor(() -> one.bannerList != null);
        View bar = one.getView().findViewById(R.id.ll_noPer);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(one.bannerList.get(0).getUrl().endsWith("h5/banner_yt.html")); // 121.405414,37.458793 is Yantai
        assertEquals(0, list().getChildCount());

        click(bar);
        // host.outside collects intents that leave the app; the last one is the settings screen.
        Intent settings = host.outside.get(host.outside.size() - 1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // granted there: back on the tab it locates and loads
        shadowOf(app).grantPermissions(LOCATION);
        // Pausing and resuming the root activity stands in for returning from settings, which
        // sends the tab through its resume path again.
        host.stack.get(0).pause().resume();
        host.waitFor(() -> list().getChildCount() == 4);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void gradePopupAndSortingReorderAndReload() throws Exception {
        startWithList(4);
        click(R.id.ll_price); // by price, the time-limited station first
        assertEquals(Arrays.asList(LISHAN, GAOXIN, QUANCHENG, JINGSHI), column(R.id.tv_greaseName));
        // The same station stays ahead and the rest follow in distance order: 0.01, 0.75, then
        // 11.62 km.
        click(R.id.ll_distance);
        assertEquals(Arrays.asList(LISHAN, JINGSHI, QUANCHENG, GAOXIN), column(R.id.tv_greaseName));

        // The grade picker opens in its own window, so its list is found through the windows, not
        // the fragment view.
        click(R.id.ll_greaseNum);
        RecyclerView grades = (RecyclerView) Host.findInWindows(R.id.rv_oil_num);
        host.waitFor(() -> grades.getChildCount() == 6); // 汽油, 92#, 95#, 98#, 柴油, 0#
        // Row 4 is the diesel heading, after 汽油 and three petrol grades.
        assertEquals("柴油", ((TextView) grades.getChildAt(4).findViewById(R.id.tv_greaseNumType)).getText().toString());
        // Row 3 is 98#; choosing it stores grade id "3" and relabels the tab.
        click(grades.getChildAt(3).findViewById(R.id.tv_greaseNum));
        assertEquals("3", app.getSharedPreferences("grease_num", Context.MODE_PRIVATE).getString("greaseNumID", null));
        assertEquals("98#", ((TextView) one.getView().findViewById(R.id.tv_greaseNum)).getText().toString());
        host.waitFor(() -> list().getChildCount() == 3); // the station without 98# drops out
        // Prices of the three remaining rows in list order.
        assertEquals(Arrays.asList("8.60", "8.70", "8.50"), column(R.id.tv_greasePrice));
    }

    @Test
    public void aRowOpensTheDetailThePayButtonTheOrderAndTheRouteButtonAMapApp() throws Exception {
        // A grade chosen earlier is read at launch: id "2" shows as 95#.
        app.getSharedPreferences("grease_num", Context.MODE_PRIVATE).edit().putString("greaseNumID", "2").commit();
        startWithList(4);
        assertEquals("95#", ((TextView) one.getView().findViewById(R.id.tv_greaseNum)).getText().toString());
        // Row 1 is QUANCHENG in default order; its detail intent carries station id 12 and its 95#
        // price 7.80.
        click(list().getChildAt(1).findViewById(R.id.ll_row));
        Intent detail = host.top(GasStationDetailActivity.class).getIntent();
        GreaseListModel.DataBean.InfoBean station = (GreaseListModel.DataBean.InfoBean) detail.getSerializableExtra("gasStationData");
        assertEquals(12, station.getId());
        assertEquals(7.80, station.getDd_price(), 1e-9);
        assertEquals("95#", detail.getStringExtra("oilGunName"));
        assertEquals("2", detail.getStringExtra("oil_id"));
        // The position passed on is the converted one from setUp, not the raw fix, to within 1e-4.
        assertEquals(36.66032, detail.getDoubleExtra("myLat", 0), 1e-4);
        assertEquals(117.02593, detail.getDoubleExtra("myLon", 0), 1e-4);
        back();

        // Row 0 is JINGSHI, station id 11, which the order page receives as a string.
        click(list().getChildAt(0).findViewById(R.id.ll_goPay));
        assertEquals("11", host.top(GasStationCommitOrderActivity.class).getIntent().getStringExtra("gasStationId"));
        back();

        // The route button sends a view intent out of the app; only its destination part is
        // checked.
        click(list().getChildAt(0).findViewById(R.id.ll_dingWei));
        Intent route = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        assertTrue(route.getDataString(), route.getDataString().contains("destination=36.6604,117.026"));
    }

    @Test
    public void aPendingWeChatPageOpensOnceAfterTheFix() throws Exception {
        // A page queued before launch is to open after the first fix.
        app.getSharedPreferences("isWxOpenPage", Context.MODE_PRIVATE).edit().putString("openUrl", "http://127.0.0.1/h5/wx.html").commit();
        startWithList(4);
        // One more settle, since the page opens only after the fix and both loads.
        settle();
        assertEquals("http://127.0.0.1/h5/wx.html", opened());
        // Two entries, MainActivity and the page, show it opened once.
        assertEquals(2, host.stack.size());
        // The queue is emptied, so a later fix opens nothing.
        assertTrue(app.getSharedPreferences("isWxOpenPage", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void theMapSwitchReloadsWithTheSmallRadiusAndBack() throws Exception {
        startWithList(4);
        // Map mode hides the list and relabels the switch.
        click(R.id.ll_cutMap);
        assertEquals(View.GONE, list().getVisibility());
        assertEquals("切换列表", ((TextView) one.getView().findViewById(R.id.tv_cutTxt)).getText().toString());
        // greaseDataListAll stays null until the map-mode reload answers.
        host.waitFor(() -> one.greaseDataListAll != null);
        assertEquals(1, one.greaseDataListAll.size()); // only the station within 50 m
        assertEquals(JINGSHI, one.greaseDataListAll.get(0).getGasstation_name());
        click(R.id.ll_cutMap);
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals("切换地图", ((TextView) one.getView().findViewById(R.id.tv_cutTxt)).getText().toString());
    }

    @Test
    public void huaweiLocationGivesTheSameGcjDistances() throws Exception {
        // The backend's map property is set to "0" before launch; distances must match the default
        // run.
        server.db.addProperty("map", "0");
        startWithList(4);
        assertEquals(Arrays.asList("0.01km", "0.75km", "2.52km", "11.62km"), column(R.id.tv_greaseRange));
    }

    @Test
    public void huaweiLocationWaitsForASlowFixAndWithoutOneAsksToRetry() throws Exception {
        server.db.addProperty("map", "0");
        // No fix exists when the tab starts locating.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(app).grantPermissions(LOCATION);
        start();
        // Two seconds of looper time pass before the fix exists, so the fragment must still be
        // waiting then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        fix(36.6600, 117.0200); // the first fix takes two seconds
        host.waitFor(() -> list().getChildCount() == 4);

        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // Called directly with no fix; the tab must end in the timeout dialog.
        one.getLoction(); // no fix comes at all
        assertEquals("定位超时", dialogMessage());
    }

    @Test
    public void locationOffThenNoFixAskToRetryAndARetryLoadsOnceWithoutLooping() throws Exception {
        // Both providers off, so the tab reports the switch instead of locating.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(app).grantPermissions(LOCATION);
        start();
        assertEquals("位置信息开关未打开,请打开后再试", dialogMessage());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is back on but no fix exists, so the retry ends in a failure dialog.
        retry();
        assertEquals("2 GPS, Wi-Fi 或基站错误引起的定位失败", dialogMessage());

        // Index 0 counts grade-list loads, index 1 station loads.
        int[] calls = new int[2];
        // Swapped into the live fragment so later calls are counted; each override calls super,
        // keeping the real loading.
        one.presenter = new GasstionIndexPresenter(one) {
            @Override
            public void getGasolinemodelList() {
                calls[0]++;
                super.getGasolinemodelList();
            }

            @Override
            public void getGasstionData(double lon, double lat, String gmId, int mil, String userId, String version) {
                calls[1]++;
                super.getGasstionData(lon, lat, gmId, mil, userId, version);
            }
        };
        fix(36.6600, 117.0200);
        retry();
        host.waitFor(() -> list().getChildCount() == 4);
        settle();
        assertEquals(1, calls[0]); // grade "1" is chosen: the grades load once, no location loop
        // Two station loads match the double load that startWithList settles for.
        assertEquals(2, calls[1]);
    }

    String dialogMessage() throws Exception {
        // Waits until the latest dialog is showing, then returns its message text.
        host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    void retry() throws Exception {
        // Presses the positive button of the latest dialog, the one dialogMessage just read.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Lets the looper and the network run a second more. */
    void settle() throws Exception {
        // Fifty rounds of a 20 ms real sleep plus 20 ms of looper time, about a second; the real
        // sleep lets backend threads answer between pumps.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            host.pump();
        }
    }
}
