/*
 * Tests for MyMapActivity, launched with the extra "code" 7. The screen shows an address for its
 * centre, taken from a GPS fix set by fix() or else a starting centre. picked taps add_btn and
 * reads the result, whose code must echo 7 and whose extras hold "address", "lat" and "lng". The
 * tests cover a fix followed by a city pick and a place search, panning without a fix, a fix
 * arriving after the starting centre, and a search that finds nothing.
 */
package com.renterix.dotop.ddkz.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.search.core.LocalPlaces;
import com.renterix.dotop.ddkz.R;
import com.zaaach.citypicker.CityPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: the map offers the location's address, the centre's address after a pan, a place found in a picked city. */
@RunWith(RobolectricTestRunner.class)
public class MyMapActivityTest extends RenterTestBase {

    MyMapActivity open() throws Exception {
        return (MyMapActivity) host.launch(to(MyMapActivity.class).putExtra("code", 7));
    }

    Intent picked(MyMapActivity map) throws Exception {
        click(map.findViewById(R.id.add_btn));
        // The screen returns the "code" extra it was started with as its result code.
        assertEquals(7, shadowOf(map).getResultCode());
        return shadowOf(map).getResultIntent();
    }

    /** The device's location becomes 幸福南路18号 (37.5430, 121.3650 on the map). */
    void fix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The fix is given to the location manager as the WGS-84 conversion of a BD-09 point, so
        // the screen's own conversion lands the map on 37.5430, 121.3650.
        double[] wgs = LocalPlaces.bd09ToWgs84(37.5430, 121.3650);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(wgs[0]);
        fix.setLongitude(wgs[1]);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Drags the map 300 px to the left, as the user does. */
    static void pan(MyMapActivity map) {
        View mapView = map.findViewById(R.id.mmap);
        long t = SystemClock.uptimeMillis();
        // Each step is {action, x}, and obtain's arguments are downTime, eventTime, action, x, y =
        // 300 and meta 0, so x goes 400 to 100 to 100 at a fixed height: a 300 px drag to the
        // left.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], step[1], 300, 0));
        }
    }

    @Test
    public void theLocationThenAPlaceSearchedInAPickedCityIsReturned() throws Exception {
        fix();
        MyMapActivity map = open();
        host.waitFor(() -> text(map, R.id.txt_address).equals("芝罘区幸福南路18号"));

        click(map.findViewById(R.id.rla_back2));
        CityPickerActivity picker = host.top(CityPickerActivity.class);
        // Row 21 of the picker's list is expected to be the city asserted below.
        tapRow(find(picker.getWindow().getDecorView(), ListView.class), 21);
        // The picker's result is passed to the map by calling onActivityResult directly, with
        // request code 0.
        map.onActivityResult(0, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("青岛", text(map, R.id.txt_city));

        ((EditText) map.findViewById(R.id.search_et_input)).setText("设备");
        ListView found = map.findViewById(R.id.listView);
        host.waitFor(() -> found.getVisibility() == View.VISIBLE);
        assertEquals(1, found.getAdapter().getCount());
        tapRow(found, 0);
        host.waitFor(() -> text(map, R.id.txt_address).equals("黄岛区长江中路300号"));
        Intent place = picked(map);
        assertEquals("山东省青岛市黄岛区长江中路300号", place.getStringExtra("address"));
        assertEquals(35.969, place.getDoubleExtra("lat", 0), 1e-6);
        // The returned coordinates are the found place's, not the device fix.
        assertEquals(120.2, place.getDoubleExtra("lng", 0), 1e-6);
    }

    @Test
    public void withoutAFixTheMapCentreIsOfferedAndFollowsAPan() throws Exception {
        MyMapActivity map = open();
        host.waitFor(() -> text(map, R.id.txt_address).equals("福山区长江路88号"));
        pan(map);
        host.waitFor(() -> !text(map, R.id.txt_address).equals("福山区长江路88号"));
        Intent centre = picked(map);
        double lat = centre.getDoubleExtra("lat", 0), lng = centre.getDoubleExtra("lng", 0);
        assertEquals(37.56149818286688, lat, 1e-9);
        // The latitude is unchanged by a horizontal drag. The longitude moves east by 300 px × 2 =
        // 600 m, turned into degrees with 111320 m per degree at the equator scaled by cos(lat):
        // at 37.5615° that is about 88,240 m per degree, so about 0.0068°.
        assertEquals(121.24430364495959 + 300 * 2 / (111320 * Math.cos(Math.toRadians(lat))), lng, 1e-6);
        LocalPlaces.Found a = LocalPlaces.reverse(app, lat, lng);
        // The returned address must equal province, city, district and street from a reverse
        // lookup of the same point, with a null street number adding nothing.
        assertEquals(a.province + a.city + a.district + a.street + (a.streetNumber == null ? "" : a.streetNumber),
                centre.getStringExtra("address"));
    }

    @Test
    public void aFixAfterTheStartingCentreMovesTheMapThere() throws Exception {
        MyMapActivity map = open();
        host.waitFor(() -> text(map, R.id.txt_address).equals("福山区长江路88号"));
        fix();
        host.waitFor(() -> text(map, R.id.txt_address).equals("芝罘区幸福南路18号"));
        pan(map);
        host.waitFor(() -> !text(map, R.id.txt_address).equals("芝罘区幸福南路18号"));
        // A fix that arrives after the start recentres the map there, and the later pan keeps its
        // latitude within 1e-4.
        assertEquals(37.5430, picked(map).getDoubleExtra("lat", 0), 1e-4);
    }

    @Test
    public void aSearchWithNothingFoundHidesTheEarlierRows() throws Exception {
        MyMapActivity map = open();
        EditText input = map.findViewById(R.id.search_et_input);
        ListView found = map.findViewById(R.id.listView);
        input.setText("加油站");
        host.waitFor(() -> found.getVisibility() == View.VISIBLE);
        assertEquals(1, found.getAdapter().getCount());
        input.setText("加油站东");
        // There is no visible change to wait for here, so the test pumps once and checks that the
        // earlier results are hidden.
        host.pump();
        assertEquals(View.GONE, found.getVisibility());
    }
}
