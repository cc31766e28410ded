/*
 * Fills the three fields from the first listitemfa row whose n_mark is useraddress. On save it
 * requires all three fields to be non-blank, deletes every useraddress row and then inserts one
 * new row.
 */
package com.dramerel.usermsg;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tellevan.dao.DBHelper;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.Utils;
import com.youxiangxinxi.xiaoquzhushou.R;
import com.zalbetix.artivleactivity.BaseFragmentActivity;

import java.util.ArrayList;

/**
 * 收货地址, kept on the phone only: one listitemfa row (n_mark 'useraddress', show_type '3', nid
 * "1") holding the name (title), phone and address, which JiFenMalldanQuren reads on resume. The
 * form starts with the stored row; saving replaces it and closes the screen.
 */
public class UserShouHuoAddressActivity extends BaseFragmentActivity implements View.OnClickListener {
	private EditText name, phone, address;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shouhuo_address);
		name = (EditText) findViewById(R.id.shouhuoren_name);
		phone = (EditText) findViewById(R.id.shouhuoren_phone);
		address = (EditText) findViewById(R.id.shouhuoren_address);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.title_send).setOnClickListener(this);
		try {
			// Only the first returned row is used. If the read throws, the form simply starts
			// empty.
			ArrayList<Listitem> rows = DBHelper.getDBHelper().select("listitemfa", Listitem.class, "n_mark=?", new String[] { "useraddress" }, 0, 1);
			if (rows.size() > 0) {
				name.setText(rows.get(0).title);
				phone.setText(rows.get(0).phone);
				address.setText(rows.get(0).address);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_send:
			// Blank means empty after trim. The break keeps the screen open with the entered text.
			if (name.getText().toString().trim().equals("") || phone.getText().toString().trim().equals("")
					|| address.getText().toString().trim().equals("")) {
				Utils.showToast("请将收货信息填写完整");
				break;
			}
			Listitem item = new Listitem();
			item.title = name.getText().toString().trim();
			item.phone = phone.getText().toString().trim();
			item.address = address.getText().toString().trim();
			// nid "1" and show_type "3" are fixed values for the single address row. Lookups here
			// find it by n_mark.
			item.nid = "1";
			item.n_mark = "useraddress";
			item.show_type = "3";
			ArrayList<Listitem> rows = new ArrayList<Listitem>();
			rows.add(item);
			// Deleting first leaves only the new useraddress row after the insert. The delete sits
			// outside the try, so an exception from it is not caught here.
			DBHelper.getDBHelper().delete("listitemfa", "n_mark=?", new String[] { "useraddress" });
			try {
				// On success the screen closes. On failure a toast shows and the form stays open.
				DBHelper.getDBHelper().insert(rows, "listitemfa", Listitem.class);
				Utils.showToast("收货地址已保存");
				finish();
			} catch (Exception e) {
				Utils.showToast("保存失败");
			}
			break;
		}
	}
}
