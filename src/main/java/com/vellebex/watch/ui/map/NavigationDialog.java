/*
 * Bottom-anchored dialog that sends a device position to an external navigation app or web page.
 * Each button builds a driving-route request from the HolderPosition given at construction and
 * then starts an activity: the installed app when isAppInstalled finds its package, otherwise an
 * http link. For the Baidu and Amap targets, the position's location mode picks the
 * coordinate-type parameter. The address, with spaces stripped, is added as a destination label.
 */
package com.vellebex.watch.ui.map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.vellebex.utils.CoordinateConvert;
import com.vellebex.utils.StringUtil;
import com.vellebex.watch.database.HolderPosition;
import com.vellebex.watchfamily.R;

import org.xutils.view.annotation.ViewInject;

public class NavigationDialog extends Dialog implements View.OnClickListener {

    private static final String AMAP_PACKAGENAME = "com.autonavi.minimap";
    private static final String BAIDU_PACKAGENAME = "com.baidu.BaiduMap";
    private static final String GOOGLE_PACKAGENAME = "com.google.android.apps.maps";
    private Activity act;
    private View contentView;
    /**
     * initView assigns these four buttons with findViewById on contentView, so they are set
     * without relying on annotation injection.
     */
    @ViewInject(R.id.gotoBaiduMap)
    private Button gotoBaiduMap;
    @ViewInject(R.id.gotoAmap)
    private Button gotoAmap;
    @ViewInject(R.id.gotoGoogleMap)
    private Button gotoGoogleMap;

    @ViewInject(R.id.cancel)
    private Button cancel;

    private HolderPosition positionDto;

    public NavigationDialog(Activity context,HolderPosition info) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.act = context;
        positionDto = info;
        contentView = getLayoutInflater().inflate(R.layout.dialog_navigation, null);
        this.setContentView(contentView);

        //透明背景，底部弹出，宽度铺满
        Window window = getWindow();
        // A ColorDrawable of 0 is fully transparent, so only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Bottom gravity with match-parent width and wrap-content height makes the dialog a
        // full-width strip at the bottom of the screen.
        window.setAttributes(lp);

        initView();
    }

    private void initView() {
        gotoBaiduMap = contentView.findViewById(R.id.gotoBaiduMap);
        gotoAmap = contentView.findViewById(R.id.gotoAmap);
        gotoGoogleMap = contentView.findViewById(R.id.gotoGoogleMap);
        cancel = contentView.findViewById(R.id.cancel);
        gotoAmap.setOnClickListener(this);
        gotoBaiduMap.setOnClickListener(this);
        gotoGoogleMap.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        double latitude;
        double longitude;
        // Only the Baidu and Amap branches reassign and send this value; the Google link carries
        // no coordinate type.
        String coorType = "wgs84";
        double[] coords = new double[2];
        // Spaces are removed before the label is appended as-is to the URIs below; a null or empty
        // address gives "".
        String address = StringUtil.isEmpty(positionDto.getAddress()) ? "" : positionDto.getAddress().replace(" ", "");
        switch (v.getId()) {
            case R.id.gotoGoogleMap:
                latitude = positionDto.getLatitude();
                longitude = positionDto.getLongitude();
                coords[0] = latitude;
                coords[1] = longitude;
                // With latitude 22.5, longitude 114.0 and address "Park Road", this builds
                // "22.5,114.0(ParkRoad)" as the daddr value.
                String param = coords[0] + "," + coords[1];
                if(!StringUtil.isEmpty(address)){
                    param +="("+address+")";
                }
                Intent intentMap = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?f=d&source=s_d&daddr="
                                + param));
                if (isAppInstalled(act, GOOGLE_PACKAGENAME)) {
                    intentMap.addFlags(0);
                    // Setting the class name sends the view intent to that app's map activity
                    // instead of leaving the choice to the system, which could otherwise open the
                    // link in a browser.
                    intentMap.setClassName("com.google.android.apps.maps",
                            "com.google.android.maps.MapsActivity");
                }
                act.startActivity(intentMap);
                break;
            case R.id.gotoBaiduMap:
                // Location mode 0 is sent as wgs84 and any other value as bd09ll;
                // PushMsgDetailMapActivity sets mode 1 for addresses ending in "(LBS)".
                if (positionDto.getLocationMode() == 0) {
                    coorType  = "wgs84";
                } else {
                    coorType  = "bd09ll";
                }
                // Both the app link and the web link use these converted values, with coord[0]
                // placed first.
                double[] coord =  CoordinateConvert.gcj2BD09( positionDto.getLatitude(),  positionDto.getLongitude());
                if(isAppInstalled(act, BAIDU_PACKAGENAME)){
                    Intent intentBd = new Intent();
                    intentBd.setData(Uri.parse("baidumap://map/direction?"
                            + "origin=" + ""
                            + "&destination=" + coord[0] + ","
                            + coord[1] + "" + "&mode=driving"
                            + "&sy=0&index=0&target=1&coord_type="+coorType));
                    act.startActivity(intentBd);
                }else{
                    String baidu_uri = "http://api.map.baidu.com/direction?origin="
                            + "&destination=latlng:" + coord[0] + ","
                            + coord[1] + "|name:" + address + "&output=html"
                            + "&mode=driving"
                            + "&src="+ act.getResources().getString(R.string.app_name)+"&coord_type="+coorType;
                    Intent i2 = new Intent(Intent.ACTION_VIEW, Uri.parse(baidu_uri));
                    act.startActivity(i2);
                }
                break;
            case R.id.gotoAmap:
                // Here non-zero modes are sent as gaode; the app link below carries no coordinate
                // type, only the web link does.
                if (positionDto.getLocationMode() == 0) {
                    coorType  = "wgs84";
                } else {
                    coorType  = "gaode";
                }
                coords[0] = positionDto.getLatitude();
                coords[1] = positionDto.getLongitude();
                if (isAppInstalled(act, AMAP_PACKAGENAME)){
                    Intent aMapIntent =  new Intent();
                    aMapIntent.setData(Uri.parse("androidamap://route?sourceApplication="
                            + act.getResources().getString(R.string.app_name)
                            + "&dlat=" + coords[0]
                            +"&dlon=" + coords[1]
                            + "&dev=" + 0
                            + "&t=" + 1));
                    act.startActivity(aMapIntent);
                }else{
                    // The web link lists longitude before latitude, so 22.5 and 114.0 become
                    // "to=114.0,22.5,ParkRoad".
                    String amap_uri = "http://uri.amap.com/navigation?"
                            + "from="
                            + "&to=" + coords[1] + ","
                            + coords[0] + ","+address+"" + "&mode=car"
                            + "&policy=" + 1
                            + "&src="
                            + act.getResources().getString(R.string.app_name)
                            + "&coordinate=" +coorType+"&callnative=1";
                    Intent i2 = new Intent(Intent.ACTION_VIEW, Uri.parse(amap_uri));
                    act.startActivity(i2);
                }
                break;
            case R.id.cancel:
                dismiss();
                break;
            default:
                break;
        }

    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and this
     * method turns that into false; any found package gives true.
     */
    private boolean isAppInstalled(Context context, String packagename) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename,
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        return packageInfo == null ? false : true;
    }

}
