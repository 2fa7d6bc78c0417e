/*
 * Robolectric tests of the invoice-title list and its add/edit screen against a fresh TestBackend,
 * with user 1001 stored in preferences. The list loads titles into selectionAdapter, and open
 * waits on its count. Adding and editing both happen in AddInvoiceActivity: save fills EditTexts
 * by id and taps save, and the tests then read the stored record from server.db "invoices". They
 * wait on the list count because returning to the list reloads it. Type 0 needs only a name, type
 * 1 also a tax number, and type 2 also address, phone, bank and account.
 */
package com.renterix.dotop.ddkz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renterix.dotop.ddkz.Host;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Invoice titles: list, pick, add and edit of each type, delete. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceSelectionActivityTest {

    Application app = RuntimeEnvironment.getApplication();
    BackendServer server;
    Host host = new Host();
    InvoiceSelectionActivity list;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app.getSharedPreferences("dd_user", Context.MODE_PRIVATE).edit().putString("userId", "1001").commit();
    }

    void open(int rows) throws Exception {
        list = (InvoiceSelectionActivity) host.launch(new Intent(app, InvoiceSelectionActivity.class));
        host.waitFor(() -> list.selectionAdapter.getCount() == rows);
    }

    View row(int position) {
        ListView lv = list.findViewById(R.id.lv_invoiceList);
        // Builds a fresh row view from the adapter rather than reading a laid-out child, so any
        // position can be read without scrolling.
        return lv.getAdapter().getView(position, null, lv);
    }

    void clickRow(int position) throws Exception {
        ListView lv = list.findViewById(R.id.lv_invoiceList);
        // performItemClick calls the list's item listener directly, with the position passed as
        // both position and id.
        lv.performItemClick(row(position), position, position);
        host.pump();
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    JsonObject invoice(int i) {
        return server.db.getAsJsonArray("invoices").get(i).getAsJsonObject();
    }

    /** On the add/edit screen: sets the fields given as id, text pairs and saves. */
    void save(AddInvoiceActivity add, Object... fields) throws Exception {
        // fields alternates Integer ids and String texts; an odd length throws
        // ArrayIndexOutOfBoundsException on fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) add.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        // Called with no fields, it just taps save, which is how the required-field toasts are
        // checked.
        add.findViewById(R.id.btn_save).performClick();
        host.pump();
    }

    AddInvoiceActivity addOfType(int type) throws Exception {
        list.findViewById(R.id.btn_add).performClick();
        host.pump();
        AddInvoiceActivity add = host.top(AddInvoiceActivity.class);
        // Type 0 is what the screen starts with, so the type picker is opened only for 1 or 2; 1
        // taps the ordinary VAT item and any other value the special one.
        if (type > 0) {
            add.findViewById(R.id.rl_leiXing).performClick();
            host.pump();
            Host.findInWindows(type == 1 ? R.id.tv_zengZhiPuTong : R.id.tv_zengZhiZhuanMen).performClick();
            host.pump();
        }
        return add;
    }

    @Test
    public void listsTheTitlesAndPickingOneReturnsItsIdAndCompany() throws Exception {
        open(2);
        assertEquals("烟台钉铛科技有限公司", text(row(0), R.id.tv_invoiceName));
        assertEquals("税号: 91370600MA3C000001", text(row(0), R.id.tv_invoiceNum));
        assertEquals("类型: 增值税专用发票", text(row(0), R.id.tv_invoiceType));
        assertEquals("类型: 普通发票", text(row(1), R.id.tv_invoiceType));

        // Outside edit mode, picking a row finishes with RESULT_OK and returns its id and company
        // as strings.
        clickRow(1);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("2", shadowOf(list).getResultIntent().getStringExtra("invoice_id"));
        assertEquals("张三", shadowOf(list).getResultIntent().getStringExtra("Company"));
    }

    @Test
    public void addsATitleOfEachTypeAskingForTheFieldsItNeeds() throws Exception {
        open(2);
        AddInvoiceActivity add = addOfType(0);
        assertEquals(View.GONE, add.findViewById(R.id.rl_ShuiHao).getVisibility());
        save(add);
        assertEquals("请填写发票名称", ShadowToast.getTextOfLatestToast());
        // A type-0 title is stored with empty strings in every other field; its id is "3", one
        // above the two existing titles.
        save(add, R.id.ed_company, "李四");
        host.waitFor(() -> list.selectionAdapter.getCount() == 3);
        assertEquals("{\"id\":\"3\",\"user_id\":\"1001\",\"company\":\"李四\",\"code\":\"\",\"address\":\"\",\"mobile\":\"\","
                + "\"open_bank\":\"\",\"account\":\"\",\"type\":\"0\"}", invoice(2).toString());

        add = addOfType(1);
        assertEquals("增值税普通发票", text(add.getWindow().getDecorView(), R.id.tv_faPiaoLeiXing));
        assertEquals(View.VISIBLE, add.findViewById(R.id.rl_ShuiHao).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.rl_addr).getVisibility());
        // The address is typed even though its row is hidden for type 1, and it stays empty on the
        // server.
        save(add, R.id.ed_company, "王五商行", R.id.ed_address, "不需要");
        assertEquals("请填写税号", ShadowToast.getTextOfLatestToast());
        // Text from the earlier save stays in the fields, so only the missing tax number needs
        // adding.
        save(add, R.id.ed_code, "91370600MA3C000009");
        host.waitFor(() -> list.selectionAdapter.getCount() == 4);
        assertEquals("1", invoice(3).get("type").getAsString());
        assertEquals("91370600MA3C000009", invoice(3).get("code").getAsString());
        assertEquals("", invoice(3).get("address").getAsString());

        add = addOfType(2);
        assertEquals(View.VISIBLE, add.findViewById(R.id.rl_blankZhangHao).getVisibility());
        save(add, R.id.ed_company, "赵六公司", R.id.ed_code, "91370600MA3C000010", R.id.ed_address, "烟台市",
                R.id.ed_open_bank, "建设银行", R.id.ed_coupon_id, "6217000000000001");
        // The type-2 fields are filled except the phone, so the phone is what the toast asks for.
        assertEquals("请填写电话", ShadowToast.getTextOfLatestToast());
        save(add, R.id.ed_mobile, "0535-1234567");
        host.waitFor(() -> list.selectionAdapter.getCount() == 5);
        assertEquals("6217000000000001", invoice(4).get("account").getAsString());
        assertEquals("0535-1234567", invoice(4).get("mobile").getAsString());
        assertEquals("类型: 增值税专用发票", text(row(4), R.id.tv_invoiceType));
    }

    @Test
    public void editsATitleThenDeletesTitles() throws Exception {
        open(2);
        // Edit mode shows a delete icon on each row, and a row tap then opens the title for
        // editing instead of returning it.
        list.findViewById(R.id.tv_bianJi).performClick();
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_delete).getVisibility());
        clickRow(0);
        AddInvoiceActivity edit = host.top(AddInvoiceActivity.class);
        assertEquals("增值税专用发票", text(edit.getWindow().getDecorView(), R.id.tv_faPiaoLeiXing));
        assertEquals("6225880100000001", ((EditText) edit.findViewById(R.id.ed_coupon_id)).getText().toString());
        // Clearing the bank on a type-2 title blocks saving.
        save(edit, R.id.ed_open_bank, "");
        assertEquals("请填写开户银行", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.rl_leiXing).performClick();
        host.pump();
        // After switching to type 1 the cleared bank no longer blocks saving; the server keeps the
        // tax number but the account becomes empty.
        Host.findInWindows(R.id.tv_zengZhiPuTong).performClick();
        save(edit, R.id.ed_company, "烟台钉铛科技");
        host.waitFor(() -> host.top() == list && "类型: 增值税普通发票".equals(text(row(0), R.id.tv_invoiceType)));
        assertEquals("烟台钉铛科技", invoice(0).get("company").getAsString());
        assertEquals("91370600MA3C000001", invoice(0).get("code").getAsString());
        assertEquals("", invoice(0).get("account").getAsString());

        list.findViewById(R.id.tv_bianJi).performClick();
        row(1).findViewById(R.id.iv_delete).performClick();
        // The delete icon asks for confirmation, and the delete is sent only from the positive
        // button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.waitFor(() -> list.selectionAdapter.getCount() == 1);
        assertEquals(1, server.db.getAsJsonArray("invoices").size());

        // Emptying the server list and then opening and closing the add screen makes the list
        // reload on return and show its empty view.
        server.db.add("invoices", new JsonArray());
        list.findViewById(R.id.btn_add).performClick();
        host.pump();
        host.top().finish();
        host.waitFor(() -> list.selectionAdapter.getCount() == 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_noInvoice).getVisibility());
    }

    @Test
    public void networkFailuresCloseTheSpinnerWithAMessage() throws Exception {
        open(2);
        list.findViewById(R.id.tv_bianJi).performClick();
        TestBackend.stopFor(() -> {
            row(1).findViewById(R.id.iv_delete).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // A failed delete shows its own message, closes the spinner and leaves both rows in
            // place.
            host.waitFor(() -> "删除发票失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(2, list.selectionAdapter.getCount());

            // Clearing the last toast stops the next wait from passing on the same text left from
            // before.
            ShadowToast.reset();
            AddInvoiceActivity add = addOfType(0);
            save(add, R.id.ed_company, "李四");
            // A failed save shows the network message and stays on the add screen.
            host.waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(host.top() == add);

            // back on the list, its reload fails too
            ShadowToast.reset();
            add.finish();
            host.waitFor(() -> host.top() == list && "网络错误".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            list.findViewById(R.id.tv_bianJi).performClick();
            // Row 0 is still in the adapter after the failed reload, so it can be opened for
            // editing.
            clickRow(0);
            AddInvoiceActivity edit = host.top(AddInvoiceActivity.class);
            ShadowToast.reset();
            save(edit, R.id.ed_company, "烟台钉铛科技");
            host.waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(host.top() == edit);
        });
    }
}
