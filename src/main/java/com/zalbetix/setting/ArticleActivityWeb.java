package com.zalbetix.setting;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youxiangxinxi.xiaoquzhushou.R;

/**
 * A plain web page (actions activity_article_showwebinfo and activity_share_bind): loads the "url"
 * extra when one is given, as the article page's links send it, or else the "m_mainurl" extra, the
 * bind page of SettingFragment; without either (Version's 官方网站) the app's site, app_site_url.
 */
public class ArticleActivityWeb extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_web);
		WebView web = (WebView) findViewById(R.id.article_webvew);
		web.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		if (url == null) {
			url = getIntent().getStringExtra("m_mainurl");
		}
		if (url == null) {
			url = getString(R.string.app_site_url);
		}
		web.loadUrl(url);
	}
}
