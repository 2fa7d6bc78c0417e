/*
 * Lets the user choose a point on a Baidu map and returns its address and coordinates to the
 * caller. Three paths feed the choice, all ending in setUserMapCenter: a LocationClient fix,
 * reverse geocoding of the map centre after each move, and a tapped row from a city-scoped POI
 * keyword search driven by the SearchView. The fields addressS, detailS, _lat and _lng hold the
 * current choice, while the flags is_first and is_change decide whether the camera is moved. The
 * add button sends that choice back with setResult, using the code the caller put in the intent,
 * then finishes.
 */
package com.renterix.dotop.ddkz.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.MyPoiInfoAdapter;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;
import com.renterix.dotop.ddkz.widget.SearchView;
import com.zaaach.citypicker.CityPickerActivity;

import java.util.ArrayList;
import java.util.List;

public class MyMapActivity extends AppCompatActivity implements OnGetGeoCoderResultListener, OnGetPoiSearchResultListener, SearchView.SearchViewListener {
    private MapView mMapView;

    private RelativeLayout rla_back2;
    private SearchView searchView;
    private ListView mListView;
    private ImageView img_dq;

    private BaiduMap mBaiduMap;
    /**
     * Both stay 0 until a location fix or reverse geocode arrives; ocl_add treats 0 as having no
     * position yet.
     */
    private double _lat = 0;
    private double _lng = 0;

    private LocationClient mLocationClient = null;
    private GeoCoder mSearch = null;
    private PoiSearch mPoiSearch = null;
    private BDLocationListener myListener = new MyLocationListener();

    /**
     * addressS is the full province-to-street-number text sent back to the caller, detailS is the
     * descriptive text sent with it, and str_addres below is the shorter district-to-number text
     * shown on screen.
     */
    private String addressS = "";
    private String detailS = "";

    private ArrayList<PoiInfo> allPoi;
    private MyPoiInfoAdapter adapter;
    private ArrayAdapter<String> hintAdapter;//热点
    private ArrayAdapter<String> autoCompleteAdapter;//自动补全

    /**
     * Request code that onActivityResult uses to recognise the city picker's reply.
     */
    private static final int REQUEST_CODE_PICK_CITY = 0;
    private TextView txt_city;

    private Button add_btn;

    /**
     * While true, the next location fix moves the camera; it starts true, the locate button sets
     * it again, and setUserMapCenter clears it after one move.
     */
    private boolean is_first = true;
    private String str_addres = "";
    private TextView txt_address;

    /**
     * Set when a search row is tapped, so that the reverse geocode of that point moves the camera
     * once.
     */
    private boolean is_change = false;

    /**
     * Taken from the starting intent and sent back as the result code, so the caller sees the same
     * value it passed in (0 if none).
     */
    private int code;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        // requestPermissions is asynchronous, so setup carries on at once; no permission result is
        // handled in this class.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        setContentView(R.layout.activity_mymap);
        allPoi = new ArrayList<PoiInfo>();

        img_dq = (ImageView) findViewById(R.id.img_dq);
        img_dq.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Setting is_first before restarting makes the next fix move the camera; the
                // listener stops the client again after its first non-zero fix.
                is_first = true;
                mLocationClient.start();
            }
        });

        txt_address = (TextView) findViewById(R.id.txt_address);

        code = getIntent().getIntExtra("code", 0);

        add_btn = (Button) findViewById(R.id.add_btn);

        mMapView = (MapView) findViewById(R.id.mmap);
        mMapView.setLogoPosition(LogoPosition.logoPostionleftBottom);
        mBaiduMap = mMapView.getMap();

        // Fixed starting centre at zoom 17, shown until a fix or geocode result replaces it.
        LatLng cenpt = new LatLng(37.56149818286688, 121.24430364495959);

        //定义地图状态
        MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(17).build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        //改变地图状态
        mBaiduMap.animateMapStatus(mMapStatusUpdate);

        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);

        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);


        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                // 手势操作地图，设置地图状态等操作导致地图状态开始改变。
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
                // 手势操作地图，设置地图状态等操作导致地图状态开始改变。
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Each time a map move finishes, the new centre is reverse-geocoded, so the chosen
                // address follows the point under the map centre.
                finishCenter(mapStatus);
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }
        });

        mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
        mLocationClient.registerLocationListener(myListener);
        // Options must be set before start so that the first request uses them.
        initLocation();
        mLocationClient.start();

        add_btn.setOnClickListener(ocl_add);

        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setSearchViewListener(this);
        // 设置热搜版数据适配器
        searchView.setTipsHintAdapter(hintAdapter);
        //城市
        txt_city = (TextView) searchView.findViewById(R.id.txt_city);
        rla_back2 = (RelativeLayout) searchView.findViewById(R.id.rla_back2);

        rla_back2.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Intent intent = new Intent(MyMapActivity.this, CityPickerActivity.class);
                // The picked city comes back through onActivityResult under this request code.
                startActivityForResult(intent,REQUEST_CODE_PICK_CITY);
            }
        });

        mListView= (ListView) findViewById(R.id.listView);
        // This list adapter is not kept in the adapter field, which stays null until the first
        // non-empty POI result builds and sets its own.
        mListView.setAdapter(new MyPoiInfoAdapter(this,allPoi));
        mListView.setVisibility(View.GONE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try{
                    // The tapped POI's location is reverse-geocoded with is_change set, so that
                    // result moves the camera and becomes the current choice.
                    PoiInfo poi = allPoi.get(position);
                    String poiadd = poi.address;
                    LatLng poilocation = poi.location;

                    is_change = true;
                    mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(poilocation));

                    if (poiadd!=null) {
                        // The POI's own address shows at once; the reverse geocode result later
                        // replaces it with the district-to-number text.
                        txt_address.setText(poiadd);
                    }
                    //获取经纬度
                    if (poilocation!=null){
                        double lat = poilocation.latitude;
                        double lon = poilocation.longitude;
                        // The list is hidden only when the POI has non-zero coordinates; otherwise
                        // it stays open.
                        if (lat!=0&&lon!=0){
                            mListView.setVisibility(View.GONE);
                        }
                    }
                    searchView.hintKbTwo(MyMapActivity.this.getCurrentFocus());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onRefreshAutoComplete(String text) {
        // Each text change with non-empty text starts a new city search; clearing the text hides
        // the result list instead.
        if (!text.equals("")){
            search(text);
        }else {
            mListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSearch(String text) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick with data updates the city; that text then scopes every later
        // search.
        if (requestCode == REQUEST_CODE_PICK_CITY && resultCode == RESULT_OK) {
            if (data != null) {
                String city = data.getStringExtra("picked_city");
                txt_city.setText(city);
            }
        }
    }

    /**
     * Sets high accuracy, bd09ll coordinates (Baidu's own system, the one the map uses), a 1000 ms
     * repeat, and asks for address and POI data; the repeat continues until MyLocationListener
     * stops the client.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        //设置定位模式：高精度
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        //返回百度经纬度坐标
        option.setCoorType("bd09ll");

        //发起定位请求的间隔，单位ms
        int span = 1000;
        option.setScanSpan(span);

        //需要地址信息
        option.setIsNeedAddress(true);

        option.setOpenGps(true);//使用gps

        option.setLocationNotify(false);//不在gps有效时按1秒1次的频率输出GPS结果

        option.setIsNeedLocationDescribe(false);//不需要位置语义化结果

        option.setIsNeedLocationPoiList(true);//需要POI结果，可以在BDLocation.getPoiList里得到

        //stop的时候不杀死定位服务进程
        option.setIgnoreKillProcess(true);

        option.SetIgnoreCacheException(false);

        option.setEnableSimulateGps(false);

        mLocationClient.setLocOption(option);
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        // Handles a forward geocode by toasting its coordinates; a null or failed result shows the
        // not-found toast instead.
        if (geoCodeResult == null
                || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(MyMapActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        String strInfo = String.format("纬度：%f 经度：%f",
                geoCodeResult.getLocation().latitude, geoCodeResult.getLocation().longitude);
        Toast.makeText(MyMapActivity.this, strInfo, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // On a null or failed result, the previous address and coordinates are kept unchanged.
        if (reverseGeoCodeResult == null
                || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(MyMapActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
                    .show();
            return;
        }

        ReverseGeoCodeResult.AddressComponent addressDetail = reverseGeoCodeResult.getAddressDetail();
        // All three strings are rebuilt from empty, e.g. province P, city C, district D, street S
        // and number N give addressS "PCDSN" and str_addres "DSN"; parts missing this time do not
        // carry over from before.
        str_addres = "";
        addressS = "";
        detailS = "";
        // detailS is filled from the semantic description only when a business circle exists;
        // otherwise it stays empty.
        if (reverseGeoCodeResult.getBusinessCircle() != null) {
            detailS = reverseGeoCodeResult.getSematicDescription();
        }
        if (addressDetail.province != null) {
            addressS += addressDetail.province;
        }
        if (addressDetail.city != null) {
            addressS += addressDetail.city;
        }
        if (addressDetail.district != null) {
            str_addres += addressDetail.district;
            addressS += addressDetail.district;
        }
        if (addressDetail.street != null) {
            str_addres += addressDetail.street;
            addressS += addressDetail.street;
        }
        if (addressDetail.streetNumber != null) {
            str_addres += addressDetail.streetNumber;
            addressS += addressDetail.streetNumber;
        }
        txt_address.setText(str_addres);

        //获取经纬度
        LatLng latlng = reverseGeoCodeResult.getLocation();
        if (latlng != null) {
            double lat = latlng.latitude;
            double lon = latlng.longitude;

            // With is_search false the camera moves only when is_change is set, so an ordinary pan
            // (or the starting centre before the first fix) only records the new centre and does
            // not move the map again.
            setUserMapCenter(lat, lon, addressS, false);
        }
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // On null or not found, allPoi becomes a new empty list that any existing adapter takes
        // in place of earlier rows, the list is hidden and the method returns.
        if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            allPoi = new ArrayList<PoiInfo>();

            if (adapter != null) {
                adapter.addAll(allPoi);
                adapter.notifyDataSetChanged();
                mListView.setVisibility(View.GONE);
            }

            return;
        } else {
            try {
                List<PoiInfo> allpoi = poiResult.getAllPoi();
                // allPoi is cleared and refilled in place, so a list built on this same object
                // sees the new rows.
                allPoi.clear();

                if (allpoi != null) {
                    if (allpoi.size() > 0) {
                        for (int i = 0; i < allpoi.size(); i++) {
                            allPoi.add(allpoi.get(i));
                        }
                        // The first result with rows builds the adapter and sets it on the list;
                        // later results pass the rows to addAll and notify.
                        if (adapter == null) {
                            adapter = new MyPoiInfoAdapter(MyMapActivity.this, allPoi);
                            mListView.setAdapter(adapter);
                        } else {
                            adapter.addAll(allPoi);
                            adapter.notifyDataSetChanged();
                        }

                        mListView.setVisibility(View.VISIBLE);

                    } else {
                        // An empty result passes an empty list to any existing adapter and hides
                        // the list.
                        if (adapter != null) {
                            allPoi = new ArrayList<PoiInfo>();
                            adapter.addAll(allPoi);
                            adapter.notifyDataSetChanged();
                        }
                        mListView.setVisibility(View.GONE);
                    }
                } else {
                    allPoi = new ArrayList<PoiInfo>();
                    adapter.addAll(allPoi);
                    adapter.notifyDataSetChanged();
                    mListView.setVisibility(View.GONE);
                }
            }catch (Exception e) {
                // Any failure here, including a null adapter, is only printed and leaves the list
                // as it was.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    /**
     * Refuses to return until there is a non-empty address and non-zero coordinates; commas are
     * removed first, e.g. "A,B" becomes "AB", and addressS itself keeps the stripped text.
     */
    View.OnClickListener ocl_add = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
            if (addressS.equals("")||_lat==0||_lng==0){
                Toast.makeText(MyMapActivity.this, "未查询到地里位置，请耐心等待。", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();
            addressS = addressS.replaceAll(",", "");
            detailS = detailS.replaceAll(",", "");
            intent.putExtra("address", addressS);
            intent.putExtra("detail", detailS);
            intent.putExtra("lat", _lat);
            intent.putExtra("lng", _lng);
            setResult(code, intent);
            finish();
        }
    };

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener implements BDLocationListener {
        /**
         * The listener's own copies of the latest fix; the outer _lat and _lng change only through
         * setUserMapCenter.
         */
        private double lat;
        private double lon;

        @Override
        public void onReceiveLocation(BDLocation location) {
            lat = location.getLatitude();
            lon = location.getLongitude();

            if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果

            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果

            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果

            } else if (location.getLocType() == BDLocation.TypeServerError) {

            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {

            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {

            }

            // A zero coordinate counts as no fix, so scanning repeats each second until a real fix
            // arrives; stopping then keeps later fixes from overriding the point the user pans to.
            if (lat != 0 && lon != 0) {
                mLocationClient.stop();

                str_addres = "";
                addressS = "";
                detailS = "";

                // Builds the same address strings from the fix that the reverse geocode handler
                // builds from its result.
                if (location.getProvince() != null) {
                    addressS += location.getProvince();
                }
                if (location.getCity() != null) {
                    addressS += location.getCity();
                }
                if (location.getDistrict() != null) {
                    str_addres += location.getDistrict();
                    addressS += location.getDistrict();
                }
                if (location.getStreet() != null) {
                    str_addres += location.getStreet();
                    addressS += location.getStreet();
                }
                if (location.getStreetNumber() != null) {
                    str_addres += location.getStreetNumber();
                    addressS += location.getStreetNumber();
                }
                if (location.getLocationDescribe() != null) {
                    detailS = location.getLocationDescribe();
                }
                txt_address.setText(str_addres);
                // Passing is_first moves the camera only on the first fix or after the locate
                // button.
                setUserMapCenter(lat, lon, addressS, is_first);

            }


        }
    }

    /**
     * Searches for the keyword within the city shown in txt_city; results arrive asynchronously in
     * onGetPoiResult.
     */
    private void search(String address){
        //获取选择的城市
        String citystr = txt_city.getText().toString();
        //参数设置
        PoiCitySearchOption poiCitySearchOption = new PoiCitySearchOption().city(citystr).keyword(address);
        //开启检索
        mPoiSearch.searchInCity(poiCitySearchOption);
    }


    /**
     * Always records lat, lon and address as the current choice; the camera jumps (no animation,
     * zoom 17) only when is_search or is_change is set, and is_first and is_change are then
     * cleared so each causes one move.
     */
    private void setUserMapCenter(double lat, double lon, String address, boolean is_search) {
        LatLng cenpt = new LatLng(lat, lon);

        if (is_search || is_change) {
            MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(17).build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            mBaiduMap.setMapStatus(mMapStatusUpdate);
            is_first = false;
            is_change = false;
        }

        _lat = lat;
        _lng = lon;
        addressS = address;
    }

    /**
     * 地图状态改变相关
     *
     * @param mapStatus 状态
     */
    private void finishCenter(MapStatus mapStatus) {
        // The map centre is the point sent for reverse geocoding; the result arrives in
        // onGetReverseGeoCodeResult.
        LatLng _latLng = mapStatus.target;
        //反向编码
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(_latLng));
    }

    @Override
    protected void onDestroy() {
        // Baidu's MapView needs the activity's destroy, resume and pause calls forwarded; the
        // location client is stopped and the geocoder and POI search are destroyed here as well.
        mMapView.onDestroy();
        mBaiduMap = null;
        mLocationClient.stop();
        mPoiSearch.destroy();
        if (mSearch != null) {
            mSearch.destroy();
            mSearch = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Forwards resume to the map view before the activity's own resume.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

}
