/*
 * Opens the "url" extra in an in-app WebView with JavaScript and DOM storage on, shows each page's
 * title in the title bar, and lets back step through page history before closing. The content view
 * is set before initView because the views are looked up there. The WebView is destroyed before
 * the base class removes the screen from the application's list.
 */
package com.brivalio.qiyunxinim.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.sict.heshiuniversity.R;

/**
 * 网页（OA 应用、新闻、公众号菜单、横幅）：在应用内打开 "url"，标题取网页标题，返回先退网页历史
 */
public class OaWebViewActivity extends BaseActivity {
	private WebView webView;
	private TextView titleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oa_webview);
		QYXApplication.getInstance().addActivity(this);
		initView();
		initListener();
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {
		titleTv = (TextView) findViewById(R.id.title_textview);
		webView = (WebView) findViewById(R.id.oa_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView rather than handing it
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				titleTv.setText(title);
			}
		});
	}

	@Override
	protected void initListener() {
		// Passes null because there is no input whose keyboard must be hidden before closing.
		backListener(null);
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
