/*
 * Tests for an owner, user 1002, managing rental devices. They cover the MyEquipmentActivity list,
 * the EquipmenMsg detail, and the add flow from the EquipmentMsgActivity form to the
 * EquipmentForkliftActivity or EquipmentTruckActivity photo screen and on to IdSubmitActivity.
 * pick scans a dialog's view tree for NumberPickers and confirms, photo and cameraWhileRecreated
 * answer camera or gallery requests with a small JPEG, and field reads private state by
 * reflection. Results are checked in server.db's rentalDevices and messages. The tall h1280dp
 * screen lets the list lay out enough rows as children for the getChildAt checks.
 */
package com.renterix.dotop.ddkz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renterix.dotop.ddkz.Host;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.TestBackend;
import com.renterix.dotop.ddkz.model.MyDevice;
import com.renterix.dotop.ddkz.utils.Address;
import com.renterix.dotop.ddkz.utils.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.BackendServer;

/** The owner's devices: the list with states, a device's detail, and adding a forklift or a truck. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class OwnerDevicesTest {

    Application app = RuntimeEnvironment.getApplication();
    BackendServer server;
    Host host = new Host();

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // All screens here read this user id; commit() writes it before any launch.
        app.getSharedPreferences("dd_user", 0).edit().putString("userId", "1002").commit();
        // FileProvider keeps its paths per authority for the process, while each test has its own data folder
        ((java.util.Map<?, ?>) field(null, androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    @Test
    public void theDevicesShowTheirStatePageOnAndOpenTheirDetail() throws Exception {
        MyEquipmentActivity list = (MyEquipmentActivity) host.launch(new Intent(app, MyEquipmentActivity.class));
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.pl_order)).getRefreshableView();
        host.waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == 5);
        // newest first: 506 (refused), 505 (under review), 504 (approved), 503, 502
        assertEquals("SB00506", text(lv.getChildAt(0), R.id.txt_sbbh));
        // Only the refused device shows not_confirm; the one under review shows img_state; the
        // approved one shows neither.
        assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.not_confirm).getVisibility());
        assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.img_state).getVisibility());
        assertEquals(View.GONE, lv.getChildAt(2).findViewById(R.id.img_state).getVisibility());
        assertEquals(View.GONE, lv.getChildAt(2).findViewById(R.id.not_confirm).getVisibility());
        assertEquals("安徽省合肥市蜀山区", text(lv.getChildAt(3), R.id.txt_address));

        // A pull-up loads the sixth device.
        list.onPullUpToRefresh(null);
        host.waitFor(() -> lv.getAdapter().getCount() == 6);
        // Selecting position 5 scrolls the sixth row into the laid-out children, so the last child
        // is that device.
        lv.setSelection(5);
        host.pump();
        View last = lv.getChildAt(lv.getChildCount() - 1);
        assertEquals("山东省烟台市芝罘区幸福南路18号", text(last, R.id.txt_address));
        assertEquals("4.0", text(last, R.id.txt_xy));

        // Position and id 5 are passed with the row, as a real tap would.
        lv.performItemClick(last, 5, 5);
        host.pump();
        EquipmenMsg detail = host.top(EquipmenMsg.class);
        host.waitFor(() -> text(detail, R.id.txt_sbh).equals("YT-CC-0501"));
        assertEquals("已通过", text(detail, R.id.txt_state));
        assertEquals("1", text(detail, R.id.txt_cj));
        // The detail screen can be opened directly by user_device_id.
        EquipmenMsg review = (EquipmenMsg) host.launch(new Intent(app, EquipmenMsg.class).putExtra("user_device_id", 505));
        host.waitFor(() -> text(review, R.id.txt_sbh).equals("SB00505"));
        assertEquals("审核中", text(review, R.id.txt_state));
    }

    @Test
    public void aForkliftIsAddedWithItsFormAreasAndTwoPhotos() throws Exception {
        MyEquipmentActivity list = (MyEquipmentActivity) host.launch(new Intent(app, MyEquipmentActivity.class));
        list.findViewById(R.id.btn_add).performClick();
        host.pump();
        EquipmentMsgActivity form = host.top(EquipmentMsgActivity.class);
        // the first stored category is the truck (HC): no price, year or areas
        assertEquals("货车", text(form, R.id.txt_lx));
        assertEquals(View.GONE, form.findViewById(R.id.rl_jg).getVisibility());

        form.findViewById(R.id.rl_lx).performClick();
        // pick(1) sets the single wheel to its second entry and confirms.
        pick(1);
        assertEquals("叉车", text(form, R.id.txt_lx));
        form.findViewById(R.id.rl_gg).performClick();
        pick(1);
        assertEquals("内燃叉车 吨位5吨 起升4.5米", text(form, R.id.txt_guige));
        ((EditText) form.findViewById(R.id.edt_pp)).setText("杭叉");
        ((EditText) form.findViewById(R.id.edt_xh)).setText("CPCD50");
        ((EditText) form.findViewById(R.id.edt_price)).setText("650");

        form.findViewById(R.id.btn_xyb).performClick();
        // Without a work area the form stops here.
        assertEquals("请添加施工区域", ShadowToast.getTextOfLatestToast());

        // three work areas at most: the first row adds rows, a picked area shows in its row, an unpicked row is skipped
        ListView areas = form.findViewById(R.id.lv_address);
        // The private isLoaded flag is read by reflection; taps on the area rows do nothing before
        // it is true.
        host.waitFor(() -> (Boolean) field(form, EquipmentMsgActivity.class, "isLoaded"));
        areas.performItemClick(areas.getChildAt(0), 0, 0);
        // Three wheels are set: province, city and district.
        pick(1, 0, 1);
        for (int i = 0; i < 3; i++) {
            // Three taps on the first row's add button after one row would give four rows; the
            // list stays at three.
            areas.getChildAt(0).findViewById(R.id.img_add).performClick();
            // A second of looper time between taps lets each one be handled.
            idle(1);
        }
        host.waitFor(() -> areas.getChildCount() == 3);
        areas.performItemClick(areas.getChildAt(1), 1, 1);
        pick(0, 0, 1);
        host.waitFor(() -> !text(areas.getChildAt(1), R.id.address).startsWith("点击"));
        assertEquals("安徽省合肥市包河区", text(areas.getChildAt(0), R.id.address));
        assertEquals("北京市北京市朝阳区", text(areas.getChildAt(1), R.id.address));
        // The third row was never picked, so it keeps its prompt and is left out of what is sent.
        assertEquals("点击添加施工区域", text(areas.getChildAt(2), R.id.address));

        idle(1);
        form.findViewById(R.id.btn_xyb).performClick();
        assertEquals("请输入出厂年份", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.rl_year).performClick();
        // Position 2 of the year wheel gives the current year minus two, as checked below.
        pick(2);
        idle(1);
        form.findViewById(R.id.btn_xyb).performClick();
        host.pump();

        EquipmentForkliftActivity photos = host.top(EquipmentForkliftActivity.class);
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 2);
        assertEquals(year, photos.getIntent().getStringExtra("out_year"));
        photos.findViewById(R.id.btn_tj).performClick();
        assertEquals("请上传设备照片", ShadowToast.getTextOfLatestToast());
        photo(photos, R.id.rl_one_z, true);
        // Once a photo is set, that box's upload prompt is hidden.
        assertEquals(View.GONE, photos.findViewById(R.id.txt_sc).getVisibility());
        photos.findViewById(R.id.btn_tj).performClick();
        assertEquals("请上传行合格证照片", ShadowToast.getTextOfLatestToast());
        photo(photos, R.id.rl_one_z2, false);

        // The photo kept in the private up_bit is encoded before submitting, to compare later with
        // the picture the new row loads.
        String sent = Common.convertBitmapToString((Bitmap) field(photos, EquipmentForkliftActivity.class, "up_bit"));
        photos.findViewById(R.id.btn_tj).performClick();
        host.waitFor(() -> host.top() instanceof IdSubmitActivity);
        // Only the list and IdSubmitActivity remain, so the form and the photo screen have
        // finished.
        assertEquals(2, host.stack.size());
        JsonObject added = last(server.db.getAsJsonArray("rentalDevices"));
        assertEquals("内燃叉车", added.get("device_type_name").getAsString());
        // Each picked area is sent as province,city,district codes, and areas are joined with "|":
        // here the two picked rows, with the unpicked third left out.
        assertEquals("340000,340100,340111|110000,110100,110105", added.get("some_position").getAsString());
        assertEquals(year, added.get("out_year").getAsString());
        assertEquals("您的设备 SB00507 已提交，等待审核", last(server.db.getAsJsonArray("messages")).get("content").getAsString());

        // back on the list, the new device shows as under review
        host.top().finish();
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.pl_order)).getRefreshableView();
        host.waitFor(() -> lv.getChildCount() > 0 && text(lv.getChildAt(0), R.id.txt_sbbh).equals("SB00507"));
        assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.img_state).getVisibility());
        assertEquals("安徽省合肥市包河区", text(lv.getChildAt(0), R.id.txt_address));
        // getPositionForView maps the first child back to its adapter position, so the row's model
        // item can be read.
        MyDevice row = (MyDevice) lv.getItemAtPosition(lv.getPositionForView(lv.getChildAt(0)));
        assertEquals("its row loads the photo sent", sent, TestBackend.picture(row.getHeadpic()));
    }

    @Test
    public void aTruckNeedsThreePhotosAndAMissingFieldIsRefused() throws Exception {
        // a forklift without a price: the form lets it through, the service refuses it and the button works again
        Intent forklift = new Intent(app, EquipmentForkliftActivity.class).putExtra("device_category_id", 2)
                .putExtra("device_type_id", 21).putExtra("brand", "合力").putExtra("model", "").putExtra("price", "")
                .putExtra("some_position", "310000,310100,310115").putExtra("out_year", "2020");
        EquipmentForkliftActivity photos = (EquipmentForkliftActivity) host.launch(forklift);
        photo(photos, R.id.rl_one_z, false);
        photo(photos, R.id.rl_one_z2, false);
        photos.findViewById(R.id.btn_tj).performClick();
        // The form lets an empty price through; the toast comes from the service's refusal.
        host.waitFor(() -> "请填写设备价格".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(photos.findViewById(R.id.btn_tj).isEnabled());
        // The store still holds its six devices, so nothing was added.
        assertEquals(6, server.db.getAsJsonArray("rentalDevices").size());
        photos.finish();
        host.pump();

        EquipmentMsgActivity form = (EquipmentMsgActivity) host.launch(new Intent(app, EquipmentMsgActivity.class));
        form.findViewById(R.id.btn_xyb).performClick();
        host.pump();
        EquipmentTruckActivity truck = host.top(EquipmentTruckActivity.class);
        // A form submitted untouched goes to the truck screen with brand "暂无" and type 11.
        assertEquals("暂无", truck.getIntent().getStringExtra("brand"));
        assertEquals(11, truck.getIntent().getIntExtra("device_type_id", 0));
        String[] refusals = {"请上传货车照片", "请上传行驶证照片", "请上传驾驶证照片"};
        int[] rows = {R.id.rl_one_z, R.id.rl_one_x, R.id.rl_one_j};
        for (int i = 0; i < 3; i++) {
            idle(1);
            truck.findViewById(R.id.btn_tj).performClick();
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            idle(1);
            // Each round first checks the refusal for the missing photo, then supplies it, by
            // camera only for the second box.
            photo(truck, rows[i], i == 1);
        }
        idle(1);
        truck.findViewById(R.id.btn_tj).performClick();
        host.waitFor(() -> host.top() instanceof IdSubmitActivity);
        // Only IdSubmitActivity remains on the stack.
        assertEquals(1, host.stack.size());
        JsonObject added = last(server.db.getAsJsonArray("rentalDevices"));
        assertEquals("小型货车", added.get("device_type_name").getAsString());
        // A truck is saved without work areas and with the default year "2017".
        assertFalse(added.has("some_position"));
        assertEquals("2017", added.get("out_year").getAsString());
    }

    @Test
    public void aDevicesPhotosOutliveTheSystemRecreatingTheScreen() throws Exception {
        // the system ended the process while the camera was in front: the form that led here is not running
        EquipmentMsgActivity.pp = null;
        Intent forklift = new Intent(app, EquipmentForkliftActivity.class).putExtra("device_category_id", 2)
                .putExtra("device_type_id", 21).putExtra("brand", "合力").putExtra("model", "").putExtra("price", "650")
                .putExtra("some_position", "340000,340100,340111").putExtra("out_year", "2020");
        EquipmentForkliftActivity photos = (EquipmentForkliftActivity) host.launch(forklift);
        // a gallery that hands back no picture sets none
        photos.findViewById(R.id.rl_one_z).performClick();
        host.pump();
        Host.findInWindows(R.id.item_popupwindows_Photo).performClick();
        host.pump();
        // RESULT_OK with an Intent carrying no data is how this gallery answer sets no picture.
        shadowOf(photos).receiveResult(shadowOf(photos).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals(View.VISIBLE, photos.findViewById(R.id.txt_sc).getVisibility());
        photos = (EquipmentForkliftActivity) cameraWhileRecreated(photos, R.id.rl_one_z2);
        assertEquals(View.GONE, photos.findViewById(R.id.txt_sc2).getVisibility());
        photo(photos, R.id.rl_one_z, false);
        // A submit with the backend down must show the network-error toast.
        TestBackend.stopFor(() -> {
            idle(1);
            host.top().findViewById(R.id.btn_tj).performClick();
            host.waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        });
        // The backend is started again and server points at the new instance.
        server = TestBackend.start();
        int toasts = ShadowToast.shownToastCount();
        idle(1);
        photos.findViewById(R.id.btn_tj).performClick();
        host.waitFor(() -> host.top() instanceof IdSubmitActivity);
        // A successful save adds no toast, so the count stays as it was.
        assertEquals("a saved device tells of no failure", toasts, ShadowToast.shownToastCount());
        assertEquals("合力", last(server.db.getAsJsonArray("rentalDevices")).get("brand").getAsString());

        Activity truck = cameraWhileRecreated(host.launch(new Intent(app, EquipmentTruckActivity.class)), R.id.rl_one_x);
        assertEquals(View.GONE, truck.findViewById(R.id.txt_xc).getVisibility());
    }

    /** Takes a photo for this box with the camera while the system recreates the screen, and returns the new screen. */
    Activity cameraWhileRecreated(Activity a, int box) throws Exception {
        a.findViewById(box).performClick();
        host.pump();
        Host.findInWindows(R.id.item_popupwindows_camera).performClick();
        host.pump();
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        // Writes the JPEG to the URI the camera intent asked for, as a camera app would.
        try (OutputStream out = app.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The top screen is recreated and the new instance is used from here on.
        Activity recreated = host.stack.get(host.stack.size() - 1).recreate().get();
        // The result carries no data, so the recreated screen must still know the output URI to
        // show the photo.
        shadowOf(recreated).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        return recreated;
    }

    @Test
    public void theAreaPickerWaitsForTheAreasToBeRead() throws Exception {
        // resumed, but the worker has not read the province file yet: a tap on the work-area row opens nothing
        EquipmentMsgActivity form = Robolectric.buildActivity(EquipmentMsgActivity.class).create().start().resume().get();
        ListView areas = form.findViewById(R.id.lv_address);
        areas.performItemClick(null, 0, 0);
        // No dialog has been shown in this test, so null means the tap opened nothing.
        assertNull(ShadowDialog.getLatestDialog());
        host.waitFor(() -> (Boolean) field(form, EquipmentMsgActivity.class, "isLoaded"));
        areas.performItemClick(null, 0, 0);
        pick(1, 0, 1);
        assertEquals("安徽省合肥市包河区", ((Address) areas.getAdapter().getItem(0)).getAddress());
    }

    /** Picks these wheel positions in the picker dialog on top, as a user scrolling each wheel, then confirms. */
    static void pick(int... values) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        // collect walks the tree depth-first, so the wheels are set in the order the values are
        // given.
        collect(dialog.getWindow().getDecorView(), views);
        int wheel = 0;
        for (View v : views) {
            // Wheels beyond the given values are left as they are.
            if (v instanceof NumberPicker && wheel < values.length) {
                NumberPicker picker = (NumberPicker) v;
                int old = picker.getValue();
                picker.setValue(values[wheel++]);
                // NumberPicker.setValue does not call the change listener, so it is called by hand
                // with the old and new values.
                shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, picker.getValue());
            }
        }
        for (View v : views) {
            // Every button labelled "确定" is clicked.
            if (v instanceof Button && ((Button) v).getText().toString().equals("确定")) {
                v.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void collect(View v, List<View> into) {
        // Adds the view before its children, giving a pre-order list of the whole tree.
        into.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }

    /** Taps a photo box, chooses camera or gallery in the bottom sheet, and answers as that app with a JPEG. */
    void photo(Activity a, int box, boolean camera) throws Exception {
        a.findViewById(box).performClick();
        host.pump();
        Host.findInWindows(camera ? R.id.item_popupwindows_camera : R.id.item_popupwindows_Photo).performClick();
        host.pump();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        Intent answer = null;
        OutputStream jpeg;
        if (camera) {
            // The camera path must ask for ACTION_IMAGE_CAPTURE with a content URI to write to.
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
            Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            assertEquals("content", out.getScheme());
            jpeg = app.getContentResolver().openOutputStream(out);
        } else {
            // The gallery path must ask for ACTION_PICK; the answer points to a file in the cache
            // folder.
            assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
            File file = new File(a.getCacheDir(), "gallery.jpg");
            answer = new Intent().setData(Uri.fromFile(file));
            jpeg = new FileOutputStream(file);
        }
        // Closing the stream before the result is delivered makes sure the whole JPEG is written
        // when the screen reads it.
        try (OutputStream out = jpeg) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // answer stays null for the camera, whose picture is found through EXTRA_OUTPUT.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        host.pump();
    }

    public static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static Object field(Object o, Class<?> type, String name) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(name);
            // setAccessible lets private fields be read; with a null object, static fields are
            // read.
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }

    static JsonObject last(JsonArray rows) {
        // Takes the newest entry, the one a submit appends; an empty array would throw.
        return rows.get(rows.size() - 1).getAsJsonObject();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
