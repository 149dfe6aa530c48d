/*
 * A screen with a title bar and a WebView; tapping the back area finishes it.
 */
package com.bratenor.zhuiju.activity.global.webview;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragmentActivity;

/**
 * Shows one page: the title from extra "key_name", the address from "key_uri".
 */
public class WebViewActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		((TextView) findViewById(R.id.action_title_tv)).setText(getIntent().getStringExtra("key_name"));
		((ImageView) findViewById(R.id.action_back_iv)).setImageResource(R.drawable.go_off);
		findViewById(R.id.action_back_title_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webview_wv);
		// With a plain WebViewClient set, links the page follows load inside this WebView instead
		// of being handed to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("key_uri"));
	}
}
