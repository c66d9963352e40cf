/*
 * Displays a target point passed in the intent on a Baidu map, along with its street address.
 * onCreate reads the target coordinates, converts them with BaiDuMapUtil, sets the zoom and asks
 * the application's location utility for the device position. When that position arrives, the
 * my-location layer is updated and a message on myHandler starts a reverse geocode of the target
 * point. The GeoCoder callback then adds a marker, fills the address bubble and centres the map on
 * the target. is_exit and isFirstLoc control what the asynchronous callbacks may still do.
 */
package com.brivalio.qiyunxinim.activity.map.baidu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.pelvalor.android.weight.utils.baidumap.BaiDuMapUtil;
import com.pelvalor.android.weight.utils.baidumap.IGetLocationListener;
import com.brivalio.qiyunxinim.QYXApplication;
import com.sict.heshiuniversity.R;

public class LocationNavigationActivity extends Activity implements OnGetGeoCoderResultListener {
    // 定位图层显示方式
    BitmapDescriptor mCurrentMarker;
    MapView mMapView;
    BaiduMap mBaiduMap;
    RadioGroup.OnCheckedChangeListener radioButtonListener;
    private TextView showAddr;// 地址
    /**
     * Target coordinates; they stay 0 when either intent extra is missing or empty, and the
     * reverse geocode then runs on 0,0.
     */
    private double endLatitude = 0;
    private double endLongitude = 0;
    // 搜索相关
    GeoCoder mSearch = null;
    /**
     * Cleared after the first reverse-geocode result, so the marker and address are set only once
     * even if location callbacks repeat.
     */
    boolean isFirstLoc = true; // 是否首次定位
    /**
     * Set by back() so that a location callback arriving after the user leaves does nothing.
     */
    boolean is_exit = false;

    /**
     * Created on the thread that builds the activity, the main thread, so SearchButtonProcess runs
     * there whatever thread delivers the location callback; returning false lets Handler's own
     * handleMessage run as well.
     */
    private Handler myHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                SearchButtonProcess();// 查询终点地址
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        // The SDK is initialized before setContentView inflates the layout holding the MapView.
        SDKInitializer.initialize(getApplicationContext());

        setContentView(R.layout.activity_location_navigation);
        showAddr = (TextView) findViewById(R.id.map_bubbleText);
        TextView title = (TextView) findViewById(R.id.title_textview);
        title.setText(getResources().getString(R.string.look_location));
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        // Both extras must be non-empty and must parse as doubles, since Double.parseDouble throws
        // NumberFormatException otherwise.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("mineLng")) && !TextUtils.isEmpty(getIntent().getStringExtra("mineLat"))) {
            endLongitude = Double.parseDouble(getIntent().getStringExtra("mineLng"));
            endLatitude = Double.parseDouble(getIntent().getStringExtra("mineLat"));

            // The converted pair comes back as latitude at index 0 and longitude at index 1, and
            // it overwrites the raw intent values.
            double[] end = BaiDuMapUtil.gaodeToBaidu(endLatitude, endLongitude);
            endLatitude = end[0];
            endLongitude = end[1];
        }



        // 地图初始化
        mMapView = (MapView) findViewById(R.id.get_now_addresss_map_view);
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // Zoom is applied right away, but the map is centred only later, once the reverse geocode
        // returns.
        float zoomLevel = 16f;
        // 设置地图缩放级别
        MapStatusUpdate u2 = MapStatusUpdateFactory.zoomTo(zoomLevel);
        mBaiduMap.animateMapStatus(u2);

        getLocation();

        // 返回按钮
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    /**
     * 获取位置
     */
    private void getLocation() {
        // Asynchronous: nothing further happens until onSuccess fires, and onFail leaves the map
        // with no location data, no marker and no address.
        QYXApplication.getInstance().GetBaiduLoacationUtil().getLoaction(new IGetLocationListener() {

            @Override
            public void onSuccess(BDLocation location) {
                // Skips all work once the activity is leaving, because onDestroy destroys mMapView
                // and mSearch and sets them to null.
                if (!is_exit && !isFinishing()) {
                    MyLocationData locData = new MyLocationData.Builder().latitude(location.getLatitude())
                            .longitude(location.getLongitude()).build();

                    mBaiduMap.setMyLocationData(locData);

                    // The reverse geocode goes through myHandler instead of being called directly,
                    // so it runs on the handler's thread.
                    Message msg = myHandler.obtainMessage();
                    msg.what = 0;
                    myHandler.sendMessage(msg);
                }
            }
            @Override
            public void onFail() {

            }
        });
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // MapView的生命周期与Activity同步
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Teardown order is: location layer off, then MapView destroyed, then GeoCoder released,
        // with each field set to null after release.
        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(false);
        }

        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        if (mSearch != null) {
            mSearch.destroy();
            mSearch = null;
        }
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        back();
        super.onBackPressed();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    // 把获取的详细地址放到TextView上
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

        // If the target cannot be resolved, nothing is drawn and the bubble keeps its layout text.
        if (result == null || result.getLocation() == null) {
            return;
        }
        if (isFirstLoc) {
            // 给marker添加图标
            mBaiduMap.addOverlay(new MarkerOptions()
                    .position(result.getLocation())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_point_navigation)));
            // 设置详细地址
            if (!TextUtils.isEmpty(result.getAddress())) {
                showAddr.setText(result.getAddress());
            }
            // 使定位点显示一下在中间
            isFirstLoc = false;
            // Centres on the stored target coordinates, not on result.getLocation(), which is
            // where the marker was placed.
            LatLng ll = new LatLng(endLatitude, endLongitude);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u);

        }
    }

    // 发送终点坐标
    public void SearchButtonProcess() {
        // Reverse geocodes the converted target, not the device position; the answer arrives in
        // onGetReverseGeoCodeResult.
        LatLng ptCenter = new LatLng(endLatitude, endLongitude);
        // 反Geo搜索
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));

    }

    /**
     * 返回按钮
     */
    private void back() {
        // The flag is set before finish so that any pending location callback sees it.
        is_exit = true;
        finish();
    }

}
