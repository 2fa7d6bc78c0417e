/*
 * Robolectric tests drive MyCarPhotoActivity against the test backend. Each test stores a user id
 * in the "dd_user" preferences, launches the screen through Host and waits until the list holds
 * the expected number of rows with the loading dialog closed. It then taps rows, passes through
 * CreameCarPhotoActivity to take a picture, and submits. Results are checked in the backend's JSON
 * store (server.db) and by comparing the image a row loads with the encoded string from sent. Two
 * tests stop the backend around a launch or a submit to reach the network-error path.
 */
package com.renterix.dotop.ddkz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.renterix.dotop.ddkz.Host;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.TestBackend;
import com.renterix.dotop.ddkz.utils.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import backend.BackendServer;

/** Car-sticker photos: this month's rows, a photo through the camera screen, submitted or retaken. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCarPhotoActivityTest {

    Application app = RuntimeEnvironment.getApplication();
    BackendServer server;
    Host host = new Host();
    MyCarPhotoActivity screen;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts with a backend started here and camera
        // permission already granted before any screen is launched.
        server = TestBackend.start();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    void open(String userId, int rows) throws Exception {
        // commit() writes synchronously, so the user id is in place before the activity reads it
        // at creation.
        app.getSharedPreferences("dd_user", Context.MODE_PRIVATE).edit().putString("userId", userId).commit();
        screen = (MyCarPhotoActivity) host.launch(new Intent(app, MyCarPhotoActivity.class));
        waitLoaded(rows);
    }

    void waitLoaded(int rows) throws Exception {
        // Needs a dialog to have been shown already, because getLatestDialog is dereferenced
        // directly; the row count alone is not enough, since the spinner may still be up over a
        // filled list.
        host.waitFor(() -> screen.carPhotoDataList.size() == rows && !ShadowDialog.getLatestDialog().isShowing());
    }

    View row(int position, int id) {
        RecyclerView list = screen.findViewById(R.id.rv_carPhotoMeg);
        // Scrolling first and idling the main looper lets the RecyclerView lay out the target row;
        // without it, an off-screen position has no view holder and
        // findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Taps the view that opens the camera screen, takes the picture there and hands its result back; the photo file. */
    String takePhoto(View opener) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        opener.performClick();
        host.pump();
        CreameCarPhotoActivity camera = host.top(CreameCarPhotoActivity.class);
        camera.findViewById(R.id.takePic).performClick();
        // Waits until the camera screen has finished and the car-photo screen is back on top, so
        // its result code and intent are final.
        host.waitFor(() -> host.top() == screen);
        Intent result = shadowOf(camera).getResultIntent();
        // The camera's result is handed to the car-photo screen by hand, using the camera's own
        // launch intent as the request, which is how onActivityResult reaches the screen here.
        shadowOf(screen).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), result);
        host.pump();
        return result.getStringExtra("PicturePath");
    }

    /** The photo as the screen sends it, from the file. */
    static String sent(String path) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        // Decoding in RGB_565 is what makes this string comparable with TestBackend.picture;
        // another config would generally give different pixel bytes and so a different string.
        op.inPreferredConfig = Bitmap.Config.RGB_565;
        return Common.convertBitmapToString(BitmapFactory.decodeFile(path, op));
    }

    JsonObject photo(String userId, int i) {
        // Gson returns the stored element itself, so addProperty on the result edits the backend's
        // data directly, as the retake test does before opening the screen.
        return server.db.getAsJsonObject("carStickers").getAsJsonObject(userId).getAsJsonArray("photos").get(i).getAsJsonObject();
    }

    @Test
    public void takesTheFirstPhotoAndSubmitsItWithThePlate() throws Exception {
        open("1002", 1);
        assertEquals("第1个月", ((android.widget.TextView) row(0, R.id.tv_carPhotoTime)).getText().toString());
        screen.findViewById(R.id.tv_submit).performClick();
        // Submitting before any photo is taken is refused with this toast.
        assertEquals("请上传车贴", ShadowToast.getTextOfLatestToast());
        row(0, R.id.ll_Photo).performClick();
        // The photo cell will not open the camera while the plate field is empty.
        assertEquals("请输入正确车牌号码", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.ed_chePaiHao)).setText("f66666");
        String path = takePhoto(row(0, R.id.ll_Photo));
        assertTrue(path.startsWith(app.getExternalFilesDir(null).getPath()) && new File(path).length() > 0);
        // After a first photo the row's local status becomes "4"; a retaken refused photo becomes
        // "5" instead.
        assertEquals("4", screen.carPhotoDataList.get(0).getNowStatus());
        assertEquals(View.VISIBLE, row(0, R.id.iv_carPhoto).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.tv_submit).performClick();
        // Waiting for one row again catches the reload that follows a successful submit.
        waitLoaded(1);
        JsonObject stored = photo("1002", 0);
        assertEquals("0", stored.get("status").getAsString());
        assertTrue("its row loads the photo sent", sent(path).equals(TestBackend.picture(screen.carPhotoDataList.get(0).getImg_url())));
        // The plate typed as "f66666" is stored upper-cased with a leading province character,
        // "鲁F66666".
        assertEquals("鲁F66666", server.db.getAsJsonObject("carStickers").getAsJsonObject("1002").get("car_card").getAsString());
        assertEquals(View.VISIBLE, row(0, R.id.iv_shenHeZhong).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.tv_submit).performClick();
        // Once the photo is under review, a further submit only shows this toast.
        assertEquals("正在审核中..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedPhotoIsRetakenAndSentAgain() throws Exception {
        // Marks the stored photo as status "2" before the screen loads, so the row comes up with
        // the refused marker and the retake button.
        photo("1001", 0).addProperty("status", "2");
        open("1001", 1);
        // The plate field is filled from the stored record, shown without the province character.
        assertEquals("F12345", ((EditText) screen.findViewById(R.id.ed_chePaiHao)).getText().toString());
        assertEquals(View.VISIBLE, row(0, R.id.iv_shenHeZhongShiBai).getVisibility());

        String path = takePhoto(row(0, R.id.tv_cxsc));
        assertEquals("5", screen.carPhotoDataList.get(0).getNowStatus());
        // After the retake, the retake button on that row is hidden.
        assertEquals(View.GONE, row(0, R.id.tv_cxsc).getVisibility());
        screen.findViewById(R.id.tv_submit).performClick();
        // Waits on the backend record first, then on the reload, so the row check below sees the
        // resent photo.
        host.waitFor(() -> photo("1001", 0).get("status").getAsString().equals("0"));
        waitLoaded(1);
        assertTrue("its row loads the new photo", sent(path).equals(TestBackend.picture(screen.carPhotoDataList.get(0).getImg_url())));
        assertEquals(View.VISIBLE, row(0, R.id.iv_shenHeZhong).getVisibility());
    }

    @Test
    public void nextMonthsPhotoSendsTheLatestOfTwoShots() throws Exception {
        open("1001", 2);
        // The second row belongs to the next month and shows the earliest date it can be uploaded.
        assertEquals("请于2024.02.04后再次上传", ((android.widget.TextView) row(1, R.id.tv_carPhotoHouseTime)).getText().toString());
        String first = takePhoto(row(1, R.id.ll_carPhoto));
        // the camera stamps the wall-clock time to the second: the second shot is taken in a later one
        Thread.sleep(1000);
        String second = takePhoto(row(1, R.id.ll_carPhoto));
        // If the two shots encoded the same, the check below could not tell which one was sent.
        assertFalse("two shots differ", sent(first).equals(sent(second)));

        screen.findViewById(R.id.tv_submit).performClick();
        waitLoaded(2);
        assertTrue("its row loads the second shot", sent(second).equals(TestBackend.picture(screen.carPhotoDataList.get(1).getImg_url())));
        assertEquals("0", photo("1001", 1).get("status").getAsString());
    }

    @Test
    public void aNetworkFailureWhileLoadingIsShownAndSubmitAsksForAPhoto() throws Exception {
        // Preferences are written here instead of through open, because open would wait for rows
        // that never arrive while the backend is down.
        app.getSharedPreferences("dd_user", Context.MODE_PRIVATE).edit().putString("userId", "1001").commit();
        TestBackend.stopFor(() -> {
            screen = (MyCarPhotoActivity) host.launch(new Intent(app, MyCarPhotoActivity.class));
            host.waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        });
        // A failed load leaves the data list empty, so submit falls back to asking for a photo.
        assertTrue(screen.carPhotoDataList.isEmpty());
        screen.findViewById(R.id.tv_submit).performClick();
        assertEquals("请上传车贴", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNetworkFailureOnUploadClosesTheSpinnerWithAMessage() throws Exception {
        open("1002", 1);
        ((EditText) screen.findViewById(R.id.ed_chePaiHao)).setText("f66666");
        takePhoto(row(0, R.id.ll_Photo));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestBackend.stopFor(() -> {
            screen.findViewById(R.id.tv_submit).performClick();
            host.waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        });
        // The spinner is closed even though the upload failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The row keeps its local "4" status, so the photo is still there to resend.
        assertEquals("4", screen.carPhotoDataList.get(0).getNowStatus());
    }
}
