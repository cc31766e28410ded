/*
 * Shows an order confirmation for one points-mall item and submits it to the server. Price, shop
 * id and stock arrive as string extras on the launching intent. The user changes the quantity with
 * plus and minus buttons, and the total is shown as price times quantity. Each time the screen
 * resumes it reloads the saved delivery address from the local database. Confirming starts
 * CurrentAync, which posts the order in the background and closes the screen only on response code
 * "0".
 */
package com.dramerel.gouwuzhan;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.tellevan.app.ShareApplication;
import com.tellevan.dao.DBHelper;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.Utils;
import com.utils.PerfHelper;
import com.dramerel.usermsg.UserShouHuoAddressActivity;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class JiFenMalldanQuren extends BaseFragmentActivity implements View.OnClickListener {

	View address_gone;    // 显示是否有地址的画面
	
	TextView address_text;  // 显示地址
	
	Listitem item;
	
	String addreString = "";  // 地址
	/**
	 * Sent as addressId; it stays "1" unless onResume reads a stored address and replaces it with
	 * that row's nid.
	 */
	String addreStringid = "1";  // 地址id 最好从数据库中取
	
	TextView jiage,youhuijiage,shuliang,zonge; // 商品价格,优惠价格,数量,总额
	
	String item_price;
	
	String item_shopId;
	
	/**
	 * Upper limit for the quantity, parsed again on every plus click.
	 */
	String item_last;  // 该商品的库存
	
    @Override
    public void onCreate(Bundle arg0) {
	    super.onCreate(arg0);
	    setContentView(R.layout.activity_jifenmall_dingdanquren);
	    
	    initview();
    }
    
    
    /**
     * 初始化控件
     */
    private void initview(){
    	// All three extras are kept as strings; a missing or non-numeric price makes
    	// Integer.parseInt throw on the total line below.
    	item_price = getIntent().getStringExtra("price");
    	item_shopId = getIntent().getStringExtra("shopId");
    	item_last = getIntent().getStringExtra("last");
    	
    	shuliang = (TextView) findViewById(R.id.listitem_shuliang);
    	findViewById(R.id.jifenmall_jia).setOnClickListener(this);
    	findViewById(R.id.jifenmall_jian).setOnClickListener(this);
    	
    	zonge = (TextView) findViewById(R.id.gouwu_zonge);
    	// The first total uses whatever quantity the layout text holds, e.g. price "20" and
    	// quantity "1" give "20".
    	zonge.setText(Integer.parseInt(item_price)*Integer.parseInt(shuliang.getText().toString())+"");
    	
    }
    
    
    
    /**
     * Finishes the activity only when the view id is title_back; any other id does nothing.
     */
    public void things(View v) {
    	Intent refreshfintent = new Intent();
	    switch (v.getId()) {
		case R.id.title_back:
			this.finish();
			break;
	    }
    }
    
    
    
    /**
     * Views and listeners are set here rather than in onCreate, so returning from the address
     * picker refreshes the address shown.
     */
    public void onResume() {
    	super.onResume();
    	
    	address_gone = (View) findViewById(R.id.gouwu_dingdan_address_gone);
    	address_text = (TextView) findViewById(R.id.gouwu_address_text);
    	
    	findViewById(R.id.gouwu_address_view).setOnClickListener(this);
    	findViewById(R.id.gouwu_queren).setOnClickListener(this);
    	
    	if (DBHelper.getDBHelper().counts("listitemfa", "n_mark='useraddress'")>0) {
    		try{	
    			ArrayList al =DBHelper.getDBHelper().select("listitemfa", Listitem.class, "show_type='3'", 0, 15);
    			  Data d = new Data();
			      if (al != null) {
				  d.list = al;
			     }  
			      // Any failure here, such as get(0) on an empty list, is only printed; the
			      // placeholder is still hidden and addreString keeps its earlier value.
			      Listitem item = (Listitem) d.list.get(0);
			      
			      address_text.setText(item.title+"  "+item.phone+"\n"+item.address);
			      addreString = item.address;
			      addreStringid = item.nid;
    		}catch(Exception  ex) {
			ex.printStackTrace();
		    }
    		
    		address_gone.setVisibility(View.GONE);
    		
    	}else{
    		// An empty address makes the confirm button show a toast instead of submitting.
    		addreString = "";
    		address_gone.setVisibility(View.VISIBLE);
    	}
    	
    }
    
    protected void onPause() {
    	super.onPause();
    }
    
    
	
	@Override
	public void onClick(View arg0) {
		
		switch (arg0.getId()) {
		case R.id.gouwu_address_view:
			Intent intent = new Intent();
	        intent.setClass(this, UserShouHuoAddressActivity.class);   // 跳转到收货地址选择
	        intent.putExtra("addresstype", "1");
	        startActivity(intent);
			break;
	
		case R.id.jifenmall_jia:
			// Plus works only while stock exceeds the quantity, so with stock 3 the quantity stops
			// at 3 and a toast is shown.
			if(Integer.parseInt(item_last) > Integer.parseInt(shuliang.getText().toString())){
				shuliang.setText((Integer.parseInt(shuliang.getText().toString())+1)+"");
				zonge.setText(Integer.parseInt(item_price)*Integer.parseInt(shuliang.getText().toString())+"");
			}else{
				Utils.showToast("超过剩余份数");
			}
			
			break;
		case R.id.jifenmall_jian:
			// Minus never goes below 1, and the total is recomputed in both branches.
			if(Integer.parseInt(shuliang.getText().toString())<=1){
				shuliang.setText("1");
			}else{
				shuliang.setText((Integer.parseInt(shuliang.getText().toString())-1)+"");
			}
			zonge.setText(Integer.parseInt(item_price)*Integer.parseInt(shuliang.getText().toString())+"");
			break;
		case R.id.gouwu_queren:
			// 确认订单
			if(addreString.equals("")){
				Utils.showToast("地址不能为空");
			}else{
				// The progress dialog shown next is dismissed in onPostExecute.
				new CurrentAync().execute((Void)null);
				Utils.showProcessDialog(this,"正在提交...");
			}
			break;
		}
		
	}

	
	/**
	 * 提交订单
	 */
	class CurrentAync extends AsyncTask<Void, Void, HashMap<String, Object>> {
		public CurrentAync() {
		}

		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			
			param.add(new BasicNameValuePair("addressId", addreStringid));
			param.add(new BasicNameValuePair("mallId", item_shopId));
			param.add(new BasicNameValuePair("num", shuliang.getText().toString()));
			// userId comes from the stored preference "p_user_setting".
			param.add(new BasicNameValuePair("userId", PerfHelper.getStringData("p_user_setting")));
			
			
			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			try {
				String url =getResources().getString(R.string.citylife_jifen_dingdantijiao_list_url);
				String json = DNDataSource.list_FromNET(url, param);
				if (ShareApplication.debug) System.out.println("用户登录返回:"+ json);
				Data data = parseJson(json);
				mhashmap.put("responseCode", data.obj1);
			    mhashmap.put("results", data.list);
			}catch (Resources.NotFoundException e) {
				e.printStackTrace();
				// A null result makes onPostExecute only dismiss the dialog, with no toast.
				return null;
			}catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return mhashmap;
		}

		/**
		 * responseCode is kept as a string in obj1; a nonzero code returns at once and skips
		 * countNum, so {"responseCode":0,"countNum":5} gives obj1 "0" and obj "5". If responseCode
		 * is absent, obj1 is left as Data sets it.
		 */
		public Data parseJson(String json) throws Exception {
			Data data = new Data();
			JSONObject jsonobj = new JSONObject(json);
			if (jsonobj.has("responseCode")) {
					int code = jsonobj.getInt("responseCode");
					if(code!=0){ 
						data.obj1 = jsonobj.getString("responseCode");
					  return data;
					}
				data.obj1 = jsonobj.getString("responseCode");
			}
			if (jsonobj.has("countNum")) {
			     data.obj = jsonobj.getString("countNum");
		    }
			
			return data;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
		    Utils.dismissProcessDialog();
			if (result != null) {
				
				// "1" and any other code besides "0" show the same failure toast and keep the
				// screen open.
				if ("1".equals(result.get("responseCode"))) {
					Utils.showToast("提交订单失败,请稍后再试");
				} else if ("0".equals(result.get("responseCode"))) {
					Utils.showToast("提交订单成功");
					JiFenMalldanQuren.this.finish();
				}else{
					Utils.showToast("提交订单失败,请稍后再试");
				}
			}

		}
	}
	
	
}
