/*
 * Shows the user's saved invoice titles in a list and either returns the tapped one to the caller
 * or, when isBianJI is on, lets the user edit or delete entries. onResume fetches the list from
 * the server into inVoiceDataList, and the inner adapter draws each row straight from that field.
 * The tv_bianJi toggle flips isBianJI, which changes both what a row tap does and which icons each
 * row shows. Deleting sends a signed request and then removes the entry locally once the server
 * confirms.
 */
package com.renterix.dotop.ddkz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renterix.dotop.ddkz.BaseActivity;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.model.GreaseInvoiceList;
import com.renterix.dotop.ddkz.utils.GsonUtils;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;
import com.renterix.dotop.ddkz.utils.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 *  发票选择页面
 */

public class InvoiceSelectionActivity extends BaseActivity implements View.OnClickListener {
    Button btn_add;
    TextView tv_bianJi;
    ListView lv_invoiceList;
    LinearLayout ll_noInvoice;
    RelativeLayout rl_back;
    /**
     * Always set together with isBianJI in this class, so the two flags never differ.
     */
    Boolean isClickBianJI = false;
    InvoiceSelectionAdapter selectionAdapter;
    /**
     * Shared by the activity and the adapter; the adapter reads this field on every call, so
     * replacing the reference after a fetch is enough for the list to see new data.
     */
    List<GreaseInvoiceList.DataBean.InfoBean> inVoiceDataList;
    /**
     * Read by the row click listener and by getView; true means rows show delete and arrow icons
     * and a tap opens the update form instead of selecting.
     */
    Boolean isBianJI = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice__selection);
        // initView must run first, because initData and setLisenter both dereference the views it
        // looks up.
        initView();
        initData();
        setLisenter();
    }

    /**
     * 初始化UI元素
     */
    private void initView() {
        btn_add = (Button) findViewById(R.id.btn_add);
        tv_bianJi = (TextView) findViewById(R.id.tv_bianJi);
        lv_invoiceList = (ListView) findViewById(R.id.lv_invoiceList);
        ll_noInvoice = (LinearLayout) findViewById(R.id.ll_noInvoice);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
    }

    /**
     * 设置监听事件
     */
    private void setLisenter() {
        btn_add.setOnClickListener(this);
        tv_bianJi.setOnClickListener(this);
        rl_back.setOnClickListener(this);
        lv_invoiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In isBianJI mode the tap opens AddInvoiceActivity pre-filled with every field of
                // the row, and isUpdate true so it edits this entry rather than creating one.
                if (isBianJI) {
                    Intent intent = new Intent(InvoiceSelectionActivity.this, AddInvoiceActivity.class);
                    intent.putExtra("company", inVoiceDataList.get(position).getCompany());
                    intent.putExtra("id", inVoiceDataList.get(position).getId());
                    intent.putExtra("address", inVoiceDataList.get(position).getAddress());
                    intent.putExtra("code", inVoiceDataList.get(position).getCode());
                    intent.putExtra("open_bank", inVoiceDataList.get(position).getOpen_bank());
                    intent.putExtra("type", inVoiceDataList.get(position).getType());
                    intent.putExtra("mobile", inVoiceDataList.get(position).getMobile());
                    intent.putExtra("account", inVoiceDataList.get(position).getAccount());
                    intent.putExtra("isUpdate", true);
                    startActivity(intent);
                } else {
                    // Selection is exclusive: every flag is reset to 0 before the tapped row gets
                    // 1, so only one row shows the chosen image.
                    int size = inVoiceDataList.size();
                    for (int i = 0; i < size; i++) {
                        inVoiceDataList.get(i).setFlag(0);
                    }
                    inVoiceDataList.get(position).setFlag(1);
                    selectionAdapter.notifyDataSetChanged();
                    // The intent that launched this screen is reused as the result, so any extras
                    // the caller put on it come back together with invoice_id and Company.
                    Intent intent = getIntent();
                    intent.putExtra("invoice_id", inVoiceDataList.get(position).getId());
                    intent.putExtra("Company", inVoiceDataList.get(position).getCompany());
                    SharedPreferences sp = getSharedPreferences("jiZhuFaPiao", Context.MODE_PRIVATE);
                    // Stores the list index, not the invoice id, so the saved value only points at
                    // the same invoice while the server keeps returning entries in the same order.
                    sp.edit().putInt("faPiao", position).commit();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Starts with an empty list so getCount returns 0 and the ListView can be bound before the
        // first fetch finishes.
        inVoiceDataList = new ArrayList<GreaseInvoiceList.DataBean.InfoBean>();
        selectionAdapter = new InvoiceSelectionAdapter();
        lv_invoiceList.setAdapter(selectionAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Leaving this screen, for example to add or edit an invoice, resets the mode and reloads
        // the list, so returning always shows fresh server data in selection mode.
        isClickBianJI = false;
        isBianJI = false;
        tv_bianJi.setText("编辑");
        getFaPiaoXinXi();

    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                startActivity(new Intent(this, AddInvoiceActivity.class));
                break;
            case R.id.tv_bianJi:
                // Each tap on tv_bianJi flips the mode; the label shows "取消" while the mode is on
                // and "编辑" while it is off.
                if (isClickBianJI) {
                    isClickBianJI = false;
                    isBianJI = false;
                    tv_bianJi.setText("编辑");
                } else {
                    isClickBianJI = true;
                    isBianJI = true;
                    tv_bianJi.setText("取消");
                }
                // Rows must be redrawn because getView decides which icons are visible from
                // isBianJI.
                selectionAdapter.notifyDataSetChanged();
                break;
            case R.id.rl_back:
                finish();
                break;
        }
    }

    /**
     * 获取发票信息(列表)
     */
    public void getFaPiaoXinXi() {
        LoadingView.showLoading(this, "加载发票数据中,请稍等");
        // The sign is the MD5 of URL_KEY, the endpoint path and userId concatenated in that order;
        // userId is not declared in this class, so it comes from the BaseActivity hierarchy.
        String encrypt = MD5.md5(HttpBase.URL_KEY + HttpBase.Gasstationinvoice_Sel + userId);
        String requestUrl = HttpBase.BASE_URL + HttpBase.Gasstationinvoice_Sel;
        RequestParams params = new RequestParams(requestUrl);
        params.addQueryStringParameter("user_id", userId);
        params.addQueryStringParameter("sign", encrypt);
        //解析数据
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    GreaseInvoiceList invoiceList = GsonUtils.deserialize(result, GreaseInvoiceList.class);
                    // A data code of "0" means success; any other code shows the server's msg and
                    // leaves the current list untouched.
                    if (invoiceList.getData().getCode().equals("0")) {
                        if (invoiceList.getData().getInfo().size() == 0) {
                            // An empty result clears the local list and swaps the ListView for the
                            // ll_noInvoice placeholder.
                            inVoiceDataList.clear();
                            ll_noInvoice.setVisibility(View.VISIBLE);
                            lv_invoiceList.setVisibility(View.GONE);
                        } else {
                            lv_invoiceList.setVisibility(View.VISIBLE);
                            ll_noInvoice.setVisibility(View.GONE);
                            // Replaces the list object outright, so flags set on the previous list
                            // are discarded and each row starts from whatever flag the server
                            // sent.
                            inVoiceDataList = invoiceList.getData().getInfo();
                        }
                    } else {
                        Toast.makeText(InvoiceSelectionActivity.this, "" + invoiceList.getData().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A parse failure, or a null data or info, ends up here because every call in
                    // the try block sits inside the catch.
                    Toast.makeText(InvoiceSelectionActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                }
                // Runs after success, server error and parse failure alike, so the adapter is
                // always refreshed and the loading dialog is always dismissed.
                selectionAdapter.notifyDataSetChanged();
                LoadingView.dismisDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LoadingView.dismisDialog();
                Toast.makeText(InvoiceSelectionActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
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
     * 删除发票信息
     */
    public void deleteFaPiaoXinXi(final int position) {
        LoadingView.showLoading(this, "删除发票中,请稍等");
        // position is the row index captured when that row was bound, so it must still match
        // inVoiceDataList when this call runs.
        String invoice_id = inVoiceDataList.get(position).getId();
        // This sign uses a different order from the list request: URL_KEY, then invoice_id, then
        // the endpoint path.
        String encrypt = MD5.md5(HttpBase.URL_KEY + invoice_id + HttpBase.DeleteInvoice);
        String requestUrl = HttpBase.BASE_URL + HttpBase.DeleteInvoice;
        RequestParams params = new RequestParams(requestUrl);
        params.addQueryStringParameter("invoice_id", invoice_id);
        params.addQueryStringParameter("sign", encrypt);
        //解析数据
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    JSONObject data = jObject.getJSONObject("data");
                    if (data.get("code").equals("0")) {
                        // The local entry is removed only after the server returns code "0"; on
                        // any other code or exception the list stays as it was.
                        inVoiceDataList.remove(position);
                        // Mirrors the fetch logic: once the last entry is removed, the placeholder
                        // replaces the list.
                        if (inVoiceDataList.size() == 0) {
                            ll_noInvoice.setVisibility(View.VISIBLE);
                            lv_invoiceList.setVisibility(View.GONE);
                        } else {
                            lv_invoiceList.setVisibility(View.VISIBLE);
                            ll_noInvoice.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(InvoiceSelectionActivity.this, "" + data.get("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(InvoiceSelectionActivity.this, "删除发票失败", Toast.LENGTH_SHORT).show();
                }
                selectionAdapter.notifyDataSetChanged();
                LoadingView.dismisDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LoadingView.dismisDialog();
                Toast.makeText(InvoiceSelectionActivity.this, "删除发票失败", Toast.LENGTH_SHORT).show();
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
     * 发票列表适配器
     */
    class InvoiceSelectionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return inVoiceDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return inVoiceDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the index, because entries carry only a string id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vHolder = null;
            // Recycled rows reuse the ViewHolder stored in the tag, which saves a findViewById
            // pass for each bind.
            if (convertView == null) {
                vHolder = new ViewHolder();
                convertView = LayoutInflater.from(InvoiceSelectionActivity.this).inflate(R.layout.items_invoice, null);
                vHolder.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
                vHolder.tv_invoiceName = (TextView) convertView.findViewById(R.id.tv_invoiceName);
                vHolder.tv_invoiceNum = (TextView) convertView.findViewById(R.id.tv_invoiceNum);
                vHolder.tv_invoiceType = (TextView) convertView.findViewById(R.id.tv_invoiceType);
                vHolder.iv_rightGou = (ImageView) convertView.findViewById(R.id.iv_rightGou);
                vHolder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }
            GreaseInvoiceList.DataBean.InfoBean infoBean = inVoiceDataList.get(position);
            // Visibility is set in both branches because a recycled row may still carry the icons
            // of the other mode.
            if (isBianJI) {
                vHolder.iv_choose.setVisibility(View.GONE);
                vHolder.iv_delete.setVisibility(View.VISIBLE);
                vHolder.iv_rightGou.setVisibility(View.VISIBLE);
            } else {
                vHolder.iv_choose.setVisibility(View.VISIBLE);
                vHolder.iv_delete.setVisibility(View.GONE);
                vHolder.iv_rightGou.setVisibility(View.GONE);
            }
            Bitmap bitmap;
            // Flag 0 draws the unselected image, and any other value draws the selected one; for
            // example, the row set to 1 by the click listener shows the choose image.
            if (infoBean.getFlag() == 0) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.no_choice);
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.choose);
            }
            vHolder.iv_choose.setImageBitmap(bitmap);
            vHolder.tv_invoiceName.setText(infoBean.getCompany());
            vHolder.tv_invoiceNum.setText("税号: " + infoBean.getCode());
            String type;
            // Type "0" and "1" map to their own labels, and any other value, including an unknown
            // code, is labelled as the third kind.
            if (infoBean.getType().equals("0")) {
                type = "类型: 普通发票";
            } else if (infoBean.getType().equals("1")) {
                type = "类型: 增值税普通发票";
            } else {
                type = "类型: 增值税专用发票";
            }
            vHolder.tv_invoiceType.setText(type);
            // A new listener is attached on every bind, so it always captures the position this
            // view currently shows rather than the one it had when it was first inflated.
            vHolder.iv_delete.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    new AlertDialog.Builder(InvoiceSelectionActivity.this).setTitle("删除").setMessage("确认删除吗?")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only starts the network request; the row leaves the list later, in
                            // the request's success callback.
                            deleteFaPiaoXinXi(position);
                            Toast.makeText(InvoiceSelectionActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            });
            return convertView;
        }

        /**
         * 优化ListView
         */
        class ViewHolder {
            ImageView iv_choose;
            ImageView iv_delete;
            ImageView iv_rightGou;
            TextView tv_invoiceName;
            TextView tv_invoiceNum;
            TextView tv_invoiceType;
        }
    }
}
