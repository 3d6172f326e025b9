package com.pritario.app.winelo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

/**
 * Shows the page of extra "url".
 */
public class WebViewActivity extends Activity implements View.OnClickListener {
	ImageButton back;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		back = (ImageButton) findViewById(R.id.backbtn);
		webView = (WebView) findViewById(R.id.webView);
		back.setOnClickListener(this);
		// Links and redirects open here rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
