/*
 * Binds a list of Listitem replies into rows showing avatar, name, text, floor number with
 * relative time, and the sub-comments held as a JSON array in img_list_2. Up to two sub-comments
 * appear inline in content1 and content2; the "more" link swaps them for a nested TestListView
 * backed by ListAdapter. Each sub-comment goes through showContent, which renders HTML and adds a
 * louzhu badge when its user equals item.other3. Tapping the reply button or a sub-comment opens
 * the input bar and writes pid and receiverId into the host activity chosen by type: "1" for
 * BBSArticleActivity, "2" for ArticleCommentsActivity.
 */
package com.dramerel.bbs;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zalbetix.view.TestListView;
import com.tellevan.dao.Urls;
import com.tellevan.entity.Listitem;
import com.volley.msg.BitmapCache;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<Listitem> list;

	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	private Context context;
	private RelativeLayout kanpinglun_rl, pinglun_rl;
	private EditText pinglun_content;
	private ListAdapter adapter;
	private BBSArticleActivity articleActivity;
	private ArticleCommentsActivity commentsActivity;
	private String type;//判断是是从帖子列表过来的/是从帖子详情过来的

	/**
	 * The activity argument is cast by type; any type other than "1" or "2" leaves both host
	 * fields null, and the reply listeners then do nothing beyond showing the input bar.
	 */
	public ReviewAdapter(Context context, List<Listitem> list,
			RelativeLayout kanpinglun_rl, RelativeLayout pinglun_rl,
			EditText pinglun_content,Object activity,String type) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		this.kanpinglun_rl = kanpinglun_rl;
		this.pinglun_rl = pinglun_rl;
		this.pinglun_content = pinglun_content;
		this.type = type;

		// Each adapter builds its own Volley queue; avatars and the louzhu badge both load through
		// mImageLoader with a BitmapCache.
		mQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache(context));

		if("1".equals(type)){
			articleActivity = (BBSArticleActivity) activity;
		}else if("2".equals(type)){
			commentsActivity = (ArticleCommentsActivity) activity;
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Row views are recycled: a new row finds its views once and keeps them in a ViewHolder
		// tag, so the fields below are set again on each bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_bbs_pl, null);
			holder = new ViewHolder();
			holder.pinglun_btn = (ImageView) convertView
					.findViewById(R.id.pinglun_btn);
			holder.name = (TextView) convertView.findViewById(R.id.name_text);
			holder.time = (TextView) convertView.findViewById(R.id.time_text);
			holder.title = (TextView) convertView.findViewById(R.id.title_text);
			holder.content1 = (TextView) convertView
					.findViewById(R.id.content_text1);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon_iv);
			holder.content2 = (TextView) convertView
					.findViewById(R.id.content_text2);
			holder.more = (TextView) convertView.findViewById(R.id.more_pinglun);
			holder.lv = (TestListView) convertView.findViewById(R.id.huifu_lv);
			holder.pinglun_fgx = (ImageView) convertView.findViewById(R.id.pinglun_fgx);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Listitem item = list.get(position);
		// Only an icon string longer than 10 characters is fetched; null, empty or shorter values
		// show the default pinglun_ic, which also stands in while loading and on error.
		if (item.icon != null && !"".equals(item.icon)
				&& item.icon.length() > 10) {
			ImageLoader.ImageListener listener = ImageLoader
					.getImageListener(holder.icon, R.drawable.pinglun_ic,
							R.drawable.pinglun_ic);
			mImageLoader.get(item.icon, listener);
		} else {
			holder.icon.setImageResource(R.drawable.pinglun_ic);
		}

		holder.name.setText(item.title);
		holder.title.setText(item.des);
		// Example: isad "3" and a u_date twenty minutes ago give "3楼        20分钟前".
		holder.time.setText(item.isad + "楼        "
				+ BBSService.GetTimeDifference(item.u_date));

		// A fresh listener per bind keeps the button tied to this position's item after the view
		// is recycled.
		holder.pinglun_btn.setOnClickListener(new MypinglunClick(item));
		
		JSONArray array;
		try {
			// If img_list_2 is not a JSON array or a comment lacks a key, the row shows no comments,
			// as with an empty array, rather than what the recycled view showed.
			array = new JSONArray(item.img_list_2);
			// The "more" listener captures this row's array and views, so expanding shows this
			// item's comments.
			holder.more.setOnClickListener(new MyAllPinglunClick(array,item.other3,holder.lv,holder.content1,holder.content2,holder.more));
			int length = array.length();
			// Count decides the layout: 0 hides all, 1 fills content1, 2 fills both, and 3 or more
			// also shows "more"; e.g. 5 comments show the first two inline.
			if(length == 0){
				 //没有评论的情况：全部隐藏
				holder.pinglun_fgx.setVisibility(View.GONE);
				holder.lv.setVisibility(View.GONE);
				holder.content1.setVisibility(View.GONE);
				holder.content2.setVisibility(View.GONE);
				holder.more.setVisibility(View.GONE);
				
			}else if(length == 1){
				//有一条评论的情况：显示一条评论
				holder.pinglun_fgx.setVisibility(View.VISIBLE);
				holder.content1.setVisibility(View.VISIBLE);
				holder.content2.setVisibility(View.GONE);
				holder.lv.setVisibility(View.GONE);
				holder.more.setVisibility(View.GONE);
				
				JSONObject jsonObject = array.getJSONObject(0);
				String user = jsonObject.getString("user");
				String receiver = jsonObject.getString("receiver");
				// An empty or "0" receiver counts as a reply to the post itself, so no "回复" part
				// is rendered; any other receiver adds it.
				if("".equals(receiver)||receiver==null||"0".equals(receiver)){//回复楼主
					// The badge is added when the comment's user equals item.other3.
					if(user.equals(item.other3)){
						showContent(holder.content1, jsonObject,true,false);
					}else{
						showContent(holder.content1, jsonObject,false,false);
					}
				}else{//回复其他用户
					if(user.equals(item.other3)){
						showContent(holder.content1, jsonObject,true,true);
					}else{
						showContent(holder.content1, jsonObject,false,true);
					}
				}
				
			}else{
				//有两条以上评论情况：显示两条评评论
				holder.pinglun_fgx.setVisibility(View.VISIBLE);
				holder.content1.setVisibility(View.VISIBLE);
				holder.content2.setVisibility(View.VISIBLE);
				holder.lv.setVisibility(View.GONE);
				if(length==2){
					holder.more.setVisibility(View.GONE);
				}else if(length>2){
					holder.more.setVisibility(View.VISIBLE);
				}


				JSONObject jsonObject = array.getJSONObject(0);
				JSONObject jsonObject1 = array.getJSONObject(1);

				String user1 = jsonObject.getString("user");
				String receiver1 = jsonObject.getString("receiver");

				String user2 = jsonObject1.getString("user");
				String receiver2 = jsonObject1.getString("receiver");

				// Same rules as the single-comment case, applied to the first and second entries
				// separately.
				if("".equals(receiver1)||receiver1==null||"0".equals(receiver1)){//回复楼主
					if(user1.equals(item.other3)){
						showContent(holder.content1, jsonObject,true,false);
					}else{
						showContent(holder.content1, jsonObject,false,false);
					}
				}else{//回复其他用户
					if(user1.equals(item.other3)){
						showContent(holder.content1, jsonObject,true,true);
					}else{
						showContent(holder.content1, jsonObject,false,true);
					}
				}

				if("".equals(receiver2)||receiver2==null||"0".equals(receiver2)){//回复楼主
					if(user2.equals(item.other3)){
						showContent(holder.content2, jsonObject1,true,false);
					}else{
						showContent(holder.content2, jsonObject1,false,false);
					}
				}else{//回复其他用户
					if(user2.equals(item.other3)){
						showContent(holder.content2, jsonObject1,true,true);
					}else{
						showContent(holder.content2, jsonObject1,false,true);
					}
				}
			}
		} catch (Exception e) {
			holder.pinglun_fgx.setVisibility(View.GONE);
			holder.lv.setVisibility(View.GONE);
			holder.content1.setVisibility(View.GONE);
			holder.content2.setVisibility(View.GONE);
			holder.more.setVisibility(View.GONE);
		}
		return convertView;
	}

			/**
			 * Builds one HTML line: userName in blue, an optional badge image, a colon, then for
			 * replies "回复 receiverName:" before conent, and addtime in grey 12px as relative time.
			 * With isLouzhu false the img markup is left out of the string. A missing key throws
			 * and abandons the method, leaving the view's earlier text and listener.
			 */
			public void showContent(TextView content,JSONObject jsonObject,boolean isLouzhu,boolean isHuifu){
				try {
					String time = BBSService.GetTimeDifference(jsonObject.getString("addtime"));
					String conent = jsonObject.getString("conent");
					String userName = jsonObject.getString("userName");
					String receiverName = jsonObject.getString("receiverName");

					// Badge URL is Urls.main plus img/louzhu_tb.png, resolved by LouzhuGetter at
					// render time.
					String louzhu = "<img src=\"" + Urls.main + "img/louzhu_tb.png\"/>";
					String html = "<html><font color=\"#036eb8\">"+userName;
					String html2;
					if(isHuifu){
						html2 = ":</font>&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"#231816\">" +
								"&nbsp;&nbsp;回复&nbsp;&nbsp;"+receiverName+":&nbsp;&nbsp;&nbsp;&nbsp;"+conent+"</font>&nbsp;&nbsp;&nbsp;&nbsp;<span style=\"font-size:12px\"><font color=\"#929292\">"+time+"</font></span></html>";
					}else{
						html2 = ":</font>&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"#231816\">"+conent+"</font>&nbsp;&nbsp;&nbsp;&nbsp;<span style=\"font-size:12px\"><font color=\"#929292\">"+time+"</font></span></html>";
					}
					System.out.println(html+louzhu+html2);
					if(isLouzhu){
						content.setText(Html.fromHtml(html+louzhu+html2, new LouzhuGetter(content), null));
					}else{
						content.setText(Html.fromHtml(html+html2));
					}
					// Tapping the comment makes it the reply target: its pid and user become pid
					// and receiverId.
					content.setOnClickListener(new HuifuOnclick(jsonObject.getString("pid"),jsonObject.getString("user")));
				} catch (Exception e) {
				}
			}


	/**
	 * Loads the louzhu badge through Volley: the image's drawable is filled when the picture
	 * arrives, and the text is set again so its line makes room for it.
	 */
	private class LouzhuGetter implements Html.ImageGetter {
		private TextView content;

		public LouzhuGetter(TextView content) {
			this.content = content;
		}

		@Override
		public Drawable getDrawable(String source) {
			// fromHtml needs a drawable at once, so an empty LevelListDrawable is returned and
			// filled later by the callback.
			final LevelListDrawable d = new LevelListDrawable();
			mImageLoader.get(source, new ImageLoader.ImageListener() {
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					// Volley's ImageLoader may call first with a null bitmap while the request is
					// pending; only a real bitmap is used.
					if (response.getBitmap() != null) {
						d.addLevel(0, 0, new BitmapDrawable(context.getResources(), response.getBitmap()));
						d.setBounds(0, 0, response.getBitmap().getWidth(), response.getBitmap().getHeight());
						content.setText(content.getText());
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
			return d;
		}
	}

	/**
	 * Reply to one sub-comment: the comment bar is swapped for the input bar and the host activity
	 * gets the comment's pid and user as the target.
	 */
	private class HuifuOnclick implements OnClickListener{
		private String pid;
		private String receiverId;

		public HuifuOnclick(String pid,String receiverId){
			this.pid = pid;
			this.receiverId = receiverId;
		}
		@Override
		public void onClick(View v) {
			kanpinglun_rl.setVisibility(View.GONE);
			pinglun_rl.setVisibility(View.VISIBLE);
			// Focus must be set before openJianpang2, which shows the keyboard for the activity's
			// current focus.
			pinglun_content.requestFocus();
			if("1".equals(type)){
				CommUtils.openJianpang2(articleActivity);
				articleActivity.pid = pid;
				articleActivity.receiverId = receiverId;
			}else if("2".equals(type)){
				CommUtils.openJianpang2(commentsActivity);
				commentsActivity.pid = pid;
				commentsActivity.receiverId = receiverId;
			}
		}
	}




	private class ViewHolder {
		ImageView pinglun_btn;
		TextView name,time,title,content1,content2,more;
		ImageView icon,pinglun_fgx;
		TestListView lv;
	}

	/**
	 * Reply to the floor itself: the target is item.nid with item.shangjia as receiver.
	 */
	private class MypinglunClick implements OnClickListener {

		Listitem item;

		public MypinglunClick(Listitem item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			kanpinglun_rl.setVisibility(View.GONE);
			pinglun_rl.setVisibility(View.VISIBLE);
			pinglun_content.requestFocus();
			if("1".equals(type)){
				CommUtils.openJianpang2(articleActivity);
				articleActivity.pid = item.nid;
				articleActivity.receiverId = item.shangjia;
			}else if("2".equals(type)){
				CommUtils.openJianpang2(commentsActivity);
				commentsActivity.pid = item.nid;
				commentsActivity.receiverId = item.shangjia;
			}

		}
	}
	
	/**
	 * louzhuId receives item.other3, and ListAdapter only compares it with each comment's user to
	 * choose the badge.
	 */
	private class MyAllPinglunClick implements OnClickListener{
		private JSONArray array;
		private String louzhuId;
		private TestListView lv;
		private TextView content1,content2,more;
		public MyAllPinglunClick(JSONArray array,String louzhuId,TestListView lv,TextView content1,TextView content2,TextView more){
			this.array = array;
			this.louzhuId = louzhuId;
			this.lv = lv;
			this.more = more;
			this.content1 = content1;
			this.content2 = content2;
		}

		@Override
		public void onClick(View v) {
			// Expanding hides the two inline previews and the link, showing every comment in the
			// array, including the first two, in the nested list.
			lv.setVisibility(View.VISIBLE);
			content1.setVisibility(View.GONE);
			content2.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			
			// The adapter field is replaced on each tap; each nested list keeps its own
			// ListAdapter.
			adapter = new ListAdapter(context,array,louzhuId);
			lv.setAdapter(adapter);
		}
	}
	
	/**
	 * Lists all sub-comments of one floor, applying the same receiver and louzhu rules as the
	 * inline preview and rendering through the outer showContent.
	 */
	private class ListAdapter extends BaseAdapter{

			private LayoutInflater inflater;
			private JSONArray array;
			private String louzhuId;

			public ListAdapter(Context context,JSONArray array,String louzhuId){
				inflater = LayoutInflater.from(context);
				this.array = array;
				this.louzhuId = louzhuId;
			}
			
			@Override
			public int getCount() {
				return array.length();
			}

			@Override
			public Object getItem(int position) {
				// An index outside the array is printed and null is returned.
				JSONObject jo = null;
				try {
					jo = array.getJSONObject(position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return jo;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.list_bbs_pl_item, null);
					holder = new ViewHolder();
					// The item layout's name_text view holds the whole rendered comment.
					holder.content = (TextView) convertView.findViewById(R.id.name_text);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				try {
					JSONObject jsonObject = array.getJSONObject(position);
					String user = jsonObject.getString("user");
					String receiver = jsonObject.getString("receiver");
					
					if("".equals(receiver)||receiver==null||"0".equals(receiver)){//回复楼主
						if(user.equals(louzhuId)){
							showContent(holder.content, jsonObject,true,false);
						}else{
							showContent(holder.content, jsonObject,false,false);
						}
					}else{//回复其他用户
						if(user.equals(louzhuId)){
							showContent(holder.content, jsonObject,true,true);
						}else{
							showContent(holder.content, jsonObject,false,true);
						}
					}
				} catch (Exception e) {
				}
				return convertView;
			}

			private class  ViewHolder {
				TextView content;
			}

		}
}
