/*
 * Shows a web page. Callers build the arguments with the static getArguments(url), and
 * onCreateView loads that url into a WebView with JavaScript enabled.
 */
package com.ixsara.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixsara.R;

/**
 * 网页Fragment：在WebView中打开参数"url"
 */
public class WebFragment extends Fragment {

	/** 打开url所需的参数 */
	public static Bundle getArguments(String url) {
		Bundle args = new Bundle();
		args.putString("url", url);
		return args;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_web, container, false);
		WebView webView = (WebView) view.findViewById(R.id.wb_content);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本WebView中打开
		webView.setWebViewClient(new WebViewClient());
		// This is Fragment's own no-argument getArguments, which returns the bundle given at
		// creation, such as the extras SubActivity passes on.
		webView.loadUrl(getArguments().getString("url"));
		return view;
	}
}
