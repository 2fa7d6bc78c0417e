/*
 * Shows the user's uploaded car-sticker photos as a list of up to three monthly rows and lets the
 * user capture and submit a new one together with a plate number. Startup is a chain: onCreate
 * binds views, then GetTime fetches the server date into nowSystemTime, and only on success calls
 * getCarPhotoData, which replaces carPhotoDataList and appends a placeholder row. CarPhotoAdapter
 * draws each row from its status and nowStatus strings and starts the camera screen. The captured
 * bitmap comes back through onActivityResult into bt_carPhoto. The submit button sends it through
 * addCarPhoto or callBackCarPhoto, and both reload the list on success.
 */
package com.renterix.dotop.ddkz.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renterix.dotop.ddkz.BaseActivity;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.model.MyCarPhotoModel;
import com.renterix.dotop.ddkz.utils.Common;
import com.renterix.dotop.ddkz.utils.GsonUtils;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.ImageUtil;
import com.renterix.dotop.ddkz.utils.MD5;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;
import com.renterix.dotop.ddkz.utils.OkHttpUtils;
import com.renterix.dotop.ddkz.utils.ToastUtil;
import com.renterix.dotop.ddkz.widget.AllCapTransformationMethod;
import com.renterix.dotop.ddkz.utils.LoadingView;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class MyCarPhotoActivity extends BaseActivity {
    RecyclerView rv_carPhotoMeg;
    CarPhotoAdapter carPhotoAdapter;
    /**
     * Rows shown by CarPhotoAdapter, which reads this field directly; getCarPhotoData swaps in the
     * server's list, so any reference held elsewhere goes stale after a reload.
     */
    List<MyCarPhotoModel.DataBeanX.InfoBean.DataBean> carPhotoDataList;
    TextView tv_chePaiName;
    EditText ed_chePaiHao;
    LinearLayout ll_chePai;
    PopupWindow popup_chePai;
    /**
     * Plate prefixes copied from Common.carCardData in initData; Popup_ChePaiAdapter shows them
     * and indexes into them by position.
     */
    private ArrayList<String> chePaiData;
    ImageUtil imageUtil;
    String photoName;
    TextView tv_submit;
    /**
     * Server date as "yyyy.MM.dd", set by GetTime; it is the same pattern isDate2Bigger parses,
     * and it is passed to the camera screen.
     */
    String nowSystemTime;
    /**
     * Compared with the resultCode in onActivityResult and also used as the request code in
     * startCreame.
     */
    int REQ_PHOTO = 1001;
    /**
     * Holds the latest decoded capture until onDestroy recycles it; both upload methods encode it.
     */
    Bitmap bt_carPhoto = null;//最后一张车贴照片
    int postCount = 0;//提交次数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_car_photo);
        // initView must run first: initData sets the adapter on rv_carPhotoMeg, and setListener
        // uses tv_submit, both found in initView.
        initView();
        initData();
        setListener();
        // Runs last because its callback calls getCarPhotoData, which needs the adapter and views
        // to exist.
        GetTime();
    }

    private void setListener() {
        ll_chePai = (LinearLayout) findViewById(R.id.ll_chePai);
        ll_chePai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 选择车牌省份
                 */
                initChePaiPopWindow();
            }
        });

        // Checks run in order (no rows, last row under review, no photo, bad plate), and the first
        // failing check shows a toast and stops; the later ones read the last row, which an empty
        // list (its loading failed) does not have.
        tv_submit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (carPhotoDataList.isEmpty()) {
                    Toast.makeText(MyCarPhotoActivity.this, "请上传车贴", Toast.LENGTH_LONG).show();
                    return;
                }
                /**
                 * 在审核中不能触发
                 */
                if (carPhotoDataList.get(carPhotoDataList.size() - 1).getStatus().equals("0")) {
                    Toast.makeText(MyCarPhotoActivity.this, "正在审核中..", Toast.LENGTH_LONG).show();
                    return;
                }

                if (bt_carPhoto == null) {
                    Toast.makeText(MyCarPhotoActivity.this, "请上传车贴", Toast.LENGTH_LONG).show();
                    return;
                }
                //拿到车牌号码
                String car_card = (tv_chePaiName.getText().toString() + ed_chePaiHao.getText().toString()).toUpperCase().trim();
                if (!isCarNo(car_card)) {
                    Toast.makeText(MyCarPhotoActivity.this, "请输入正确车牌号码", Toast.LENGTH_LONG).show();
                    return;
                }
                /**
                 * 上传车贴照片
                 */
                if (carPhotoDataList.get(carPhotoDataList.size() - 1).getNowStatus().equals("5") ) {
                     String id=carPhotoDataList.get(carPhotoDataList.size() - 1).getId();
                    callBackCarPhoto(id);
                } else {
                    addCarPhoto();
                }
            }
        });
    }

    private void initData() {
        imageUtil = new ImageUtil();
        carPhotoDataList = new ArrayList<>();
        carPhotoAdapter = new CarPhotoAdapter();
        // Adapter starts with an empty list, so getItemCount returns 0 until getCarPhotoData fills
        // it.
        rv_carPhotoMeg.setAdapter(carPhotoAdapter);

        chePaiData = new ArrayList<>();
        for (int i = 0, cou = Common.carCardData.length; i < cou; i++) {
            chePaiData.add(Common.carCardData[i]);
        }
    }

    private void initView() {
        TextView user_top_txt = findViewById(R.id.user_top_txt);
        user_top_txt.setText("车贴奖励");
        RelativeLayout rla_back = findViewById(R.id.rla_back);
        rla_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //车贴照片列表
        rv_carPhotoMeg = (RecyclerView) findViewById(R.id.rv_carPhotoMeg);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rv_carPhotoMeg.setLayoutManager(linearLayoutManager);

        tv_chePaiName = (TextView) findViewById(R.id.tv_chePaiName);
        ed_chePaiHao = (EditText) findViewById(R.id.ed_chePaiHao);
        // Shows the input in capitals; callers still call toUpperCase on the text before checking
        // or sending it.
        ed_chePaiHao.setTransformationMethod(new AllCapTransformationMethod(true));
        tv_submit = (TextView) findViewById(R.id.tv_submit);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a resultCode equal to REQ_PHOTO is handled; the camera screen returns the file path
        // in "PicturePath" and the retake flag in "isCarPhotoError".
        if (resultCode == REQ_PHOTO) {

            // A null intent, a null path or an empty list all throw inside this block and end in
            // the generic toast from the Exception catch.
            try {

                String mFilePath = data.getStringExtra("PicturePath");
                boolean isCarPhotoError = data.getBooleanExtra("isCarPhotoError", false);
                if (mFilePath.length() <= 0) {
                    Toast.makeText(MyCarPhotoActivity.this, "请重新拍摄", Toast.LENGTH_LONG).show();
                    return;
                }

                File carphoto = new File(mFilePath);
                // The capture always goes to the last row, which is the placeholder or the retake
                // target added by getCarPhotoData.
                int adapterIndex = carPhotoDataList.size() - 1;//adapter最后一张
                if (carphoto.exists()) {
                        BitmapFactory.Options op = new BitmapFactory.Options();
                        // RGB_565 uses 2 bytes per pixel instead of 4, halving memory; the temp
                        // buffer is 100*1024 = 102,400 bytes.
                        op.inPreferredConfig = Bitmap.Config.RGB_565;
                        op.inPurgeable = true;
                        op.inInputShareable = true;
                        op.inTempStorage = new byte[100 * 1024];
                        bt_carPhoto = BitmapFactory.decodeFile(mFilePath, op);
                    carPhotoDataList.get(adapterIndex).setBitmap(bt_carPhoto);
                    // "4" makes the adapter show the local bitmap; "5" overrides it for a retake,
                    // which also routes the submit to callBackCarPhoto.
                    carPhotoDataList.get(adapterIndex).setNowStatus("4");
                    if (isCarPhotoError) {
                        carPhotoDataList.get(adapterIndex).setNowStatus("5");
                    }
                    carPhotoAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(MyCarPhotoActivity.this, "请重新拍摄", Toast.LENGTH_LONG).show();
                    return;
                }

            } catch (OutOfMemoryError e) {
                Toast.makeText(MyCarPhotoActivity.this, "可用内存不足，请重启app重试1", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(MyCarPhotoActivity.this, "后端出错，请联系客服", Toast.LENGTH_LONG).show();
            }
        }

    }


    /**
     * 选择车牌号的PopWindow
     */
    private void initChePaiPopWindow() {

        final LayoutInflater inflater = getLayoutInflater();
        LayoutInflater inflater2 = getLayoutInflater();
        // phoneView is inflated only to serve as the parent argument to showAtLocation; its
        // content is never shown.
        View phoneView = inflater.inflate(R.layout.activity_grease_order_ok, null);
        View phoneMessage = inflater2.inflate(R.layout.popup_chapai, null);
        RecyclerView rv_chepai = (RecyclerView) phoneMessage.findViewById(R.id.rv_chepai);
        // Eight prefix cells per grid row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 8, RecyclerView.VERTICAL, false);
        rv_chepai.setLayoutManager(gridLayoutManager);
        Popup_ChePaiAdapter popup_chePaiAdapter = new Popup_ChePaiAdapter();
        rv_chepai.setAdapter(popup_chePaiAdapter);

        popup_chePai = new PopupWindow(phoneMessage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup_chePai.setFocusable(true);
        popup_chePai.setOutsideTouchable(false);
        // A background drawable is set together with focusable so the window can be dismissed by
        // the back key.
        popup_chePai.setBackgroundDrawable(new BitmapDrawable());
        popup_chePai.showAtLocation(phoneView, Gravity.BOTTOM, 0, 0);
        // Dims the activity to half alpha while the picker is open; the dismiss listener below
        // sets it back to 1.
        setBackgroundAlpha(MyCarPhotoActivity.this, 0.5f);
        popup_chePai.setOnDismissListener(new popupwindowdismisslistener());
    }

    /**
     * 获取已上传的车贴照片
     */
    private void getCarPhotoData() {
        LoadingView.showLoading(MyCarPhotoActivity.this, "加载车贴数据中..请勿关闭");
        // The MD5 input is key, endpoint and user id concatenated in this order; changing the
        // order changes the hash.
        final String sign = MD5.md5(HttpBase.URL_KEY + HttpBase.GetCarPhoto + userId);
        OkHttpUtils.doGet(HttpBase.BASE_URL + HttpBase.GetCarPhoto + "&user_id=" + userId + "&sign=" + sign, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String res = response.body().string();
                runOnUiThread(() -> {
                    //请求成功
                    try {
                        MyCarPhotoModel myCarPhotoModel = GsonUtils.deserialize(res, MyCarPhotoModel.class);
                        if (myCarPhotoModel.getData().getCode().equals("0")) {
                            // The server list replaces the field; the following steps append
                            // placeholder rows to it before the adapter is refreshed.
                            carPhotoDataList = myCarPhotoModel.getData().getInfo().getData();
                            // An empty history gets one row with nowStatus "1", which the adapter
                            // shows as the capture button for month one.
                            if (carPhotoDataList.size() <= 0) {
                                //初始数据，默认一张
                                MyCarPhotoModel.DataBeanX.InfoBean.DataBean carPhotoData = new MyCarPhotoModel.DataBeanX.InfoBean.DataBean();
                                carPhotoData.setCreate_time("");
                                carPhotoData.setImg_url("");
                                carPhotoData.setId("");
                                carPhotoData.setStatus("");
                                carPhotoData.setNowStatus("1");
                                carPhotoDataList.add(carPhotoData);
                            } else {

                               // With existing photos the stored plate fills the inputs and locks
                               // them, so later uploads keep the same plate; an invalid plate
                               // leaves the inputs editable.
                               String car_card= myCarPhotoModel.getData().getInfo().getCarsticker().getCar_card();
                                if(!isCarNo(car_card)){
                                    Toast.makeText(MyCarPhotoActivity.this, "车牌号不正确", Toast.LENGTH_LONG).show();
                                }else{
                                   // The first character is the province prefix shown in the text
                                   // view; the rest goes into the edit field.
                                   tv_chePaiName.setText(car_card.substring(0,1));
                                    ed_chePaiHao.setText(car_card.substring(1,car_card.length()));
                                    ll_chePai.setEnabled(false);
                                    ed_chePaiHao.setEnabled(false);
                                }

                                // A new row is added only after the last photo has status "1" and
                                // fewer than three rows exist; with two approved rows a third is
                                // added, with three nothing is.
                                if (carPhotoDataList.get(carPhotoDataList.size() - 1).getStatus().equals("1") && carPhotoDataList.size() < 3) {
                                    //上传成功了再添加一张，直到3张停止
                                    MyCarPhotoModel.DataBeanX.InfoBean.DataBean carPhotoData = new MyCarPhotoModel.DataBeanX.InfoBean.DataBean();
                                    String preCarPhotoDayData = carPhotoDataList.get(carPhotoDataList.size() - 1).getCreate_time();
                                    // getDateStr reads create_time as "yyyy-MM-dd" and returns it
                                    // 30 days later as "yyyy.MM.dd"; a parse failure throws here
                                    // and is caught below as "数据异常".
                                    carPhotoData.setCreate_time(getDateStr(preCarPhotoDayData, 30));//返回上次时间的后30天
                                    carPhotoData.setImg_url("");
                                    carPhotoData.setId("");
                                    carPhotoData.setStatus("");
                                    carPhotoData.setNowStatus("2");
                                    carPhotoDataList.add(carPhotoData);
                                }
                            }

                        } else {
                            Toast.makeText(MyCarPhotoActivity.this, myCarPhotoModel.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(MyCarPhotoActivity.this, "数据异常", Toast.LENGTH_LONG).show();
                    }
                    // Runs on both success and failure, so the list, scroll position and loading
                    // dialog are always updated.
                    carPhotoAdapter.notifyDataSetChanged();
                    rv_carPhotoMeg.smoothScrollToPosition(carPhotoAdapter.getItemCount() - 1);//滚动到底部位置
                    LoadingView.dismisDialog();
                });

            }

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(MyCarPhotoActivity.this::networkFailed);
            }
        });
    }

    /**
     * 上传车贴照片和车牌，直接提交服务器
     */
    private void addCarPhoto() {


        postCount++;
        //调用接口上传本人车照+车牌
        String car_card = (tv_chePaiName.getText().toString() + ed_chePaiHao.getText().toString()).toUpperCase().trim();
        LoadingView.showLoading(MyCarPhotoActivity.this, "正在上传");
        // The bitmap is encoded with Common.convertBitmapToString and prefixed with
        // HttpBase.base64.
        String base64 = HttpBase.base64 + Common.convertBitmapToString(bt_carPhoto);
        // The hash covers key, plate, image string, endpoint and user id in this order; the query
        // carries the others, the image goes in the POST body (too large for a URL).
        final String sign = MD5.md5(HttpBase.URL_KEY + car_card + base64 + HttpBase.UpdateCarSticker + userId);
        OkHttpUtils.doPost(HttpBase.BASE_URL + HttpBase.UpdateCarSticker + "&user_id=" + userId + "&car_card=" + car_card + "&sign=" + sign, Collections.singletonMap("carpic", base64), new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String res = response.body().string();
                runOnUiThread(() -> {
                    //请求成功
                    LoadingView.dismisDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        if (jsonObject.getJSONObject("data").getString("code").equals("0")) {
                            // On success the full list is fetched again, which also adds the next
                            // month's placeholder once the server marks the photo approved.
                            getCarPhotoData();
                        } else {
                            Toast.makeText(MyCarPhotoActivity.this, jsonObject.getJSONObject("data").getString("msg"), Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        Toast.makeText(MyCarPhotoActivity.this, "服务器异常", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(MyCarPhotoActivity.this::networkFailed);
            }

        });


    }

    /**
     * 重新上传审核未通过的车贴照片，直接提交服务器
     */
    private void callBackCarPhoto(String ci_id) {
        LoadingView.showLoading(MyCarPhotoActivity.this, "正在重新上传...");
        String base64 = HttpBase.base64 + Common.convertBitmapToString(bt_carPhoto);
        // The hash covers key, image string, row id and endpoint; the image string is also sent as
        // the carpic field of the POST body.
        final String sign = MD5.md5(HttpBase.URL_KEY + base64 + ci_id+HttpBase.ModifyCarStickerImg);
        OkHttpUtils.doPost(HttpBase.BASE_URL + HttpBase.ModifyCarStickerImg +"&ci_id="+ci_id+ "&sign=" + sign, Collections.singletonMap("carpic", base64), new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String res = response.body().string();
                runOnUiThread(() -> {
                    //请求成功
                    LoadingView.dismisDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        if (jsonObject.getJSONObject("data").getString("code").equals("0")) {
                            // Reloading replaces the local row marked "5", so the retaken photo is
                            // then shown from the server's data.
                            getCarPhotoData();
                        } else {
                            Toast.makeText(MyCarPhotoActivity.this, jsonObject.getJSONObject("data").getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(MyCarPhotoActivity.this, "服务器异常", Toast.LENGTH_LONG).show();
                    }

                });

            }

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(MyCarPhotoActivity.this::networkFailed);
            }

        });

    }


    /**
     * 拍照拍照
     *
     * @param isCarPhotoError 是否是重拍
     */
    private void startCreame(boolean isCarPhotoError) {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);


        // constantRequest keeps asking after a denial until the user grants or permanently
        // refuses.
        XXPermissions.with(this)
                .constantRequest() //可设置被拒绝后继续申请，直到用户授权或者永久拒绝
                .permission(permissions)
                .request(new OnPermission() {

                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        // The plate is checked again here, so the camera opens only with a valid
                        // plate that is also passed to the camera screen.
                        if (all) {
                            String car_card = (tv_chePaiName.getText().toString() + ed_chePaiHao.getText().toString()).toUpperCase().trim();
                            if (!isCarNo(car_card)) {
                                Toast.makeText(MyCarPhotoActivity.this, "请输入正确车牌号码", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Current time in milliseconds as text, passed as the photo name.
                            photoName = System.currentTimeMillis() + "";
                            // The result returns through onActivityResult; isCarPhotoError is
                            // handed back unchanged to mark a retake.
                            startActivityForResult(new Intent(MyCarPhotoActivity.this, CreameCarPhotoActivity.class).putExtra("nowSystemTime", nowSystemTime)
                                            .putExtra("isCarPhotoError", isCarPhotoError)
                                            .putExtra("car_card", car_card)
                                            .putExtra("photoName", photoName)
                                    , REQ_PHOTO);
                        } else {
                            ToastUtil.showShort(MyCarPhotoActivity.this, "部分权限未授予,请给予授权");
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        if (quick) {
                            ToastUtil.showShort(MyCarPhotoActivity.this, "被永久拒绝授权，请手动授予权限");
                            //如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.gotoPermissionSettings(MyCarPhotoActivity.this);
                        } else {
                            ToastUtil.showShort(MyCarPhotoActivity.this, "获取权限失败");
                            System.out.println("测试失败了");
                        }
                    }
                });
    }

    /**
     * 校验车牌号格式，并保存最近一次校验的车牌号
     */
    public boolean isCarNo(String carNo) {
        // Empty or null text is rejected before anything is stored.
        if (TextUtils.isEmpty(carNo)) {
            return false;
        }
        // Every non-empty value tested is saved, valid or not, and commit writes synchronously on
        // the calling thread.
        getSharedPreferences("saveCarNo", MODE_PRIVATE).edit().putString("carNo", carNo).commit();
        // The whole string must be one character in the CJK range, one uppercase letter, then five
        // uppercase letters, digits or underscores, seven characters in total.
        return carNo.matches("[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}");
    }


    /**
     * Binds one row per carPhotoDataList entry, choosing the views by nowStatus first and then
     * status.
     */
    class CarPhotoAdapter extends RecyclerView.Adapter<CarPhotoAdapter.ViewHolder> {

        @Override
        public CarPhotoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_car_photo, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CarPhotoAdapter.ViewHolder holder, int position) {
            MyCarPhotoModel.DataBeanX.InfoBean.DataBean myCarPhotoData = carPhotoDataList.get(position);
            // Label is the 1-based month, so position 0 reads as month 1.
            holder.tv_carPhotoTime.setText("第" + (position + 1) + "个月");
            // Every optional view is hidden first because holders are recycled; each branch below
            // shows only what it needs.
            holder.iv_shenHeZhong.setVisibility(View.GONE);
            holder.iv_shenHeZhongShiBai.setVisibility(View.GONE);
            holder.iv_shenHeZhongCG.setVisibility(View.GONE);
            holder.tv_cxsc.setVisibility(View.GONE);
            holder.iv_carPhoto.setVisibility(View.GONE);
            holder.tv_carPhotoHouseTime.setVisibility(View.GONE);
            holder.ll_Photo.setVisibility(View.GONE);
            // nowStatus "1" only exists on the placeholder for an empty history, so only that row
            // shows the capture button.
            if (myCarPhotoData.getNowStatus().equals("1")) {
                //默认第一张
                holder.ll_Photo.setVisibility(View.VISIBLE);
                holder.ll_Photo.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        startCreame(false);
                    }
                });
            } else {
                holder.iv_carPhoto.setVisibility(View.VISIBLE);
                //加载已上传的照片
                if (carPhotoDataList.get(position).getImg_url() != "") {
                    Glide.with(MyCarPhotoActivity.this).load(carPhotoDataList.get(position).getImg_url()).into(holder.iv_carPhoto);
                }

                // Server rows carry status "0", "1" or "2"; placeholders have an empty status, so
                // they fall through to the nowStatus "2" and "4" checks.
                if (myCarPhotoData.getStatus().equals("0")) {
                    //正在审核
                    holder.iv_shenHeZhong.setVisibility(View.VISIBLE);
                } else if (myCarPhotoData.getStatus().equals("1")) {
                    //审核成功
                    holder.iv_shenHeZhongCG.setVisibility(View.VISIBLE);
                } else if (myCarPhotoData.getStatus().equals("2")) {

                    //审核不通过
                    holder.iv_shenHeZhongShiBai.setVisibility(View.VISIBLE);
                    holder.tv_cxsc.setVisibility(View.VISIBLE);
                    holder.tv_cxsc.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            //先动态申请相机权限，再进入拍照
                            if (ContextCompat.checkSelfPermission(MyCarPhotoActivity.this, android.Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED) {
                                // Asks for camera permission directly when it is missing, then
                                // startCreame asks again through XXPermissions before opening the
                                // camera.
                                ActivityCompat.requestPermissions(MyCarPhotoActivity.this,
                                        new String[]{android.Manifest.permission.CAMERA}, 100);
                            }
                            startCreame(true);

                        }
                    });
                    // After a retake this row shows the local bitmap and hides the failure markers
                    // until the reload.
                    if (myCarPhotoData.getNowStatus().equals("5")) {
                        holder.iv_shenHeZhongShiBai.setVisibility(View.GONE);
                        holder.tv_cxsc.setVisibility(View.GONE);
                        holder.iv_carPhoto.setImageBitmap(myCarPhotoData.getBitmap());
                        holder.iv_carPhoto.setVisibility(View.VISIBLE);
                    }
                } else if (myCarPhotoData.getNowStatus().equals("2")) {
                    //默认第二张需要返回时间
                    String time = "请于" + carPhotoDataList.get(position).getCreate_time() + "后再次上传";
                    // Shows the placeholder's date, which getCarPhotoData set 30 days after the
                    // previous row.
                    holder.tv_carPhotoHouseTime.setText(time);
                    holder.ll_Photo.setVisibility(View.VISIBLE);
                    holder.tv_carPhotoHouseTime.setVisibility(View.VISIBLE);
                    // isDate2Bigger returns true while the server date is on or before the
                    // placeholder date, so on that exact day it still says it is too early.
                    holder.ll_carPhoto.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            /**
                             * 判断当前时间是否小于上次月+30天
                             */
                            if (isDate2Bigger(nowSystemTime, carPhotoDataList.get(position).getCreate_time())) {
                                Toast.makeText(MyCarPhotoActivity.this, "未到上传时间", Toast.LENGTH_LONG).show();
                                return;
                            } else {
                                startCreame(false);
                            }
                        }
                    });
                } else if (myCarPhotoData.getNowStatus().equals("4")) {
                    // Shows the freshly captured bitmap for a new row.
                    holder.iv_carPhoto.setImageBitmap(myCarPhotoData.getBitmap());
                    holder.iv_carPhoto.setVisibility(View.VISIBLE);
                }

            }

        }

        @Override
        public int getItemCount() {
            // Both branches return the list size.
            return carPhotoDataList.size() == 0 ? 0 : carPhotoDataList.size();
        }

        /**
         * Caches the row views; ll_carPhoto takes the click for a waiting placeholder, ll_Photo
         * for the first capture.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_carPhotoTime, tv_carPhotoHouseTime;

            public RelativeLayout ll_carPhoto;
            public LinearLayout ll_Photo;
            public ImageView iv_carPhoto, iv_shenHeZhong, iv_shenHeZhongShiBai, iv_shenHeZhongCG;
            public TextView tv_cxsc;

            public ViewHolder(View itemView) {
                super(itemView);

                tv_carPhotoTime = (TextView) itemView.findViewById(R.id.tv_carPhotoTime);
                tv_carPhotoHouseTime = (TextView) itemView.findViewById(R.id.tv_carPhotoHouseTime);
                ll_carPhoto = (RelativeLayout) itemView.findViewById(R.id.ll_carPhoto);
                ll_Photo = (LinearLayout) itemView.findViewById(R.id.ll_Photo);
                iv_carPhoto = (ImageView) itemView.findViewById(R.id.iv_carPhoto);
                iv_shenHeZhong = (ImageView) itemView.findViewById(R.id.iv_shenHeZhong);
                iv_shenHeZhongShiBai = (ImageView) itemView.findViewById(R.id.iv_shenHeZhongShiBai);
                tv_cxsc = (TextView) itemView.findViewById(R.id.tv_cxsc);
                iv_shenHeZhongCG = (ImageView) itemView.findViewById(R.id.iv_shenHeZhongCG);


            }


        }


    }


    /**
     * 车牌号选择
     */
    class Popup_ChePaiAdapter extends RecyclerView.Adapter<Popup_ChePaiAdapter.ViewHolder> {

        @Override
        public Popup_ChePaiAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_chepai, parent, false);
            Popup_ChePaiAdapter.ViewHolder viewHolder = new Popup_ChePaiAdapter.ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(Popup_ChePaiAdapter.ViewHolder holder, int position) {
            String chePaiName = chePaiData.get(position);
            holder.tv_chepaiName.setText(chePaiName);
            holder.tv_chepaiName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the bound position again at click time, sets the prefix and dismisses,
                    // which restores the background alpha.
                    tv_chePaiName.setText(chePaiData.get(position));
                    popup_chePai.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The list is created in initData, so the null branch applies only before that.
            return chePaiData == null ? 0 : chePaiData.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_chepaiName;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_chepaiName = (TextView) itemView.findViewById(R.id.tv_chepaiName);


            }


        }


    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    @Override
    public void setBackgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp;
        lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        // Full opacity clears the dim flag; any other value sets it together with the alpha.
        if (bgAlpha == 1) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 弹窗关闭时恢复背景透明度
     */
    class popupwindowdismisslistener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            // Undoes the 0.5 alpha set when the picker opened.
            setBackgroundAlpha(MyCarPhotoActivity.this, 1f);
        }
    }

    /**
     * 获取当前系统时间
     */
    public void GetTime() {
        // The signature covers only the key and endpoint because the request has no other
        // parameters.
        final String sign = MD5.md5(HttpBase.URL_KEY + HttpBase.GetTime);
        OkHttpUtils.doGet(HttpBase.BASE_URL + HttpBase.GetTime + "&sign=" + sign, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                runOnUiThread(() -> {
                    //请求成功
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        // The server's time is read from data.info.time as a seconds timestamp.
                        JSONObject data = (JSONObject) jsonObject.get("data");
                        if (data.getString("code").equals("0")) {
                            JSONObject info = (JSONObject) data.get("info");
                            nowSystemTime = info.getString("time");
                            // Converted to "yyyy.MM.dd" so it can be compared with isDate2Bigger
                            // and the placeholder dates.
                            nowSystemTime = getStrTime(nowSystemTime);
                            // The photo list is loaded only after the date is known; if this call
                            // fails, the list stays empty.
                            getCarPhotoData();
                        } else {
                            Toast.makeText(MyCarPhotoActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        Toast.makeText(MyCarPhotoActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                        return;
                    }


                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> Toast.makeText(MyCarPhotoActivity.this, "网络错误", Toast.LENGTH_SHORT).show());
            }
        });
    }

    /**
     * 将时间戳转换为时间
     */
    public static String getStrTime(String cc_time) {
        String timestamp = cc_time;
        // Seconds are multiplied by 1000 for Date, so 86400 becomes 86,400,000 ms; it is formatted
        // in the device's time zone.
        Date date = new Date(Long.parseLong(String.valueOf(timestamp)) * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        cc_time = sdf.format(date);
        return cc_time;
    }

    //获取上次添加时间的day天后
    public String getDateStr(String lastCarPhotoStrTime, long day) {
        // Input uses dashes while the output below uses dots, matching the server's create_time
        // and the app's display format.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = simpleDateFormat.parse(lastCarPhotoStrTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 24*60*60*1000 is 86,400,000 as an int, then multiplied by the long day, so 30 days adds
        // 2,592,000,000 ms without overflow; a parse failure is only printed and leaves date null,
        // so this line throws.
        long lastCarPhotoLongTime = date.getTime() + (24 * 60 * 60 * 1000) * day;
        //转为「yyyy.MM.dd」
        date = new Date(lastCarPhotoLongTime);
        // Dot format matches nowSystemTime so isDate2Bigger can parse both.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        return sdf.format(date);
    }

    /**
     * 比较dateStr1是否不晚于dateStr2
     *
     * @param dateStr1
     * @param dateStr2
     * @return
     */
    public static boolean isDate2Bigger(String dateStr1, String dateStr2) {
        boolean isBigger = false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        Date dt1 = null;
        Date dt2 = null;
        try {
            // Both strings must be "yyyy.MM.dd"; if parsing fails a date stays null and the
            // comparison below throws.
            dt1 = format.parse(dateStr1);
            dt2 = format.parse(dateStr2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Both branches give the same value: true when the first date is on or before the second,
        // including equal dates.
        if (dt1.getTime() <= dt2.getTime()) {
            isBigger = dt1.getTime() <= dt2.getTime();
        } else {
            isBigger = dt1.getTime() <= dt2.getTime();
        }
        return isBigger;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Frees the bitmap's memory when the screen closes; the null check covers the case
            // where no photo was taken.
            if (bt_carPhoto!=null&&!bt_carPhoto.isRecycled()) {
                    bt_carPhoto.recycle();
                    bt_carPhoto = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A request failed on the network: closes the spinner and says so. */
    private void networkFailed() {
        LoadingView.dismisDialog();
        Toast.makeText(this, "网络错误", Toast.LENGTH_LONG).show();
    }
}
