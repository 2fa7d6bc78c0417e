/*
 * Shows one gas station passed in by the launching intent, loads that station's oil grades and
 * prices through the presenter, and lets the user switch grade, open navigation or move on to
 * ordering. onCreate binds views, then initData reads the intent extras and sends the first price
 * request, then setListener wires the clicks. The presenter answers through getOilDetailById,
 * which rebuilds oilNumList with inserted gasoline and diesel headings and flags the grade whose
 * name matches tv_greaseNumName. That list feeds the grade-picker popup, whose clicks rewrite the
 * price views and begin_price/begin_liters, which the detail popup later prints. A Handler reposts
 * a runnable every two seconds to scroll the real-time order list one row further until onDestroy
 * removes it.
 */
package com.renterix.dotop.ddkz.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renterix.dotop.ddkz.BaseActivity;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.model.GasStationCouponModel;
import com.renterix.dotop.ddkz.model.GasstationOilDetailModel;
import com.renterix.dotop.ddkz.model.GreaseListModel;
import com.renterix.dotop.ddkz.model.RealTimeOrderModel;
import com.renterix.dotop.ddkz.mvp.gas_station_detail.presenter.GasStationDetailPresenter;
import com.renterix.dotop.ddkz.mvp.gas_station_detail.view.GasStationDetailView;
import com.renterix.dotop.ddkz.utils.Common;
import com.renterix.dotop.ddkz.utils.GsonUtils;
import com.renterix.dotop.ddkz.utils.RandomUntil;
import com.renterix.dotop.ddkz.utils.ToastUtil;
import com.renterix.dotop.ddkz.widget.CustomPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class GasStationDetailActivity extends BaseActivity implements View.OnClickListener, GasStationDetailView {
    TextView tv_gasStationName, tv_gasStationAddr, tv_distance, tv_yzPrice, tv_scPrice, tv_greaseNumName,
            tv_selectOilGun, tv_sloganTxt;
    TextView tv_ddPrice;
    RecyclerView rv_realTimeOrder, rv_coupon;
    LinearLayout lv_carEvaluate, ll_realTimeOrder, ll_carEvaluate, ll_navigationClick, ll_queryOilPrice;
    View vi_carEvaluateLine, vi_realTimeOrderLine;
    RelativeLayout rl_slogan;
    PopupWindow popDetail;

    CouponListAdapter couponListAdapter;
    RealTimeOrderAdapter realTimeOrderAdapter;
    List<RealTimeOrderModel> realTimeOrderList;
    List<GasStationCouponModel.DataBean.InfoBean> couponList;

    GasStationDetailPresenter presenter;
    List<GasstationOilDetailModel.DataBean.InfoBean> oilNumList;

    CustomPopupWindow popGreaseNum;
    TextView priceDesc;

    /**
     * Row index the ticker scrolls to next; the runnable pre-increments it, so the first scroll
     * targets row 1, and nothing resets it.
     */
    private int orderTime = 0;
    double myLat, myLon;
    double gasStationLat, gasStationLon;
    ImageView iv_gasStationImg;
    int gasstation_id;
    String oil_id;
    /**
     * Filled from the package info in initData before the first price request, and reused by every
     * later ll_queryOilPrice query.
     */
    String version = "";
    //保存实时订单实时跳动的handler
    private final Handler handler = new Handler();
    //实时的订单的runnable，设置间隔循环跳动
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            moveToPosition(rv_realTimeOrder, ++orderTime);
            // Reposting itself keeps the loop alive; only the removeCallbacks in onDestroy ends
            // it.
            handler.postDelayed(this, 2000);
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas_station_detail);
        // initView must come first because initData and setListener write into and attach
        // listeners to the fields it assigns; calling them earlier would hit null views.
        initView();
        initData();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //当页面销毁时停止runnable
        handler.removeCallbacks(runnable);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showLoading(String str) {

    }

    @Override
    public void showLoading(String str, int confing) {

    }

    @Override
    public void showErrorMsg(String code, String msg) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showMsg(String msg) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_realTimeOrder://查看实时订单
                // The underline that loses focus uses INVISIBLE so it keeps its space, while the
                // content panel uses GONE so the other panel fills the area.
                vi_realTimeOrderLine.setVisibility(View.VISIBLE);
                vi_carEvaluateLine.setVisibility(View.INVISIBLE);
                rv_realTimeOrder.setVisibility(View.VISIBLE);
                lv_carEvaluate.setVisibility(View.GONE);
                break;
            case R.id.ll_carEvaluate://查看车辆测评
                vi_realTimeOrderLine.setVisibility(View.INVISIBLE);
                vi_carEvaluateLine.setVisibility(View.VISIBLE);
                rv_realTimeOrder.setVisibility(View.GONE);
                lv_carEvaluate.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_selectOilGun:
                Intent intent = new Intent(GasStationDetailActivity.this, GasStationCommitOrderActivity.class);
                // The id goes out as a string, e.g. 25 becomes "25".
                intent.putExtra("gasStationId", "" + gasstation_id);
                startActivity(intent);
                break;
            case R.id.ll_navigationClick://导航
                Common.toAvilibleNav(myLat, myLon, gasStationLat, gasStationLon, GasStationDetailActivity.this);
                break;
            case R.id.ll_queryOilPrice:
                // Passing true makes getOilDetailById only flag the current grade and open the
                // picker, leaving the price views untouched; userId is inherited from
                // BaseActivity.
                presenter.getOilDetailById("" + gasstation_id, userId, version, "android", true);
                break;
            case R.id.rl_slogan:
                // A new detail popup is built on every click, so its text always reflects the
                // current begin_price and begin_liters.
                initDetailPopupWindow();
                break;
            default:
                break;
        }
    }

    private void setListener() {
        ll_realTimeOrder.setOnClickListener(this);
        ll_carEvaluate.setOnClickListener(this);
        tv_selectOilGun.setOnClickListener(this);
        ll_navigationClick.setOnClickListener(this);
        ll_queryOilPrice.setOnClickListener(this);
        rl_slogan.setOnClickListener(this);

        RelativeLayout rla_back = (RelativeLayout) findViewById(R.id.rla_back);
        rla_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GasStationDetailActivity.this.finish();
            }
        });

        TextView user_top_txt = (TextView) findViewById(R.id.user_top_txt);
        user_top_txt.setText("油站详情");
    }

    private void initData() {
        presenter = new GasStationDetailPresenter(this);
        // The gasStationData extra is required; without it this is null and the next line throws.
        GreaseListModel.DataBean.InfoBean gasStationInfo = (GreaseListModel.DataBean.InfoBean) getIntent().getSerializableExtra("gasStationData");
        //设置油站信息数据
        tv_gasStationName.setText(gasStationInfo.getGasstation_name());
        tv_gasStationAddr.setText(gasStationInfo.getAddress());
        tv_distance.setText(gasStationInfo.getJuLi()+"km");
        // Loads the picture only for a non-empty URL; an empty one leaves the layout's own image
        // in place, and a null URL would throw here.
        if (!gasStationInfo.getImage_url().equals("")){
            Glide.with(this).load(gasStationInfo.getImage_url()).into(iv_gasStationImg);
        }
        gasstation_id = gasStationInfo.getId();

        // This name is what getOilDetailById later matches against each grade's oil_no to decide
        // which grade is current and whose prices to show.
        String oilGunName = getIntent().getStringExtra("oilGunName");
        tv_greaseNumName.setText(oilGunName);
        oil_id = getIntent().getStringExtra("oil_id");

        //设置用户位置经纬度
        myLat = getIntent().getDoubleExtra("myLat", 0.00);
        myLon = getIntent().getDoubleExtra("myLon", 0.00);

        //收藏页只带 latitude/longitude
        gasStationLat = Double.parseDouble(gasStationInfo.getQq_latitude() != null ? gasStationInfo.getQq_latitude() : gasStationInfo.getLatitude());
        gasStationLon = Double.parseDouble(gasStationInfo.getQq_longitude() != null ? gasStationInfo.getQq_longitude() : gasStationInfo.getLongitude());


        //获取实时车辆订单数据
        getRealTimeOrderData();

        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A fixed version string is sent when the package lookup fails, so the request never
            // goes out with an empty version.
            version = "1.8.6";
        }
        // false means the response sets the price views rather than opening the picker. The
        // callback clears oilNumList, which is only created at the end of this method, so the
        // response has to be delivered after initData returns.
        presenter.getOilDetailById("" + gasstation_id, userId, version, "android", false);

        couponList = new ArrayList<>();
        couponListAdapter = new CouponListAdapter();

        rv_coupon.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_coupon.setAdapter(couponListAdapter);

        oilNumList = new ArrayList<>();
    }

    private void initView() {
        tv_gasStationName = (TextView) findViewById(R.id.tv_gasStationName);
        tv_gasStationAddr = (TextView) findViewById(R.id.tv_gasStationAddr);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_ddPrice = (TextView) findViewById(R.id.tv_ddPrice);
        tv_yzPrice = (TextView) findViewById(R.id.tv_yzPrice);
        tv_scPrice = (TextView) findViewById(R.id.tv_scPrice);
        tv_greaseNumName = (TextView) findViewById(R.id.tv_greaseNumName);
        rv_realTimeOrder = (RecyclerView) findViewById(R.id.rv_realTimeOrder);
        lv_carEvaluate = (LinearLayout) findViewById(R.id.lv_carEvaluate);
        iv_gasStationImg = (ImageView) findViewById(R.id.iv_gasStationImg);
        vi_carEvaluateLine = findViewById(R.id.vi_carEvaluateLine);
        vi_realTimeOrderLine = findViewById(R.id.vi_realTimeOrderLine);
        ll_realTimeOrder = (LinearLayout) findViewById(R.id.ll_realTimeOrder);
        ll_carEvaluate = (LinearLayout) findViewById(R.id.ll_carEvaluate);
        rv_coupon = (RecyclerView) findViewById(R.id.rv_coupon);
        ll_navigationClick = (LinearLayout) findViewById(R.id.ll_navigationClick);
        tv_selectOilGun = (TextView) findViewById(R.id.tv_selectOilGun);
        ll_queryOilPrice = (LinearLayout) findViewById(R.id.ll_queryOilPrice);
        rl_slogan = (RelativeLayout) findViewById(R.id.rl_slogan);
        tv_sloganTxt = (TextView) findViewById(R.id.tv_sloganTxt);
        priceDesc = (TextView) findViewById(R.id.priceDesc);
    }





    //显示油枪资料的popupWindow
    private void initGreaseNumQueryPopupWindow() {
        // Builds a fresh picker each time from the current oilNumList, so it always matches the
        // last parsed response.
        View popView;
        LayoutInflater layoutInflater = getLayoutInflater();
        popView = layoutInflater.inflate(R.layout.popup_grease_oil_num, null);

        RecyclerView rv_oil_num = (RecyclerView) popView.findViewById(R.id.rv_oil_num);
        OilNumListAdapter oilNumListAdapter = new OilNumListAdapter();
        GridLayoutManager manager = new GridLayoutManager(GasStationDetailActivity.this, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headings take the whole three-column row and grades take one cell; e.g.
                // [gasoline heading, A, B, C, D, diesel heading, E] lays out as heading, A B C, D,
                // heading, E.
                if (oilNumList.get(position).getTittle_type() == 1) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });
        rv_oil_num.setLayoutManager(manager);
        rv_oil_num.setAdapter(oilNumListAdapter);


        LinearLayout ll_close = (LinearLayout) popView.findViewById(R.id.ll_close);
        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popGreaseNum.dismiss();
            }
        });
        // Created focusable at full-screen size with outside touches off, so it closes through
        // ll_close or a grade click; the empty BitmapDrawable gives the window a background.
        popGreaseNum = new CustomPopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popGreaseNum.setOutsideTouchable(false);
        popGreaseNum.setBackgroundDrawable(new BitmapDrawable());
        // Anchored below the price-query row.
        popGreaseNum.showAsDropDown(ll_queryOilPrice);
    }


    //详情弹窗
    private void initDetailPopupWindow() {
        View popView, detailView;
        LayoutInflater layoutInflater = getLayoutInflater();
        detailView = getLayoutInflater().inflate(R.layout.popup_detail, null);
        //点击遮罩关闭弹窗
        LinearLayout ll_masks = (LinearLayout) detailView.findViewById(R.id.ll_top_mask);
        ll_masks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popDetail.dismiss();
            }
        });

        TextView tv_detail = (TextView) detailView.findViewById(R.id.tv_detail);
        // Uses the begin_price and begin_liters from the last activity-priced grade; both stay 0
        // until such a grade has been applied, but rl_slogan is only shown once one has.
        tv_detail.setText("3.活动价：总价满" + begin_price + "元，前" + begin_liters + "L按活动价计算，超出" + begin_liters + "L部分按非活动价计算，总价不满" + begin_price + "元时按照叮当价计算。");

        popView = layoutInflater.inflate(R.layout.popup_grease_oil_num, null);
        popDetail = new PopupWindow(detailView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the popup takes input; tapping ll_top_mask dismisses it.
        popDetail.setFocusable(true);
        popDetail.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
    }


    /**
     * 初始化实时车辆数据
     */
    public void getRealTimeOrderData() {
        // Called once from initData; the adapter has no backing list and reports a fixed row
        // count.
        realTimeOrderList = new ArrayList<>();
        realTimeOrderAdapter = new RealTimeOrderAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rv_realTimeOrder.setLayoutManager(manager);
        rv_realTimeOrder.setAdapter(realTimeOrderAdapter);

        // First tick after two seconds; the runnable schedules every later one.
        handler.postDelayed(runnable, 2000);//每两秒执行一次runnable.

        // Returning true from onInterceptTouchEvent routes every touch to this listener, whose
        // onTouchEvent does nothing, so rows never get taps and the user cannot drag the list; it
        // moves only through moveToPosition.
        rv_realTimeOrder.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                return true;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }


    /**
     * Threshold total and liter count of the current activity offer, shown in the slogan and the
     * detail popup.
     */
    private int begin_price;
    private int begin_liters;

    @Override
    public void getOilDetailById(String info, boolean isFromPopup) {
        //解析内容
        List<GasstationOilDetailModel.DataBean.InfoBean> list;
        try {
            list = GsonUtils.deserialize(info, GasstationOilDetailModel.class).getData().getInfo();
            GasstationOilDetailModel.DataBean.InfoBean infoBean = new GasstationOilDetailModel.DataBean.InfoBean();
            infoBean.setTittle("汽油");
            infoBean.setTittle_type(1);
            infoBean.setOil_type(1);
            infoBean.setFlag(0);
            // A gasoline heading always goes first; it has oil_type 1 so the diesel search below
            // never matches it.
            list.add(0, infoBean);
            // Only one diesel heading is inserted, before the first oil_type 0 entry, so grouping
            // relies on the server listing diesel grades after the others. E.g. [heading, A(1),
            // B(1), C(0), D(0)] gets the diesel heading at index 3: [gasoline, A, B, diesel, C,
            // D].
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getOil_type() == 0) {
                    GasstationOilDetailModel.DataBean.InfoBean infoBean1 = new GasstationOilDetailModel.DataBean.InfoBean();
                    infoBean1.setTittle("柴油");
                    infoBean1.setTittle_type(1);
                    infoBean1.setOil_type(1);
                    infoBean1.setFlag(0);
                    list.add(i, infoBean1);
                    // The break is required: after the insert the matched entry sits at i+1 and
                    // would match again, inserting headings forever.
                    break;
                }
            }

            {
                String oilGunName = tv_greaseNumName.getText().toString();
                for (int i = 0; i < list.size(); i++) {
                    // Headings have no oil_no, so equals returns false for them; only the first
                    // matching grade is flagged, others keep the server's flag.
                    if (oilGunName.equals(list.get(i).getOil_no())) {
                        list.get(i).setFlag(1);
                        if (isFromPopup) break;
                        // A positive activity price picks the offer branch. E.g. begin_price 200
                        // and begin_liters 30 give the slogan text "满200元前30L特价" and those two
                        // values are kept for the detail popup.
                        if (list.get(i).getActivity_price() > 0) {
                            tv_ddPrice.setText("" + list.get(i).getActivity_price());
                            priceDesc.setText("活动价");
                            tv_sloganTxt.setText("满" + list.get(i).getBegin_price() + "元前" + list.get(i).getBegin_liters() + "L特价");
                            rl_slogan.setVisibility(View.VISIBLE);
                            tv_yzPrice.setText("" + list.get(i).getYz_before_price());
                            tv_scPrice.setText("" + list.get(i).getSc_price());
                            begin_price = list.get(i).getBegin_price();
                            begin_liters = list.get(i).getBegin_liters();
                        } else {
                            tv_ddPrice.setText("" + list.get(i).getDd_price());
                            priceDesc.setText("叮当价");
                            rl_slogan.setVisibility(View.GONE);
                            tv_yzPrice.setText("" + list.get(i).getYz_before_price());
                            tv_scPrice.setText("" + list.get(i).getSc_price());
                        }
                        break;
                    }
                }
            }

            // Clearing and refilling keeps the same list object that OilNumListAdapter and the
            // span lookup read.
            oilNumList.clear();
            oilNumList.addAll(list);

            if (isFromPopup){
                initGreaseNumQueryPopupWindow();
            }
        } catch (Exception e) {
            ToastUtil.showLong(GasStationDetailActivity.this, Common.ERROR_STR);
        }
    }

    //平滑滚动
    public void moveToPosition(RecyclerView recyclerView, int n) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            int firstItem = manager.findFirstVisibleItemPosition();
            int lastItem = manager.findLastVisibleItemPosition();
            if (n >= firstItem && n <= lastItem) {
                int top = rv_realTimeOrder.getChildAt(n - firstItem).getTop();
                rv_realTimeOrder.smoothScrollBy(0, top);
            } else {
                rv_realTimeOrder.smoothScrollToPosition(n);
            }
        }
    }


    /**
     * Has no data source: a fixed 999 rows, each filled at bind time with values from
     * RandomUntil.getNum, so a row shows new values whenever it is rebound.
     */
    class RealTimeOrderAdapter extends RecyclerView.Adapter<RealTimeOrderAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_real_time_order, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.tv_chePai_shiShi.setText("*******" + RandomUntil.getNum(1000, 9999));
            holder.tv_jieSheng_shiShi.setText("\uffe5" + RandomUntil.getNum(15, 150));
        }

        @Override
        public int getItemCount() {
            return 999;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_jieSheng_shiShi, tv_chePai_shiShi;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_jieSheng_shiShi = (TextView) itemView.findViewById(R.id.tv_jieSheng_shiShi);
                tv_chePai_shiShi = (TextView) itemView.findViewById(R.id.tv_chePai_shiShi);
            }
        }
    }


    /**
     * Rows come straight from couponList at bind time; nothing in this class adds to it, so the
     * list stays as initData created it.
     */
    class CouponListAdapter extends RecyclerView.Adapter<CouponListAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gas_station_coupin_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            GasStationCouponModel.DataBean.InfoBean infoBean = couponList.get(position);
            holder.tv_couponPrice.setText("\u00a5" + infoBean.getAmount());
            holder.tv_couponIf.setText("满" + infoBean.getUse_price() + "元可用");
            infoBean.getId();

            holder.ll_receive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        @Override
        public int getItemCount() {
            return couponList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_couponPrice, tv_couponIf;
            LinearLayout ll_receive;

            public ViewHolder(View view) {
                super(view);
                tv_couponPrice = (TextView) view.findViewById(R.id.tv_couponPrice);
                tv_couponIf = (TextView) view.findViewById(R.id.tv_couponIf);
                ll_receive = (LinearLayout) view.findViewById(R.id.ll_receive);
            }
        }
    }


    /**
     * Two row kinds chosen by tittle_type: 1 is a heading, anything else is a selectable grade
     * whose look follows its flag.
     */
    class OilNumListAdapter extends RecyclerView.Adapter {
        private static final int VIEW_TYPE_ONE = 1;//类型1(油号分类Title)的布局
        private static final int VIEW_TYPE_TWO = 2;//类型2(油号名称)的布局

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_ONE) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_grease_num_type, parent, false);
                return new OilNumNameType(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_grease_num, parent, false);
                return new OilNumName(view);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (oilNumList.get(position).getTittle_type() == 1) {
                return VIEW_TYPE_ONE;
            } else {
                return VIEW_TYPE_TWO;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Only grade rows get a click listener; headings just show their title.
            if (getItemViewType(position) == VIEW_TYPE_ONE) {
                ((OilNumNameType) holder).tv_greaseNumType.setText(oilNumList.get(position).getTittle());
            } else {

                if (oilNumList.get(position).getFlag() == 1) {
                    ((OilNumName) holder).tv_greaseNum.setBackgroundResource(R.drawable.grease_num_yes);
                    ((OilNumName) holder).tv_greaseNum.setTextColor(getResources().getColor(R.color.menu));
                } else {
                    ((OilNumName) holder).tv_greaseNum.setBackgroundResource(R.drawable.grease_num_no);
                    ((OilNumName) holder).tv_greaseNum.setTextColor(getResources().getColor(R.color.color_grease_gray));
                }

                ((OilNumName) holder).tv_greaseNum.setText(oilNumList.get(position).getOil_no());
                ((OilNumName) holder).tv_greaseNum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at click time rather than captured at bind, so the
                        // entry matches the row even if it moved after binding.
                        GasstationOilDetailModel.DataBean.InfoBean infoBean = oilNumList.get(holder.getAdapterPosition());

                        tv_ddPrice.setText("" + oilNumList.get(holder.getAdapterPosition()).getDd_price());
                        tv_yzPrice.setText("" + oilNumList.get(holder.getAdapterPosition()).getYz_before_price());
                        tv_scPrice.setText("" + oilNumList.get(holder.getAdapterPosition()).getSc_price());
                        // Updating tv_greaseNumName makes the next price query treat this grade as
                        // current.
                        tv_greaseNumName.setText(oilNumList.get(holder.getAdapterPosition()).getOil_no());
                        // Same rule as the initial load: a positive activity price shows the offer
                        // and stores its threshold for the detail popup; otherwise the ordinary
                        // price is shown and the slogan hidden.
                        if (infoBean.getActivity_price() > 0) {
                            tv_ddPrice.setText("" + infoBean.getActivity_price());
                            priceDesc.setText("活动价");
                            tv_sloganTxt.setText("满" + infoBean.getBegin_price() + "元前" + infoBean.getBegin_liters() + "L特价");
                            rl_slogan.setVisibility(View.VISIBLE);
                            tv_yzPrice.setText("" + infoBean.getYz_before_price());
                            tv_scPrice.setText("" + infoBean.getSc_price());
                            begin_price = infoBean.getBegin_price();
                            begin_liters = infoBean.getBegin_liters();
                        } else {
                            tv_ddPrice.setText("" + infoBean.getDd_price());
                            priceDesc.setText("叮当价");
                            rl_slogan.setVisibility(View.GONE);
                            tv_yzPrice.setText("" + infoBean.getYz_before_price());
                            tv_scPrice.setText("" + infoBean.getSc_price());
                        }
                        popGreaseNum.dismiss();
                        // Flags are not changed here, so the highlight is recomputed only when the
                        // next ll_queryOilPrice query rebuilds the list and flags the grade now
                        // named in tv_greaseNumName.
                        notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Includes the inserted heading entries, matching the positions the span lookup and
            // view types read.
            return oilNumList.size();
        }

        //类型1(油号分类Title)的ViewHolder
        class OilNumNameType extends RecyclerView.ViewHolder {
            TextView tv_greaseNumType;

            OilNumNameType(View view) {
                super(view);
                tv_greaseNumType = (TextView) view.findViewById(R.id.tv_greaseNumType);
            }
        }


        //类型2(油号名称)的ViewHolder
        class OilNumName extends RecyclerView.ViewHolder {
            TextView tv_greaseNum;

            OilNumName(View view) {
                super(view);
                tv_greaseNum = (TextView) view.findViewById(R.id.tv_greaseNum);
            }
        }
    }

}
