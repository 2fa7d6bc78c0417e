/*
 * Shows the user's saved gas stations for one fuel grade, with a popup grid to pick the grade and
 * an edit mode to remove saved stations. On every resume the presenter fetches the grade list;
 * getGasolinemodelList adds header rows, selects a default grade and requests that grade's saved
 * stations; getCollectionList then fills collectionModelList with distances and refreshes the
 * list. The selected grade id, name and reference price, the edit label text and each item's
 * is_select flag are shared state that both inner adapters read and write. A delete sends a
 * comma-joined id string, and its success callback reloads the current grade.
 */
package com.renterix.dotop.ddkz.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renterix.dotop.ddkz.BaseActivity;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.model.GasStationCollectionModel;
import com.renterix.dotop.ddkz.model.GreaseListModel;
import com.renterix.dotop.ddkz.model.GreaseNumModel;
import com.renterix.dotop.ddkz.mvp.gas_station_collect.presenter.GasstionCollectPresenter;
import com.renterix.dotop.ddkz.mvp.gas_station_collect.view.GasstionCollectView;
import com.renterix.dotop.ddkz.utils.Common;
import com.renterix.dotop.ddkz.utils.ToastUtil;
import com.renterix.dotop.ddkz.widget.CustomPopupWindow;
import com.renterix.dotop.ddkz.utils.LoadingView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GasStationCollectActivity extends BaseActivity implements View.OnClickListener,GasstionCollectView{
    TextView tv_no_more,tv_edit,tv_greaseNum,tv_collect_notify;
    RecyclerView lv_grease_list;
    RelativeLayout rl_nav,rla_back,rl_edit;
    LinearLayout ll_selectOil,ll_bottom_option,ll_select_all,ll_no_collect;
    Button btn_delect;
    ImageView iv_button;
    /**
     * True while the select-all toggle is on; row taps in edit mode set it back to match whether
     * every row is selected.
     */
    boolean isSelectAll=false;
    /**
     * Backs the grade popup: server grades plus the header rows inserted by getGasolinemodelList,
     * which are marked by tittle_type 1.
     */
    List<GreaseNumModel.DataBean.InfoBean> greaseNumList;
    List<GreaseNumModel.DataBean.InfoBean> dieselNumList;
    /**
     * The user's position, read from the launching intent and used for distances and route
     * planning; 0.0 when the extra is absent.
     */
    double myLat,myLon;
    CollectListAdapter collectListAdapter;
    GasstionCollectPresenter presenter;
    /**
     * gmId, glmodel_name and sc_price describe the selected grade; sc_price is the reference price
     * each station's price is compared with.
     */
    String gmId;
    String glmodel_name;
    double sc_price=0.0;
    /**
     * Rebuilt each time the grade picker opens; the grade rows' click handler dismisses the
     * current instance.
     */
    CustomPopupWindow popGasStationOil;
    List<GasStationCollectionModel.DataBean.InfoBean> collectionModelList=null;
    /**
     * Two-decimal pattern used for both prices and distance rounding, e.g. 6.8 is shown as "6.80".
     */
    DecimalFormat format=new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        // initView must come first: initData attaches the adapter to the RecyclerView that
        // initView looks up.
        initView();
        initData();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the grade list is refetched and the selection
        // goes back to the default grade chosen in getGasolinemodelList.
        presenter.getGasolinemodelList();
    }

    private void setListener() {
        rla_back.setOnClickListener(this);
        ll_selectOil.setOnClickListener(this);
        rl_edit.setOnClickListener(this);
        btn_delect.setOnClickListener(this);
        ll_select_all.setOnClickListener(this);
    }

    private void initData() {
        presenter=new GasstionCollectPresenter(this);
        greaseNumList = new ArrayList<>();
        dieselNumList = new ArrayList<>();
        collectionModelList=new ArrayList<>();
        collectListAdapter=new CollectListAdapter();
        lv_grease_list.setAdapter(collectListAdapter);
        myLat=getIntent().getDoubleExtra("myLat",0.0);
        myLon=getIntent().getDoubleExtra("myLon",0.0);
    }

    private void initView() {
        tv_no_more= (TextView) findViewById(R.id.tv_no_more);
        btn_delect= (Button) findViewById(R.id.btn_delect);
        iv_button= (ImageView) findViewById(R.id.iv_button);
        ll_select_all= (LinearLayout) findViewById(R.id.ll_select_all);
        ll_no_collect= (LinearLayout) findViewById(R.id.ll_no_collect);
        tv_collect_notify= (TextView) findViewById(R.id.tv_collect_notify);
        tv_greaseNum= (TextView) findViewById(R.id.tv_greaseNum);
        ll_selectOil= (LinearLayout) findViewById(R.id.ll_selectOil);
        rl_edit= (RelativeLayout) findViewById(R.id.rl_edit);
        tv_edit= (TextView) findViewById(R.id.tv_edit);
        rl_nav= (RelativeLayout) findViewById(R.id.rl_nav);
        rla_back= (RelativeLayout) findViewById(R.id.rla_back);
        ll_bottom_option= (LinearLayout) findViewById(R.id.ll_bottom_option);
        lv_grease_list= (RecyclerView) findViewById(R.id.lv_grease_list);
        lv_grease_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rla_back://返回
                finish();
                break;
            case R.id.ll_selectOil:
                GasStationOilPopupWindow();
                break;
            case R.id.rl_edit:
                // Edit mode is tracked only by the label text: when it reads "取消" the list is in
                // edit mode. Both entering and leaving clear every selection and reset the delete
                // button to its plain label, which the delete case depends on.
                if(tv_edit.getText().toString().equals("取消")){
                    tv_edit.setText("编辑");
                    ll_bottom_option.setVisibility(View.GONE);
                }else{
                    tv_edit.setText("取消");
                    ll_bottom_option.setVisibility(View.VISIBLE);
                }
                int listCount=collectionModelList.size();
                for (int i = 0; i <listCount ; i++) {
                    collectionModelList.get(i).setIs_select(0);
                }
                btn_delect.setBackgroundColor(getResources().getColor(R.color.color_line));
                btn_delect.setText("删除选中");
                iv_button.setImageResource(R.mipmap.ui1042);
                isSelectAll=false;
                collectListAdapter.notifyDataSetChanged();
                break;
            // Selects or clears every row together; the delete button label then shows the full
            // count, e.g. four items gives "删除选中(4)".
            case R.id.ll_select_all:
                if(isSelectAll){
                    isSelectAll=false;
                    iv_button.setImageResource(R.mipmap.ui1042);
                    int listSize=collectionModelList.size();
                    for (int i = 0; i <listSize ; i++) {
                        collectionModelList.get(i).setIs_select(0);
                    }
                    btn_delect.setBackgroundColor(getResources().getColor(R.color.color_line));
                    btn_delect.setText("删除选中");
                }else{
                    isSelectAll=true;
                    iv_button.setImageResource(R.mipmap.ui1043);
                    int listSize=collectionModelList.size();
                    for (int i = 0; i <listSize ; i++) {
                        collectionModelList.get(i).setIs_select(1);
                    }
                    btn_delect.setBackgroundColor(getResources().getColor(R.color.colorCarPai));
                    btn_delect.setText("删除选中("+collectionModelList.size()+")");
                }
                collectListAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_delect:
                int deleList=collectionModelList.size();
                // The plain label means nothing is selected; row taps and select-all switch it to
                // the counted form "删除选中(n)" whenever a selection is made.
                if(btn_delect.getText().toString().equals("删除选中")){
                    ToastUtil.showShort(this,"请选择需要取消收藏的油站");
                    return;
                }
                String deleteStr="";
                // Joins the selected ids with commas and then strips the trailing one, e.g. ids 5
                // and 9 give "5,9," and then "5,9".
                for (int i = 0; i <deleList ; i++) {
                    if(collectionModelList.get(i).getIs_select()==1){
                        deleteStr+=collectionModelList.get(i).getId()+",";
                    }
                }
                deleteStr=deleteStr.substring(0,deleteStr.length()-1);
                // The result comes back through getDeleteCollection, which reloads the stations of
                // the current grade.
                presenter.getDeleteCollection(userId,deleteStr);
                break;
        }
    }

    private void GasStationOilPopupWindow() {
        getLayoutInflater().inflate(R.layout.activity_collect, null);
        View popView = getLayoutInflater().inflate(R.layout.popup_grease_oil_num, null);
        RecyclerView rv_oil_num= (RecyclerView) popView.findViewById(R.id.rv_oil_num);
        OilNumListAdapter oilNumListAdapter=new OilNumListAdapter();
        GridLayoutManager gridLayoutManager=new GridLayoutManager(this, 3);
        // Header rows fill all three columns and grades take one each. For example, a gasoline
        // header, three grades, a diesel header and one grade lay out as four rows.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(greaseNumList.get(position).getTittle_type()==1){
                    return 3;
                }
                return 1;
            }
        });
        rv_oil_num.setLayoutManager(gridLayoutManager);
        rv_oil_num.setAdapter(oilNumListAdapter);
        LinearLayout ll_close= (LinearLayout) popView.findViewById(R.id.ll_close);
        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popGasStationOil.dismiss();
            }
        });
        // A full-screen, focusable popup anchored below the navigation bar; it closes through the
        // close area or when a grade is picked.
        popGasStationOil = new CustomPopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popGasStationOil.setOutsideTouchable(false);
        popGasStationOil.setBackgroundDrawable(new BitmapDrawable());
        popGasStationOil.showAsDropDown(rl_nav);
    }

    /**
     * Shows greaseNumList with two view types: header text for the inserted rows and a tappable
     * chip for each grade.
     */
    class OilNumListAdapter extends RecyclerView.Adapter{
        private static final int VIEW_TYPE_ONE = 1;
        private static final int VIEW_TYPE_TWO = 2;
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == VIEW_TYPE_ONE) {
                View myView= LayoutInflater.from(parent.getContext()).inflate(R.layout.items_grease_num_type, parent, false);
                viewHolder=new OilNumNameType(myView);
           } else {
                View myView= LayoutInflater.from(parent.getContext()).inflate(R.layout.items_grease_num, parent, false);
                viewHolder=new OilNumName(myView);
            }
            return viewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            if (greaseNumList.get(position).getTittle_type()==1) {
                return VIEW_TYPE_ONE;
            } else {
                return VIEW_TYPE_TWO;
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            switch (getItemViewType(position)) {
                case VIEW_TYPE_ONE:
                    ((OilNumNameType)holder).tv_greaseNumType.setText(greaseNumList.get(position).getTittle());
                    break;
                case VIEW_TYPE_TWO:
                    // Flag 1 marks the selected grade, which is drawn with the highlighted
                    // background and text colour.
                    if(greaseNumList.get(position).getFlag()==1){
                        ((OilNumName)holder).tv_greaseNum.setBackgroundResource(R.drawable.grease_num_yes);
                        ((OilNumName)holder).tv_greaseNum.setTextColor(getResources().getColor(R.color.menu));
                    }else{
                        ((OilNumName)holder).tv_greaseNum.setBackgroundResource(R.drawable.grease_num_no);
                        ((OilNumName)holder).tv_greaseNum.setTextColor(getResources().getColor(R.color.color_grease_gray));
                    }
                    ((OilNumName)holder).tv_greaseNum.setText(greaseNumList.get(position).getGlmodel_name());
                    ((OilNumName)holder).tv_greaseNum.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clears the flag on every row, headers included, before flagging the
                            // tapped one, so only one grade stays highlighted.
                            int listCount=greaseNumList.size();
                            for (int i = 0; i < listCount; i++) {
                                greaseNumList.get(i).setFlag(0);
                            }
                            greaseNumList.get(position).setFlag(1);
                            ((OilNumName)holder).tv_greaseNum.setBackgroundResource(R.drawable.grease_num_yes);
                            ((OilNumName)holder).tv_greaseNum.setTextColor(getResources().getColor(R.color.menu));
                            glmodel_name=greaseNumList.get(position).getGlmodel_name();
                            gmId=greaseNumList.get(position).getId();
                            // Double.parseDouble throws NumberFormatException if sc_price is not
                            // numeric text, and the tap then fails before the popup is dismissed.
                            sc_price=Double.parseDouble(greaseNumList.get(position).getSc_price());
                            tv_greaseNum.setText(glmodel_name);
                            popGasStationOil.dismiss();
                            // Requests the saved stations for the newly chosen grade; the list is
                            // refilled in getCollectionList.
                            presenter.getCollectionList(gmId,userId);
                            notifyDataSetChanged();
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return greaseNumList.size();
        }

        class OilNumNameType extends RecyclerView.ViewHolder {
            TextView tv_greaseNumType;
            public OilNumNameType(View itemView) {
                super(itemView);
                tv_greaseNumType= (TextView) itemView.findViewById(R.id.tv_greaseNumType);
            }
        }
        class OilNumName extends RecyclerView.ViewHolder {
            TextView tv_greaseNum;

            public OilNumName(View itemView) {
                super(itemView);
                tv_greaseNum = (TextView) itemView.findViewById(R.id.tv_greaseNum);
            }
        }
    }
    /**
     * Binds collectionModelList. Its rows read tv_edit's text to choose between edit-mode
     * behaviour and normal behaviour.
     */
    class CollectListAdapter extends RecyclerView.Adapter<CollectListAdapter.ViewHolder>{
        @Override
        public CollectListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_grease_collect, parent, false);
            return new CollectListAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CollectListAdapter.ViewHolder holder, final int position) {
            GasStationCollectionModel.DataBean.InfoBean infoBean=collectionModelList.get(position);
            holder.tv_greaseName.setText(infoBean.getGasstation_name());
            holder.tv_greaseAddr.setText(infoBean.getAddress());
            holder.tv_greasePrice.setText("¥ "+format.format(infoBean.getDd_price()));
            // The price drop is the grade's reference price minus this station's price, e.g. 7.50
            // - 6.85 gives "已降0.65". A station priced above the reference shows a negative figure.
            double dePrice=sc_price-infoBean.getDd_price();
            holder.tv_greaseDepreciate.setText("已降"+format.format(dePrice));
            // juLi was computed and rounded in getCollectionList from the user's position.
            holder.tv_greaseRange.setText(infoBean.getJuLi()+"公里");
            holder.ll_dingWei.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The station's coordinates arrive as strings and are parsed, then passed with
                    // the user's position to Common.invokingBD.
                    double greaseLat=Double.parseDouble(collectionModelList.get(position).getLatitude());
                    double greaseLon=Double.parseDouble(collectionModelList.get(position).getLongitude());
                    Common.invokingBD(myLat,myLon,greaseLat,greaseLon,GasStationCollectActivity.this);
                }
            });
            // Holders are reused, so the promotion row is hidden first and shown again only when
            // this station has a non-empty activity name.
            holder.ll_greaseYouHui.setVisibility(View.GONE);
            String greaseYouhui=infoBean.getActivity_name();
            if(greaseYouhui.length()>0&&!greaseYouhui.equals("")){//有优惠
                holder.ll_greaseYouHui.setVisibility(View.VISIBLE);
                holder.tv_youHui.setText(greaseYouhui);
            }else{
                holder.ll_greaseYouHui.setVisibility(View.GONE);
            }
            // A value of "1" selects the member-day badge image; any other value selects the
            // normal badge.
            if(infoBean.getDingdang_member_day().equals("1")){//会员日
                holder.items_img.setImageResource(R.mipmap.ui1033);
            }else{
                holder.items_img.setImageResource(R.mipmap.ui1032);
            }
            // In edit mode the badge gives way to the selection checkbox, whose image follows the
            // item's is_select flag.
            if(tv_edit.getText().toString().equals("取消")){
                holder.items_img.setVisibility(View.GONE);
                holder.iv_button.setVisibility(View.VISIBLE);
            }else{
                holder.items_img.setVisibility(View.VISIBLE);
                holder.iv_button.setVisibility(View.GONE);
            }
            if(infoBean.getIs_select()==1){//删除按钮
                holder.iv_button.setImageResource(R.mipmap.ui1043);
            }else{
                holder.iv_button.setImageResource(R.mipmap.ui1042);
            }
            holder.ll_goPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the order screen with the station id as text and "0" as the
                    // greaseNumID extra.
                    Intent intent=new Intent(GasStationCollectActivity.this, GasStationCommitOrderActivity.class);
                    intent.putExtra("gasstation_id",collectionModelList.get(position).getId()+"");
                    intent.putExtra("greaseNumID","0");
                    startActivity(intent);
                }
            });
            holder.ll_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In edit mode a tap toggles this row's selection instead of opening details.
                    // The selected rows are then recounted to update the delete label and the
                    // select-all icon. For example, with three rows and two selected the label
                    // reads "删除选中(2)"; selecting the third makes 3 equal 3, so select-all turns
                    // on.
                    if(tv_edit.getText().toString().equals("取消")){
                        if(collectionModelList.get(position).getIs_select()==1){//删除按钮
                            collectionModelList.get(position).setIs_select(0);
                        }else{
                            collectionModelList.get(position).setIs_select(1);
                        }
                        int listCount=collectionModelList.size();
                        int selectCount=0;
                        for (int i = 0; i <listCount ; i++) {
                            if(collectionModelList.get(i).getIs_select()==1){
                                selectCount++;
                            }
                        }
                        if(selectCount>0){
                            btn_delect.setBackgroundColor(getResources().getColor(R.color.colorCarPai));
                            btn_delect.setText("删除选中("+selectCount+")");
                        }else{
                            btn_delect.setBackgroundColor(getResources().getColor(R.color.color_line));
                            btn_delect.setText("删除选中");
                        }
                        if(selectCount==listCount){
                            isSelectAll=true;
                            iv_button.setImageResource(R.mipmap.ui1043);
                        }else{
                            isSelectAll=false;
                            iv_button.setImageResource(R.mipmap.ui1042);
                        }
                        notifyDataSetChanged();
                        return;
                    }
                    // The detail screen takes a GreaseListModel item, so the needed fields are
                    // copied across; yz_before_price is stored as text here and is parsed to a
                    // double.
                    GreaseListModel.DataBean.InfoBean infoBean=new GreaseListModel.DataBean.InfoBean();
                    infoBean.setGasstation_name(collectionModelList.get(position).getGasstation_name());
                    infoBean.setAddress(collectionModelList.get(position).getAddress());
                    infoBean.setJuLi(collectionModelList.get(position).getJuLi());
                    infoBean.setTd_count(collectionModelList.get(position).getTd_count());
                    infoBean.setDd_price(collectionModelList.get(position).getDd_price());
                    infoBean.setYz_before_price(Double.parseDouble(collectionModelList.get(position).getYz_before_price()));
                    infoBean.setQq_latitude(collectionModelList.get(position).getLatitude());
                    infoBean.setQq_longitude(collectionModelList.get(position).getLongitude());
                    infoBean.setId(collectionModelList.get(position).getId());
                    infoBean.setImage_url(collectionModelList.get(position).getImage_url());
                    Intent intent= new Intent(GasStationCollectActivity.this,GasStationDetailActivity.class);
                    intent.putExtra("gasStationData",infoBean);
                    // The detail screen also gets the selected grade's name, id and reference
                    // price, plus the user's position.
                    intent.putExtra("oilGunName",glmodel_name);
                    intent.putExtra("oil_id",gmId);
                    intent.putExtra("myLat",myLat);
                    intent.putExtra("myLon",myLon);
                    intent.putExtra("scPrice",sc_price);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return collectionModelList.size();
        }
        class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout ll_row;
            TextView tv_greaseName;
            TextView tv_greaseAddr;
            TextView tv_greasePrice;
            TextView tv_greaseDepreciate;
            TextView tv_greaseRange;
            LinearLayout ll_dingWei;
            LinearLayout ll_greaseYouHui;//有优惠
            TextView tv_youHui;//优惠名称
            ImageView items_img;
            ImageView iv_button;
            LinearLayout ll_goPay;

            public ViewHolder(View v) {
                super(v);
                ll_row = (LinearLayout)v.findViewById(R.id.ll_row);
                tv_greaseName = (TextView)v.findViewById(R.id.tv_greaseName);//油站名称
                tv_greaseAddr = (TextView)v.findViewById(R.id.tv_greaseAddr);//油站地址
                tv_greasePrice = (TextView)v.findViewById(R.id.tv_greasePrice);//油站价格
                tv_greaseDepreciate = (TextView)v.findViewById(R.id.tv_greaseDepreciate);//优惠
                tv_greaseRange = (TextView)v.findViewById(R.id.tv_greaseRange);//距离
                ll_dingWei = (LinearLayout)v.findViewById(R.id.ll_dingWei);//规划路线
                ll_greaseYouHui = (LinearLayout)v.findViewById(R.id.ll_greaseYouHui);//有优惠
                tv_youHui= (TextView)v.findViewById(R.id.tv_youHui);//优惠名称
                items_img = (ImageView)v.findViewById(R.id.items_img);//会员日会标
                iv_button = (ImageView)v.findViewById(R.id.iv_button);//删除按钮
                ll_goPay = (LinearLayout)v.findViewById(R.id.ll_goPay);//去支付
            }
        }
    }
    /**
     * Dismisses any loading dialog and shows the generic Common.ERROR_STR text; the tag and msg
     * arguments are not shown.
     */
    @Override
    public void showErrorMsg(String tag, String msg) {
        LoadingView.dismisDialog();
        ToastUtil.showShort(this, Common.ERROR_STR);
    }

    @Override
    public void showLoading(String title) {
        // Displays the shared loading dialog with the given title; hideLoading dismisses it.
        LoadingView.showLoading(this,title);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void showLoading(String tag, int page) {

    }

    @Override
    public void hideLoading() {
        LoadingView.dismisDialog();
    }

    @Override
    public void showMsg(String msg) {

    }
    @Override
    public void getCollectionList(GasStationCollectionModel gasStationCollectionModel) {

        // The list is cleared before the refill so stations from a previously selected grade do
        // not remain.
        List<GasStationCollectionModel.DataBean.InfoBean> infoBeanList=gasStationCollectionModel.getData().getInfo();
        int listSize=infoBeanList.size();
        collectionModelList.clear();
        // With no saved stations for this grade, the edit button, summary and list are hidden and
        // the empty-state view is shown; the grade picker stays while other grades have some.
        if(listSize==0){//没有收藏
            ll_selectOil.setVisibility(gasStationCollectionModel.getData().getCount()==0?View.GONE:View.VISIBLE);
            rl_edit.setVisibility(View.GONE);
            tv_collect_notify.setVisibility(View.GONE);
            lv_grease_list.setVisibility(View.GONE);
            tv_no_more.setVisibility(View.GONE);
            ll_no_collect.setVisibility(View.VISIBLE);
        }else{
            ll_selectOil.setVisibility(View.VISIBLE);
            rl_edit.setVisibility(View.VISIBLE);
            tv_collect_notify.setVisibility(View.VISIBLE);
            lv_grease_list.setVisibility(View.VISIBLE);
            tv_no_more.setVisibility(View.VISIBLE);
            ll_no_collect.setVisibility(View.GONE);
            float juli;
            for (int i = 0; i <listSize ; i++) {
                // The value from Common.getDistance is divided by 1000, and the adapter labels the
                // result in 公里.
                juli=(float)(Common.getDistance(myLat,myLon,Double.parseDouble(infoBeanList.get(i).getLatitude()),Double.parseDouble(infoBeanList.get(i).getLongitude()))/1000.0);
                // Rounds to two decimals by formatting and parsing back, e.g. 3.14159 becomes
                // "3.14" and then 3.14.
                juli= Float.parseFloat(format.format(juli));
                infoBeanList.get(i).setJuLi(juli);
            }
            collectionModelList.addAll(infoBeanList);
        }
        // Every reload, including the one after a delete, leaves edit mode by hiding the bottom
        // bar and restoring the edit label.
        ll_bottom_option.setVisibility(View.GONE);//底部删除加按钮
        tv_edit.setText("编辑");
        // The summary gives the grade name, the number of stations shown for it and the total
        // saved across all grades.
        tv_collect_notify.setText("已为您展示"+glmodel_name+"加油站"+listSize+"座(总收藏油站"+gasStationCollectionModel.getData().getCount()+"座)");
        collectListAdapter.notifyDataSetChanged();
    }

    @Override
    public void getGasolinemodelList(GreaseNumModel greaseNumModel) {
        final List<GreaseNumModel.DataBean.InfoBean> infoBeen= greaseNumModel.getData().getInfo();
        GreaseNumModel.DataBean.InfoBean classify_one=new GreaseNumModel.DataBean.InfoBean();
        classify_one.setTittle("汽油");
        classify_one.setTittle_type(1);
        classify_one.setClassify(1);
        classify_one.setFlag(0);
        // After this insert, every server item has shifted down one place. Index 1 is therefore
        // the first real grade, provided the server returned at least one and it is not diesel
        // (the diesel header below then goes in front of it).
        infoBeen.add(0,classify_one);
        // The size is taken after the gasoline header is added and before the diesel one. The loop
        // breaks right after inserting, so the stale size is never used. For example, server
        // grades [92, 95, 0#] with 0# classified as 2 become [gasoline header, 92, 95, diesel
        // header, 0#]. Header rows have classify 1, so they never match the diesel test.
        int listCount=infoBeen.size();
        for (int i = 0; i <listCount ; i++) {
            if(infoBeen.get(i).getClassify()==2){
                GreaseNumModel.DataBean.InfoBean classify_two=new GreaseNumModel.DataBean.InfoBean();
                classify_two.setTittle("柴油");
                classify_two.setTittle_type(1);
                classify_two.setClassify(1);
                classify_two.setFlag(0);
                infoBeen.add(i,classify_two);
                break;
            }
        }
        greaseNumList.clear();
        greaseNumList.addAll(infoBeen);
        // The first grade after the headers (the diesel header too when the server lists diesel
        // first) is selected by default, and its stations are loaded straight away; with no
        // grades there is nothing to load.
        int first=greaseNumList.size()>1&&greaseNumList.get(1).getTittle_type()==1?2:1;
        if(first>=greaseNumList.size()){
            // Closes the loading dialog because no station request will follow to close it.
            hideLoading();
            return;
        }
        greaseNumList.get(first).setFlag(1);
        gmId=greaseNumList.get(first).getId();
        sc_price=Double.parseDouble(greaseNumList.get(first).getSc_price());
        glmodel_name=greaseNumList.get(first).getGlmodel_name();
        tv_greaseNum.setText(glmodel_name);
        presenter.getCollectionList(gmId,userId);
    }

    /**
     * After a successful delete, the current grade is reloaded, which refreshes the list and
     * counts and leaves edit mode.
     */
    @Override
    public void getDeleteCollection() {
        presenter.getCollectionList(gmId,userId);
    }
}
