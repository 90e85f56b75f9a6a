/*
 * Opens a remote goods-search page for a search key inside a WebView. Before loading, it signs the
 * request parameters. When a seekKey extra is present, ParamsEncrypt signs a parameter map using
 * the stored secret and interface values, and the sign is appended to the query string. Link
 * navigation stays inside the WebView, and the back key walks its history before leaving the
 * screen. Without seekKey nothing is loaded.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.weldevel.R;

import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.smiiler.skin.haoyaoshi.ParamsEncrypt;

import java.util.HashMap;
import java.util.Map;

/**
 * 好药师页面
 */
@SuppressLint("NewApi")
public class KepuHaoyaoshiActivity extends BasicActivity {
	private WebView goto_haoyaoshi;
	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goto_haoyaoshi_view);
		init();
		goto_haoyaoshi = findViewById(R.id.goto_haoyaoshi, WebView.class);
		try {
			// Removes the searchBoxJavaBridge_ JavaScript interface from the WebView; any
			// exception thrown here is ignored.
			goto_haoyaoshi.removeJavascriptInterface("searchBoxJavaBridge_");
		} catch (Exception e) {
		}
		progress = findViewById(R.id.progress_bar, ProgressBar.class);

		String seekKey = getIntent().getStringExtra("seekKey");
		if (seekKey != null) {
			// The progress bar stays visible until the first page finishes or a link is followed.
			progress.setVisibility(View.VISIBLE);
			// 生成签名
			Map<String, String[]> paramMap = new HashMap<String, String[]>();
			// Each value is wrapped in a one-element array, the shape generateSign takes for its
			// parameter map.
			paramMap.put("method", new String[] { "register" });
			paramMap.put("openId", new String[] { "" + GlobalSettings.sUid });
			paramMap.put("fd_uuid", new String[] { "YOUR_FD_UUID" });
			paramMap.put("UserState", new String[] { "1" });
			paramMap.put("seekKey", new String[] { seekKey });
			paramMap.put("entrance", new String[] { "goodsSeekDetails" });
			String sign = ParamsEncrypt.generateSign(GlobalSettings.secretKey,
					GlobalSettings.orderInterface, paramMap);
			// Only seekKey, entrance and sign go through Uri.encode; the other values are
			// concatenated as they are.
			String url = "http://m.ehaoyao.com:8081/webrGoodsList.do?method=register&openId="
					+ GlobalSettings.sUid
					+ "&UserState=1&fd_uuid=YOUR_FD_UUID&seekKey="
					+ Uri.encode(seekKey)
					+ "&entrance="
					+ Uri.encode(GlobalSettings.orderInterface)
					+ "&sign="
					+ Uri.encode(sign);
			// 设置WebView支持JavaScript脚本
			WebSettings webSettings = goto_haoyaoshi.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setAllowFileAccess(false);// 不允许访问文件数据
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webSettings.setDomStorageEnabled(true);
			webSettings.setDatabaseEnabled(true);
			goto_haoyaoshi.setWebChromeClient(new WebChromeClient());
			goto_haoyaoshi.loadUrl(url);
			goto_haoyaoshi.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loads every link in this same WebView and returns true, so navigation is not
					// handed to another app. The progress bar is hidden at that point.
					progress.setVisibility(View.GONE);
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					progress.setVisibility(View.GONE);
				}
			});
		}
	}

	// 设置回退
	// 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history. With no history left, it calls onBackPressed and
		// returns false. Every other key goes to the superclass.
		boolean ret = true;
		if ((goto_haoyaoshi.canGoBack()) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			goto_haoyaoshi.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			ret = false;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
