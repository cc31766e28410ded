/*
 * Shows one list entry, passed in the launching intent under the extra "item", as a read-only
 * article screen with its title, date, author, a fixed placeholder summary, body text and possibly
 * one picture. onCreate reads the extra before it calls initView, because initView both binds the
 * views and fills them from select_entity. When the intent carries no extras, select_entity stays
 * null and the text views keep whatever the layout gives them.
 */
package com.zalbetix.part_activiy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tellevan.app.ShareApplication;
import com.tellevan.entity.Listitem;
import com.youxiangxinxi.xiaoquzhushou.R;

public class ZixunArticleActivity extends Activity {
    private View btn_back;
    private TabHost current_tabhost;
    private TextView txt_content;
    private TextView txt_time;
    private TextView txt_resource;
    private TextView txt_title;
    private TextView txt_shorNews;
    private ImageView img_news;
    Listitem select_entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_article_zixun);
        // getExtras() returns null when the activity is started with no extras at all; the check
        // avoids a NullPointerException and leaves select_entity null.
        if (getIntent().getExtras()!=null)
            select_entity = (Listitem) getIntent().getExtras().get("item");
        // Adjusts the shared title bar: the back control is shown, the right-hand button is hidden
        // and a fixed heading is set.
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        findViewById(R.id.title_btn_right).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.title_title)).setText("社区头条");

        // initView must run before the listeners are attached, since it is what assigns btn_back
        // and img_news; setting the listeners first would dereference null fields.
        initView();
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              finish();
            }
        });
        img_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();

            }
        });

    }

    public void initView(){
        btn_back = findViewById(R.id.title_back);
        txt_title = (TextView) findViewById(R.id.txtview_information_title_id);
        txt_time = (TextView) findViewById(R.id.txtview_information_time_id);
        txt_resource = (TextView) findViewById(R.id.txtview_information_source_id);
        txt_shorNews = (TextView) findViewById(R.id.txtview_information_shortNews_id);
        txt_content = (TextView) findViewById(R.id.txtview_information_news_id);
        img_news = (ImageView) findViewById(R.id.imgview_information_id);
       if (select_entity!=null){
           txt_title.setText(select_entity.title);
           txt_time.setText(select_entity.u_date);
           txt_resource.setText(select_entity.author);
           // The summary line is always this fixed text; the entity's own fields are not used for
           // it.
           txt_shorNews.setText("暂无简讯");
           txt_content.setText(select_entity.des);
           // Icon strings of ten characters or fewer are treated as having no picture and the
           // image view is hidden.
           if (select_entity.icon!=null&&select_entity.icon.length()>10){
               // Only the first comma-separated URL is shown, e.g. icon " a/1.jpg , a/2.jpg" gives
               // "a/1.jpg".
               String img_url = select_entity.icon.split(",")[0].trim();
               ShareApplication.mImageWorker.loadImage(img_url, img_news);
               img_news.setVisibility(View.VISIBLE);
           }else{
               img_news.setVisibility(View.GONE);
           }
        }
    }
}
