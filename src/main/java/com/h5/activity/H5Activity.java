/*
 * Shows a bundled HTML page in a WebView with JavaScript enabled. onCreate reads the h5_index raw
 * resource into a string and loads it with no base URL. The plain WebViewClient keeps link
 * navigation inside this WebView. Back first walks the WebView history before closing the
 * activity, and onDestroy releases the WebView.
 */
package com.h5.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.h5.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * 自己封装的 H5 页面：WebView 打开应用自带的网页（res/raw/h5_index.html）
 */
public class H5Activity extends Activity {
	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_h5_layout);
		((TextView) findViewById(R.id.title_textview)).setText(R.string.h5_title);
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.h5_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadDataWithBaseURL(null, page(), "text/html", "utf-8", null);
	}

	private String page() {
		try (InputStream in = getResources().openRawResource(R.raw.h5_index);
			 Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		} catch (IOException e) {
			return "";
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps through pages opened inside the WebView before leaving the activity.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Released before super.onDestroy(); the field is not used after this.
		webView.destroy();
		super.onDestroy();
	}
}
