/*
 * Shows one product from the Listitem extra and lets the user dial its phone, add it to the cart
 * or open the cart. The cart lives on the phone. Adding inserts the item into the listitemfa
 * table, tagged through show_type with the address type from the intent. GouWuListActivity is then
 * opened with that same address type to list those rows.
 */
package com.dramerel.gouwuzhan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellevan.app.ShareApplication;
import com.tellevan.baseui.BaseActivity;
import com.tellevan.dao.DBHelper;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.Utils;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.util.ArrayList;

/**
 * 商品详情: the product passed in as "item", with 加入购物车 (a listitemfa row with show_type
 * "0"+addresstype) and 购物车 (the cart of that address type).
 */
public class GouWuZhanArticleActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * onCreate dereferences it at once, so the item extra is required, and onClick changes its
	 * fields when adding to the cart.
	 */
	Listitem item;
	String addresstype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_gouwuzhan_activity);
		item = (Listitem) getIntent().getSerializableExtra("item");
		addresstype = getIntent().getStringExtra("addresstype");
		ImageView icon = (ImageView) findViewById(R.id.imgv_sc_listv);
		if (item.icon != null && item.icon.startsWith("http://")) {
			ShareApplication.mImageWorker.loadImage(item.icon, icon);
		} else {
			icon.setImageResource(R.drawable.default_picture);
		}
		((TextView) findViewById(R.id.article_title)).setText(item.title);
		((TextView) findViewById(R.id.article_jiage)).setText("¥" + item.other2);
		((TextView) findViewById(R.id.article_name)).setText("市场价:" + item.other1 + "  已售:" + item.other3);
		((TextView) findViewById(R.id.article_address)).setText(item.address);
		((TextView) findViewById(R.id.article_msg)).setText(item.des);
		Button add = (Button) findViewById(R.id.huodong_yaoyiyao_btn);
		add.setText("加入购物车");
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(this);
		Button cart = (Button) findViewById(R.id.huodong_wodejianghao_btn);
		cart.setText("购物车");
		cart.setVisibility(View.VISIBLE);
		cart.setOnClickListener(this);
		findViewById(R.id.article_phone).setOnClickListener(this);
		findViewById(R.id.title_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.article_phone:
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.phone)));
			break;
		case R.id.huodong_yaoyiyao_btn:
			// show_type is "0" followed by the address type, for example "0" + "2" gives "02",
			// which ties the row to that cart. list_type takes the current time, so each add
			// carries a different list_type.
			item.show_type = "0" + addresstype;
			item.list_type = "gouwu" + System.currentTimeMillis();
			item.getMark();
			ArrayList<Listitem> rows = new ArrayList<Listitem>();
			rows.add(item);
			try {
				// A failed insert is caught and reported by toast. The fields set above stay
				// changed on the item in either case.
				DBHelper.getDBHelper().insert(rows, "listitemfa", Listitem.class);
				Utils.showToast("已加入购物车");
			} catch (Exception e) {
				Utils.showToast("加入购物车失败");
			}
			break;
		case R.id.huodong_wodejianghao_btn:
			Intent intent = new Intent(this, GouWuListActivity.class);
			intent.putExtra("addresstype", addresstype);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void things(View v) {
	}
}
