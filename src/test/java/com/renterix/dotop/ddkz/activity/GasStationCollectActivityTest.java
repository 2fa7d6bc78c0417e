/*
 * Robolectric tests of the saved-station list against a fresh TestBackend started before each
 * test. User 1001 is stored in the dd_user preferences so that the favourites keyed 1001 in
 * server.db are the ones shown. open launches with a location and waits until collectionModelList
 * holds the expected rows and the loading dialog has closed. row scrolls the RecyclerView and
 * pumps so that the row's view holder exists before a child is read. Tests edit server.db
 * directly, both the favourites and the grade list, to set up empty, filtered and refused cases,
 * then read it back to see what the app sent.
 */
package com.renterix.dotop.ddkz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.renterix.dotop.ddkz.Host;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.TestBackend;
import com.renterix.dotop.ddkz.model.GreaseListModel;
import com.renterix.dotop.ddkz.utils.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Saved stations: per grade, several deleted at once, a row to the detail, pay to the order screen. */
@RunWith(RobolectricTestRunner.class)
public class GasStationCollectActivityTest {

    Application app = RuntimeEnvironment.getApplication();
    BackendServer server;
    Host host = new Host();
    GasStationCollectActivity col;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // commit writes synchronously, so the user id is already stored when the activity starts.
        app.getSharedPreferences("dd_user", Context.MODE_PRIVATE).edit().putString("userId", "1001").commit();
    }

    void open(int rows) throws Exception {
        // These coordinates are the user's position, and the distance column (0.71公里 for the first
        // row) is worked out from them.
        col = (GasStationCollectActivity) host.launch(new Intent(app, GasStationCollectActivity.class)
                .putExtra("myLat", 37.5333).putExtra("myLon", 121.4));
        // Waiting for both the row count and the closed dialog makes sure the whole load, spinner
        // included, has finished before the test reads the views.
        host.waitFor(() -> col.collectionModelList.size() == rows && !ShadowDialog.getLatestDialog().isShowing());
    }

    View row(int position, int id) throws Exception {
        RecyclerView list = col.findViewById(R.id.lv_grease_list);
        // RecyclerView only binds holders for laid-out positions; without the scroll and the pump,
        // findViewHolderForAdapterPosition can return null for rows off screen.
        list.scrollToPosition(position);
        host.pump();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Opens the grade picker, which is a separate window, and taps the label at the given adapter
     * position; that reloads the list for the grade.
     */
    void pickGrade(int position) throws Exception {
        col.findViewById(R.id.ll_selectOil).performClick();
        host.pump();
        RecyclerView grades = (RecyclerView) Host.findInWindows(R.id.rv_oil_num);
        grades.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_greaseNum).performClick();
    }

    @Test
    public void showsTheSavedStationsOfEachGradeAndOpensDetailAndOrder() throws Exception {
        // The screen starts on 92#, which all three saved stations sell, so the notice shows 3 of
        // 3.
        open(3);
        assertEquals("92#", text(col.findViewById(R.id.tv_greaseNum)));
        assertEquals("已为您展示92#加油站3座(总收藏油站3座)", text(col.findViewById(R.id.tv_collect_notify)));
        assertEquals("钉铛加油站(芝罘店)", text(row(0, R.id.tv_greaseName)));
        assertEquals("¥ 7.20", text(row(0, R.id.tv_greasePrice)));
        assertEquals("已降0.42", text(row(0, R.id.tv_greaseDepreciate)));
        assertEquals("0.71公里", text(row(0, R.id.tv_greaseRange)));
        assertEquals("会员日每升减0.3元", text(row(0, R.id.tv_youHui)));

        // Picker position 2 is 95#, which only one saved station sells; the notice still counts 3
        // saved in total.
        pickGrade(2);
        host.waitFor(() -> col.collectionModelList.size() == 1);
        assertEquals("95#", text(col.findViewById(R.id.tv_greaseNum)));
        assertEquals("已为您展示95#加油站1座(总收藏油站3座)", text(col.findViewById(R.id.tv_collect_notify)));
        assertEquals("¥ 7.75", text(row(0, R.id.tv_greasePrice)));

        // A row tap opens the detail with the station as a serializable InfoBean, plus the grade
        // name and oil id as strings.
        row(0, R.id.ll_row).performClick();
        host.pump();
        GasStationDetailActivity detail = host.top(GasStationDetailActivity.class);
        Intent sent = detail.getIntent();
        GreaseListModel.DataBean.InfoBean station = (GreaseListModel.DataBean.InfoBean) sent.getSerializableExtra("gasStationData");
        assertEquals(31, station.getId());
        assertEquals("37.5333", station.getQq_latitude());
        // The longitude keeps four decimals, trailing zero included.
        assertEquals("121.3920", station.getQq_longitude());
        assertEquals("95#", sent.getStringExtra("oilGunName"));
        assertEquals("2", sent.getStringExtra("oil_id"));
        assertEquals("钉铛加油站(芝罘店)", text(detail.findViewById(R.id.tv_gasStationName)));
        detail.finish();
        // Coming back from the detail reloads the list, which holds all three rows again.
        host.waitFor(() -> host.top() == col && col.collectionModelList.size() == 3);

        // The pay button on row 1 opens the order screen with that station's id, 32, passed as a
        // string.
        row(1, R.id.ll_goPay).performClick();
        host.pump();
        assertEquals("32", host.top(GasStationCommitOrderActivity.class).getIntent().getStringExtra("gasstation_id"));
    }

    @Test
    public void deletesSeveralSavedStationsAtOnce() throws Exception {
        open(3);
        col.findViewById(R.id.rl_edit).performClick();
        TextView delete = col.findViewById(R.id.btn_delect);
        // With nothing selected, delete only shows a toast and sends nothing.
        delete.performClick();
        assertEquals("请选择需要取消收藏的油站", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row(0, R.id.iv_button).getVisibility());

        // Select all toggles: the first tap selects all 3 and puts the count in the button, and
        // the second clears the selection and the count.
        col.findViewById(R.id.ll_select_all).performClick();
        assertEquals("删除选中(3)", text(delete));
        col.findViewById(R.id.ll_select_all).performClick();
        assertEquals("删除选中", text(delete));

        // In edit mode a row tap toggles that row's selection instead of opening the detail.
        row(0, R.id.ll_row).performClick();
        row(2, R.id.ll_row).performClick();
        assertEquals("删除选中(2)", text(delete));
        delete.performClick();
        host.waitFor(() -> col.collectionModelList.size() == 1);
        // Stations from rows 0 and 2 are removed on the server, leaving only 32; edit mode then
        // ends and the bottom bar hides.
        assertEquals("[32]", server.db.getAsJsonObject("favourites").get("1001").toString());
        assertEquals("编辑", text(col.findViewById(R.id.tv_edit)));
        assertEquals(View.GONE, col.findViewById(R.id.ll_bottom_option).getVisibility());
    }

    @Test
    public void anEmptyGradeKeepsThePickerAndOtherGradesShowAgain() throws Exception {
        // Leaves station 32 as the only favourite; it has no entry for the grade at picker
        // position 2.
        server.db.getAsJsonObject("favourites").add("1001", new JsonArray());
        server.db.getAsJsonObject("favourites").getAsJsonArray("1001").add(32);
        open(1);
        pickGrade(2);
        // An empty grade shows the empty view but keeps the picker, so another grade can still be
        // chosen.
        host.waitFor(() -> col.findViewById(R.id.ll_no_collect).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, col.findViewById(R.id.ll_selectOil).getVisibility());
        assertEquals(View.GONE, col.findViewById(R.id.lv_grease_list).getVisibility());

        pickGrade(5);
        host.waitFor(() -> col.collectionModelList.size() == 1);
        assertEquals(View.GONE, col.findViewById(R.id.ll_no_collect).getVisibility());
        assertEquals(View.VISIBLE, col.findViewById(R.id.lv_grease_list).getVisibility());
        assertEquals("¥ 6.90", text(row(0, R.id.tv_greasePrice)));

        server.db.getAsJsonObject("favourites").add("1001", new JsonArray());
        col.finish();
        // With no favourites at all, the picker is hidden as well as the list.
        open(0);
        assertEquals(View.GONE, col.findViewById(R.id.ll_selectOil).getVisibility());
        assertEquals(View.VISIBLE, col.findViewById(R.id.ll_no_collect).getVisibility());
    }

    @Test
    public void dieselFirstPicksTheFirstDieselGradeAndNoGradesLoadNothing() throws Exception {
        // Keeps only the second server grade, 0#, and the screen starts on that one.
        JsonArray diesel = new JsonArray();
        diesel.add(server.db.getAsJsonArray("grades").get(1));
        server.db.add("grades", diesel);
        open(1);
        assertEquals("0#", text(col.findViewById(R.id.tv_greaseNum)));
        assertEquals("¥ 6.90", text(row(0, R.id.tv_greasePrice)));

        // With an empty grade list the screen, launched here without location extras, loads no
        // stations and shows no toast.
        server.db.add("grades", new JsonArray());
        col.finish();
        col = (GasStationCollectActivity) host.launch(new Intent(app, GasStationCollectActivity.class));
        host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedDeleteIsReportedAndDeletesNothing() throws Exception {
        open(3);
        col.findViewById(R.id.rl_edit).performClick();
        row(0, R.id.ll_row).performClick();
        row(2, R.id.ll_row).performClick();
        // the first of them was removed elsewhere meanwhile, so the server refuses the request
        server.db.getAsJsonObject("favourites").getAsJsonArray("1001").remove(0);
        col.findViewById(R.id.btn_delect).performClick();
        host.waitFor(() -> Common.ERROR_STR.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The request named a station no longer saved, so the server refused it as a whole and
        // [32,33] is untouched; the screen stays in edit mode.
        assertEquals("[32,33]", server.db.getAsJsonObject("favourites").get("1001").toString());
        assertEquals("取消", text(col.findViewById(R.id.tv_edit)));
    }

    @Test
    public void aNetworkFailureClosesTheSpinnerWithAMessage() throws Exception {
        // stopFor runs the block with the backend stopped, so every request in it fails.
        TestBackend.stopFor(() -> {
            col = (GasStationCollectActivity) host.launch(new Intent(app, GasStationCollectActivity.class));
            host.waitFor(() -> Common.ERROR_STR.equals(ShadowToast.getTextOfLatestToast()));
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A failed load closes the spinner and leaves the list empty.
        assertTrue(col.collectionModelList.isEmpty());
    }
}
