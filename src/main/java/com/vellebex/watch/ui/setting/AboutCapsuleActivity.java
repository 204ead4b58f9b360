/*
 * Shows the app's name and version together with a list of link rows. Most rows go through
 * loadUrl, which maps a numeric id to an address and opens it in WebViewActivity with a title. The
 * stvWeibo row builds that intent itself, the rating row opens a market view of the package, and
 * the stvWechat row shows a dialog. Both kinds of WebViewActivity intent use the two public keys.
 */
package com.vellebex.watch.ui.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.ui.WebViewActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.MessageDialog;

import java.util.Locale;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 关于我们
 */
public class AboutCapsuleActivity extends BaseActivity{

    /**
     * Keys for the page address and title in intents sent to WebViewActivity.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    // 视图控件
    @ViewInject(R.id.version_name)
    private TextView tvVersion;
    @ViewInject(R.id.copyright_tv)
    private TextView tvCopyRight;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about_capsule, R.string.about, true);

        // If the package lookup fails, info stays null and the version text keeps its layout
        // default.
        PackageInfo info = null;
        PackageManager manager = getPackageManager();
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null) {
            // Shown as the app name, a space, "v" and the versionName.
            tvVersion.setText(getString(R.string.app_name) + " v" + info.versionName);
        }
        tvCopyRight.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Event(value = { R.id.stvWebsite,
                     R.id.stvRate,
                     R.id.stvWechat,
                     R.id.stvWeibo,
                     R.id.stvFacebook,
                     R.id.stvFaq,
                     R.id.stvLicense,
                     R.id.stvPrivacy
    })
    private void onClick(View v) {
        switch (v.getId()) {
            // Each of these rows passes a title and an id from 1 to 5 that loadUrl turns into an
            // address; the stvFacebook row uses the app name as its title.
            case R.id.stvWebsite://官方网址
                loadUrl(getString(R.string.about_gfwz), 1);
                break;
            case R.id.stvRate://给我们打分
                // Opens a market details view for this package in a new task; when no app handles
                // it, ActivityNotFoundException is caught and only its stack trace is printed, so
                // nothing visible happens.
                Uri uri = Uri.parse("market://details?id="+"com.vellebex.watchfamily");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.stvWechat://微信公众号
                weixinShow();
                break;
            case R.id.stvWeibo://微博
                // Bypasses loadUrl: the address and title come straight from string resources.
                Intent intent1 = new Intent();
                intent1.setClass(this, WebViewActivity.class);
                intent1.putExtra(EXTRA_URL, getString(R.string.weibo_url));
                intent1.putExtra(EXTRA_TITLE, getString(R.string.about_gfwb));
                startActivity(intent1);
                break;
            case R.id.stvFacebook://Facebook
                loadUrl(getString(R.string.app_name), 2);
                break;
            case R.id.stvFaq:
                loadUrl(getString(R.string.about_cjwt), 3);
                break;
            case R.id.stvLicense:
                loadUrl(getString(R.string.set_user_install_xieyi), 4);
                break;
            case R.id.stvPrivacy:
                loadUrl(getString(R.string.str_privacy_policy), 5);
                break;
        }
    }

    private void weixinShow(){
        // The inflated layout becomes the dialog's content, and its btn_cancel button dismisses
        // the dialog.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_weixin_qrcode, null);
        Button btn_complete = view.findViewById(R.id.btn_cancel);
        final MessageDialog dialog = new MessageDialog(this, R.style.dw_dialog, view);
        dialog.show();

        btn_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Ids 1 and 2 use fixed addresses. Ids 3 to 5 append the language code to a base address taken
     * from resources, with no separator, so an English locale adds "en" to the end of the base.
     */
    private void loadUrl(String title, int webId){
        Intent intent = new Intent();
        intent.setClass(this, WebViewActivity.class);

        String url = null;
        switch (webId){
            case 1:
                url = "https://www.vendor.example/";
                break;
            case 2:
                url = "https://www.facebook.com/ExampleVendorPage/";
                break;
            case 3:
                // The FAQ case reads the default locale, while ids 4 and 5 read the locale of the
                // resource configuration.
                url = getString(R.string.FAQ_url) + Locale.getDefault().getLanguage();
                break;
            case 4:
                url = getString(R.string.license_agreement_url) + getResources().getConfiguration().locale.getLanguage();
                break;
            case 5:
                url = getString(R.string.privacy_html) + getResources().getConfiguration().locale.getLanguage();
                break;
        }

        // Any id other than 1 to 5 leaves url null, and it is still put into the intent.
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        startActivity(intent);
    }
}
