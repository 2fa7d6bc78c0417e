/*
 * Lets the user create a new invoice title or edit an existing one, then sends it to the server.
 * onCreate binds the views, then initData reads the edit-mode extras and sets which rows show,
 * then setListener wires the back row, the type row and the save button. The type field, set by
 * initData or by the popup from initLeiXingPopupWindow, decides which inputs are read and
 * required. On save, onClick calls updateFaPiaoXinXi when isUpdate is true and addFaPiaoXinXi
 * otherwise. Both build an MD5 sign over the values, send a GET request and close the screen when
 * the reply's data.code is "0".
 */
package com.renterix.dotop.ddkz.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renterix.dotop.ddkz.BaseActivity;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.LoadingView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Acts as its own click listener, so onClick dispatches by view id for the three views registered
 * in setListener.
 */
public class AddInvoiceActivity extends BaseActivity implements View.OnClickListener {


    TextView user_top_txt;

    TextView tv_faPiaoLeiXing;

    /**
     * Rows around each input; rl_ShuiHao is visible for types 1 and 2, while rl_addr, rl_phone,
     * rl_blank and rl_blankZhangHao are visible only for type 2.
     */
    RelativeLayout rla_back;
    RelativeLayout rl_leiXing;
    RelativeLayout rl_mingCheng;
    RelativeLayout rl_ShuiHao;
    RelativeLayout rl_addr;
    RelativeLayout rl_phone;
    RelativeLayout rl_blank;
    RelativeLayout rl_blankZhangHao;

    Button btn_save;

    EditText ed_company;
    EditText ed_code;
    EditText ed_address;
    EditText ed_mobile;
    EditText ed_open_bank;
    /**
     * Holds the bank account number, as its empty-check toast shows; in edit mode it is filled
     * from the "account" extra, and its text is sent as coupon_id.
     */
    EditText ed_coupon_id;

    /**
     * Values from the last save attempt. Each save method overwrites all six before validating,
     * taking them from the inputs or setting "" for fields the current type does not use, and they
     * then feed both the sign and the query parameters.
     */
    private String company;
    private String code;
    private String address;
    private String mobile;
    private String open_bank;
    private String coupon_id;
    /**
     * Decides which rows are visible and which inputs a save reads and requires.
     */
    private int type = 0;//0普通，1增值税普通发票，2增值税专用发票


    /**
     * A new PopupWindow is stored here on every tap of the type row; the option listeners dismiss
     * whichever instance is current.
     */
    PopupWindow popInvoice;
    /**
     * Id of the invoice being edited, read from the "id" extra; it stays null in add mode and is
     * sent only by updateFaPiaoXinXi.
     */
    private String invoice_id;
    /**
     * Set once from the "isUpdate" extra; onClick uses it to choose between update and create when
     * saving.
     */
    boolean isUpdate = false;

    /**
     * initView must bind the views before initData writes into them and before setListener
     * registers on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add__invoice);
        initView();
        initData();
        setListener();
    }

    /**
     * Only these three views route clicks to onClick; the popup options have their own listeners.
     */
    private void setListener() {
        rla_back.setOnClickListener(this);
        rl_leiXing.setOnClickListener(this);
        btn_save.setOnClickListener(this);
    }

    /**
     * In add mode this only sets the title and returns, so type stays 0 and the rows keep the
     * visibility the layout gives them.
     */
    private void initData() {

        user_top_txt.setText("发票抬头");

        //修改已有发票时带入的数据
        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("isUpdate", false);
        if (!isUpdate) {
            return;
        }
        address = intent.getStringExtra("address");
        code = intent.getStringExtra("code");
        company = intent.getStringExtra("company");
        coupon_id = intent.getStringExtra("account");
        mobile = intent.getStringExtra("mobile");
        open_bank = intent.getStringExtra("open_bank");
        // The "type" extra must be a decimal string, because Integer.parseInt throws on null or
        // other text. Any parsed value other than 0 or 1 reaches the else branch below and is
        // handled as type 2.
        type = Integer.parseInt(intent.getStringExtra("type"));
        invoice_id = intent.getStringExtra("id");

        // Every input gets its extra even if its row is hidden afterwards; hidden values are
        // dropped on save because the save methods blank the fields their type does not use.
        ed_company.setText(company);
        ed_code.setText(code);
        ed_address.setText(address);
        ed_mobile.setText(mobile);
        ed_open_bank.setText(open_bank);
        ed_coupon_id.setText(coupon_id);


        // Same visibility rules as the three popup options in initLeiXingPopupWindow; change both
        // together.
        if (type == 0) {
            tv_faPiaoLeiXing.setText("普通发票");
            rl_ShuiHao.setVisibility(View.GONE);
            rl_addr.setVisibility(View.GONE);
            rl_phone.setVisibility(View.GONE);
            rl_blank.setVisibility(View.GONE);
            rl_blankZhangHao.setVisibility(View.GONE);
        } else if (type == 1) {
            tv_faPiaoLeiXing.setText("增值税普通发票");
            rl_ShuiHao.setVisibility(View.VISIBLE);
            rl_addr.setVisibility(View.GONE);
            rl_phone.setVisibility(View.GONE);
            rl_blank.setVisibility(View.GONE);
            rl_blankZhangHao.setVisibility(View.GONE);
        } else {
            tv_faPiaoLeiXing.setText("增值税专用发票");
            rl_ShuiHao.setVisibility(View.VISIBLE);
            rl_addr.setVisibility(View.VISIBLE);
            rl_phone.setVisibility(View.VISIBLE);
            rl_blank.setVisibility(View.VISIBLE);
            rl_blankZhangHao.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each result is cast directly, so every id must exist in activity_add__invoice with the
     * matching widget type, or the cast or a later call on the view fails.
     */
    private void initView() {

        user_top_txt = (TextView) findViewById(R.id.user_top_txt);
        rla_back = (RelativeLayout) findViewById(R.id.rla_back);
        rl_leiXing = (RelativeLayout) findViewById(R.id.rl_leiXing);
        rl_mingCheng = (RelativeLayout) findViewById(R.id.rl_mingCheng);
        rl_ShuiHao = (RelativeLayout) findViewById(R.id.rl_ShuiHao);
        rl_addr = (RelativeLayout) findViewById(R.id.rl_addr);
        rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
        rl_blank = (RelativeLayout) findViewById(R.id.rl_blank);
        rl_blankZhangHao = (RelativeLayout) findViewById(R.id.rl_blankZhangHao);

        btn_save = (Button) findViewById(R.id.btn_save);
        tv_faPiaoLeiXing = (TextView) findViewById(R.id.tv_faPiaoLeiXing);

        ed_company = (EditText) findViewById(R.id.ed_company);
        ed_code = (EditText) findViewById(R.id.ed_code);
        ed_address = (EditText) findViewById(R.id.ed_address);
        ed_mobile = (EditText) findViewById(R.id.ed_mobile);
        ed_open_bank = (EditText) findViewById(R.id.ed_open_bank);
        ed_coupon_id = (EditText) findViewById(R.id.ed_coupon_id);
    }

    @Override
    public void onClick(View view) {
        // Views not listed fall through the switch with no effect.
        switch (view.getId()) {
            case R.id.rla_back:
                finish();
                break;

            case R.id.rl_leiXing:
                initLeiXingPopupWindow();
                break;

            case R.id.btn_save:
                if (isUpdate) {
                    updateFaPiaoXinXi();
                } else {
                    addFaPiaoXinXi();
                }
                break;
        }
    }


    /**
     * Checks the inputs for the current type, then sends the edited invoice, with its invoice_id,
     * to the UpdateInvoice endpoint. A failed check shows a toast and returns before the loading
     * dialog appears, so no request is made.
     */
    private void updateFaPiaoXinXi() {
        // Type 0 needs only the name; tax code, address, phone and bank fields are sent as empty
        // strings.
        if (type == 0) {
            address = "";
            code = "";
            company = ed_company.getText().toString();
            coupon_id = "";
            mobile = "";
            open_bank = "";


            //检验填写
            if (company.length() == 0 || company == null) {
                Toast.makeText(this, "请填写发票名称", Toast.LENGTH_SHORT).show();
                return;
            }

        } else if (type == 1) {
            // Type 1 requires the tax code as well as the name; the other fields are blanked.
            address = "";
            code = ed_code.getText().toString();
            company = ed_company.getText().toString();
            coupon_id = "";
            mobile = "";
            open_bank = "";

            if (company.length() == 0 || company == null) {
                Toast.makeText(this, "请填写发票名称", Toast.LENGTH_SHORT).show();
                return;
            }
            if (code.length() == 0 || code == null) {
                Toast.makeText(this, "请填写税号", Toast.LENGTH_SHORT).show();
                return;
            }

        } else {

            // Type 2, and any other value, reads all six inputs. Checks run in a fixed order
            // (address, tax code, name, bank account, bank, phone), and only the first empty one
            // is reported.
            address = ed_address.getText().toString();
            code = ed_code.getText().toString();
            company = ed_company.getText().toString();
            coupon_id = ed_coupon_id.getText().toString();
            mobile = ed_mobile.getText().toString();
            open_bank = ed_open_bank.getText().toString();


            if (address.length() == 0 || address == null) {
                Toast.makeText(this, "请填写公司地址", Toast.LENGTH_SHORT).show();
                return;
            }
            if (code.length() == 0 || code == null) {
                Toast.makeText(this, "请填写税号", Toast.LENGTH_SHORT).show();
                return;
            }

            if (company.length() == 0 || company == null) {
                Toast.makeText(this, "请填写发票名称", Toast.LENGTH_SHORT).show();
                return;
            }
            if (coupon_id.length() == 0 || coupon_id == null) {
                Toast.makeText(this, "请填写银行账号", Toast.LENGTH_SHORT).show();
                return;
            }
            if (open_bank.length() == 0 || open_bank == null) {
                Toast.makeText(this, "请填写开户银行", Toast.LENGTH_SHORT).show();
                return;
            }
            if (mobile.length() == 0 || mobile == null) {
                Toast.makeText(this, "请填写电话", Toast.LENGTH_SHORT).show();
                return;
            }

        }
        // The loading dialog is dismissed in onSuccess, after the response has been parsed, or in
        // onError.
        LoadingView.showLoading(this, "保存发票信息中,请稍等");//开始提示框

        // The digest covers URL_KEY, then the values in alphabetical order of their parameter
        // names, with the UpdateInvoice path placed before type; changing the order or the set of
        // values changes sign. For type 0 with name "Acme" it is md5(URL_KEY + "" + "" + "Acme" +
        // "" + invoice_id + "" + "" + UpdateInvoice + "0").
        String sign = MD5.md5(HttpBase.URL_KEY + address + code + company + coupon_id + invoice_id + mobile + open_bank + HttpBase.UpdateInvoice + type);
        String requestUrl = HttpBase.BASE_URL + HttpBase.UpdateInvoice;

        // Every value goes in the query string of a GET request, sign included.
        final RequestParams params = new RequestParams(requestUrl);
        params.addQueryStringParameter("address", address);
        params.addQueryStringParameter("code", code);
        params.addQueryStringParameter("company", company);
        params.addQueryStringParameter("coupon_id", coupon_id);
        params.addQueryStringParameter("invoice_id", invoice_id);
        params.addQueryStringParameter("mobile", mobile);
        params.addQueryStringParameter("open_bank", open_bank);
        // Concatenating with "" turns type into its decimal text, so 2 becomes "2", the same text
        // that went into the sign.
        params.addQueryStringParameter("type", "" + type);
        params.addQueryStringParameter("sign", sign);

        // The callback expects a JSON object whose "data" object holds "code" and, when the save
        // is refused, "msg".
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    // This local code hides the tax-code field; it holds the server's result code,
                    // compared as a string.
                    String code = data.getString("code");
                    // Only "0" closes the screen; any other code keeps the form open and shows the
                    // server's msg as a toast.
                    if (code.equals("0")) {
                        finish();
                    } else {
                        Toast.makeText(AddInvoiceActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A reply that is not JSON, or lacks data, code or msg, is only logged, and
                    // the screen stays open without a message.
                    e.printStackTrace();
                }
                // Placed after the try/catch, so the dialog is also dismissed when parsing fails.
                LoadingView.dismisDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request dismisses the dialog and shows a generic network error toast,
                // and the form keeps its input.
                LoadingView.dismisDialog();
                Toast.makeText(AddInvoiceActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Builds and shows a bottom popup listing the three invoice types. Each option sets type and
     * updates the label and the row visibility as initData does, then dismisses the popup.
     */
    private void initLeiXingPopupWindow() {
        LayoutInflater mLayoutInflater = getLayoutInflater();
        LayoutInflater mLayoutInflater2 = getLayoutInflater();
        View view = mLayoutInflater.inflate(R.layout.activity_add__invoice, null);
        // popup_invoice must contain the three option TextViews looked up below.
        View popView = mLayoutInflater2.inflate(R.layout.popup_invoice, null);

        TextView tv_puTong = (TextView) popView.findViewById(R.id.tv_puTong);
        TextView tv_zengZhiPuTong = (TextView) popView.findViewById(R.id.tv_zengZhiPuTong);
        TextView tv_zengZhiZhuanMen = (TextView) popView.findViewById(R.id.tv_zengZhiZhuanMen);

        tv_puTong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_faPiaoLeiXing.setText("普通发票");
                rl_ShuiHao.setVisibility(View.GONE);
                rl_addr.setVisibility(View.GONE);
                rl_phone.setVisibility(View.GONE);
                rl_blank.setVisibility(View.GONE);
                rl_blankZhangHao.setVisibility(View.GONE);
                // type changes only here and in initData and is read again when saving. Picking an
                // option does not clear text already typed into rows that become hidden.
                type = 0;
                popInvoice.dismiss();
            }
        });

        tv_zengZhiPuTong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_faPiaoLeiXing.setText("增值税普通发票");
                rl_ShuiHao.setVisibility(View.VISIBLE);
                rl_addr.setVisibility(View.GONE);
                rl_phone.setVisibility(View.GONE);
                rl_blank.setVisibility(View.GONE);
                rl_blankZhangHao.setVisibility(View.GONE);
                type = 1;
                popInvoice.dismiss();
            }
        });

        tv_zengZhiZhuanMen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_faPiaoLeiXing.setText("增值税专用发票");
                rl_ShuiHao.setVisibility(View.VISIBLE);
                rl_addr.setVisibility(View.VISIBLE);
                rl_phone.setVisibility(View.VISIBLE);
                rl_blank.setVisibility(View.VISIBLE);
                rl_blankZhangHao.setVisibility(View.VISIBLE);
                type = 2;
                popInvoice.dismiss();
            }
        });

        // Full width and content height; focusable so the popup receives touches and key events
        // while it is shown.
        popInvoice = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popInvoice.setFocusable(true);

        popInvoice.setOutsideTouchable(false);
        popInvoice.setBackgroundDrawable(new BitmapDrawable());

        // Shown against the bottom edge with no offset.
        popInvoice.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popInvoice.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setBackgroundAlpha(this, 0.5f);
        popInvoice.setOnDismissListener(new popupwindowdismisslistener());
    }

    /**
     * 发票信息 - 添加
     */

    public void addFaPiaoXinXi() {

        // Reads and checks the fields exactly as updateFaPiaoXinXi does, so a change to the fields
        // a type requires must be made in both methods.
        if (type == 0) {
            address = "";
            code = "";
            company = ed_company.getText().toString();
            coupon_id = "";
            mobile = "";
            open_bank = "";


            if (company.length() == 0 || company == null) {
                Toast.makeText(this, "请填写发票名称", Toast.LENGTH_SHORT).show();
                return;
            }

        } else if (type == 1) {
            address = "";
            code = ed_code.getText().toString();
            company = ed_company.getText().toString();
            coupon_id = "";
            mobile = "";
            open_bank = "";


            if (company.length() == 0 || company == null) {
                Toast.makeText(this, "请填写发票名称", Toast.LENGTH_SHORT).show();
                return;
            }
            if (code.length() == 0 || code == null) {
                Toast.makeText(this, "请填写税号", Toast.LENGTH_SHORT).show();
                return;
            }

        } else {

            address = ed_address.getText().toString();
            code = ed_code.getText().toString();
            company = ed_company.getText().toString();
            coupon_id = ed_coupon_id.getText().toString();
            mobile = ed_mobile.getText().toString();
            open_bank = ed_open_bank.getText().toString();


            if (address.length() == 0 || address == null) {
                Toast.makeText(this, "请填写公司地址", Toast.LENGTH_SHORT).show();
                return;
            }
            if (code.length() == 0 || code == null) {
                Toast.makeText(this, "请填写税号", Toast.LENGTH_SHORT).show();
                return;
            }

            if (company.length() == 0 || company == null) {
                Toast.makeText(this, "请填写发票名称", Toast.LENGTH_SHORT).show();
                return;
            }
            if (coupon_id.length() == 0 || coupon_id == null) {
                Toast.makeText(this, "请填写银行账号", Toast.LENGTH_SHORT).show();
                return;
            }
            if (open_bank.length() == 0 || open_bank == null) {
                Toast.makeText(this, "请填写开户银行", Toast.LENGTH_SHORT).show();
                return;
            }
            if (mobile.length() == 0 || mobile == null) {
                Toast.makeText(this, "请填写电话", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        LoadingView.showLoading(this, "添加发票中,请稍等");//开始提示框


        // Unlike the update sign, this one has no invoice_id, uses the CreateInvoice path and ends
        // with userId after type. For type 1 it is md5(URL_KEY + "" + code + company + "" + "" +
        // "" + CreateInvoice + "1" + userId).
        String sign = MD5.md5(HttpBase.URL_KEY + address + code + company + coupon_id + mobile + open_bank + HttpBase.CreateInvoice + type + userId);
        String requestUrl = HttpBase.BASE_URL + HttpBase.CreateInvoice;

        final RequestParams params = new RequestParams(requestUrl);
        params.addQueryStringParameter("address", address);
        params.addQueryStringParameter("code", code);
        params.addQueryStringParameter("company", company);
        params.addQueryStringParameter("coupon_id", coupon_id);
        params.addQueryStringParameter("mobile", mobile);
        params.addQueryStringParameter("open_bank", open_bank);
        params.addQueryStringParameter("type", "" + type);
        // userId is not declared in this class; it is sent here and also ends the sign string.
        params.addQueryStringParameter("user_id", userId);
        params.addQueryStringParameter("sign", sign);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Logs the raw reply at error level before parsing.
                Log.e("wr添加发票:", "" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    String code = data.getString("code");
                    // Handles the reply as updateFaPiaoXinXi does: "0" closes the screen, any
                    // other code shows data.msg, and the dialog is dismissed after the try/catch
                    // either way.
                    if (code.equals("0")) {
                        finish();
                    } else {
                        Toast.makeText(AddInvoiceActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LoadingView.dismisDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The form keeps its input after a network error, so the user can tap save again.
                LoadingView.dismisDialog();
                Toast.makeText(AddInvoiceActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


}
