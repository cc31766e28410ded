package com.zalbetix.setting;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youxiangxinxi.xiaoquzhushou.R;

/**
 * A plain web page (action activity_article_showwebinfo): loads the "url" extra when one is given,
 * as the article page's links send it; Version opens it without extras.
 */
public class ArticleActivityWeb extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_web);
		WebView web = (WebView) findViewById(R.id.article_webvew);
		web.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			web.loadUrl(url);
		}
	}
}
