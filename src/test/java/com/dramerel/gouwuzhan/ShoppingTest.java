/*
 * Exercises the shopping screens under Robolectric: the city and community product tabs, the
 * category popup, a product's detail with add-to-cart, and the cart's delete-one, clear-all and
 * recreation. Each test starts with city 27 and community 2701 stored. The list helper waits out
 * the tabs' delayed load before polling for the expected row count. product builds an item with a
 * fixed market price, current price and sales count.
 */
package com.dramerel.gouwuzhan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dramerel.usermsg.NeighbourTest;
import com.tellevan.basefragment.LoadMoreListFragment;
import com.tellevan.dao.DBHelper;
import com.tellevan.entity.Listitem;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.AppTest;
import com.youxiangxinxi.xiaoquzhushou.R;
import com.zalbetix.part_asynctask.GouWuZanPartThread;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ShoppingTest extends AppTest {
	/**
	 * The city tab's fragment is tagged with its title button's id as a string, and the cart
	 * list's fragment is tagged FAV_TAG.
	 */
	static final String CITY = R.id.title_yes + "", CART = "FAV_TAG";

	@Before
	public void place() {
		PerfHelper.setInfo("p_city_no", "27");
		PerfHelper.setInfo("xiaoquuservillageid", "2701");
	}

	/** Waits until the list of the fragment tagged tag holds n rows (after the tabs' 200 ms delay). */
	static ListView list(FragmentActivity a, String tag, int n) {
		// Idles 250 ms, past the tabs' delay, before looking up the fragment by its tag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		LoadMoreListFragment<?> f = (LoadMoreListFragment<?>) a.getSupportFragmentManager().findFragmentByTag(tag);
		// The test fails by timeout if the adapter never reaches n rows.
		waitFor(() -> f.mListview.getAdapter() != null && f.mListview.getAdapter().getCount() == n);
		return f.mListview;
	}

	static TextView text(View v, int id) {
		return (TextView) v.findViewById(id);
	}

	static View row(ListView l, int position) {
		return l.getAdapter().getView(position, null, l);
	}

	/** Opens the category popup and gives its list. */
	static ExpandableListView popup(GouWuZhanListActivity a) {
		a.findViewById(R.id.title_left_view).performClick();
		// The popup is read as the latest PopupWindow, so the click must have shown it already.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		return (ExpandableListView) p.getContentView().findViewById(R.id.pop_list);
	}

	static Listitem product(String id, String title) {
		Listitem item = new Listitem();
		item.nid = id;
		item.title = title;
		// other1 is the market price, other2 the current price and other3 the count sold, as the
		// row labels show for the first product.
		item.other1 = "18";
		item.other2 = "12.5";
		item.other3 = "36";
		return item;
	}

	@Test
	public void listsCityAndCommunityProducts() {
		GouWuZhanListActivity a = start(GouWuZhanListActivity.class, new Intent());
		ListView l = list(a, CITY, 4);
		View r = row(l, 0);
		assertEquals("新鲜苹果", text(r, R.id.listitem_title).getText().toString());
		// Prices get two decimals: 12.5 shows as 12.50, and 18 as 市场价:18.00.
		assertEquals("12.50", text(r, R.id.listitem_dangqianjiage).getText().toString());
		assertEquals("市场价:18.00", text(r, R.id.listitem_yonghuijiage).getText().toString());
		// The market price is struck through.
		assertTrue((text(r, R.id.listitem_yonghuijiage).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("已售:36", text(r, R.id.listitem_juli).getText().toString());
		// a product without its prices shows none
		Listitem bare = product("9", "散装大米");
		// With both prices empty, the current price shows as empty text rather than a formatting
		// error.
		bare.other1 = bare.other2 = "";
		r = ((GouWuZhanListFragment) a.getSupportFragmentManager().findFragmentByTag(CITY)).getListItemview(null, bare, 0);
		assertEquals("", text(r, R.id.listitem_dangqianjiage).getText().toString());
		a.findViewById(R.id.title_no).performClick();
		// The community tab's fragment is tagged with its button's id and holds two products.
		l = list(a, R.id.title_no + "", 2);
		assertEquals("重庆啤酒", text(row(l, 1), R.id.listitem_title).getText().toString());
	}

	@Test
	public void filtersByCategory() throws Exception {
		// no categories stored yet: the built-in four
		ExpandableListView p = popup(start(GouWuZhanListActivity.class, new Intent()));
		// With no stored categories, the popup uses the built-in groups, and the first of them is
		// 果蔬.
		assertEquals("果蔬", text(p.getExpandableListAdapter().getGroupView(0, false, null, p), R.id.item_text2).getText());
		GouWuZanPartThread t = new GouWuZanPartThread(RuntimeEnvironment.getApplication());
		t.start();
		// Runs the category fetch thread to completion so the next screen reads the stored
		// categories.
		t.join();
		GouWuZhanListActivity a = start(GouWuZhanListActivity.class, new Intent());
		list(a, CITY, 4);
		// after a visit to the other tab, the filter reloads the tab shown
		a.findViewById(R.id.title_no).performClick();
		list(a, R.id.title_no + "", 2);
		a.findViewById(R.id.title_yes).performClick();
		list(a, CITY, 4);
		p = popup(a);
		View group = p.getExpandableListAdapter().getGroupView(0, false, null, p);
		assertEquals("所有", text(group, R.id.item_text1).getText());
		assertEquals("土特产", text(group, R.id.item_text4).getText());
		// The group's expand icon, not the group row, expands it.
		group.findViewById(R.id.item_img2).performClick();
		assertTrue(p.isGroupExpanded(0));
		GridView g = (GridView) p.getExpandableListAdapter().getChildView(0, 0, true, null, p);
		// The first group's only child is one grid with three entries.
		assertEquals(3, g.getAdapter().getCount());
		View sub = g.getAdapter().getView(1, null, g);
		assertEquals("水果", ((TextView) sub).getText());
		sub.performClick();
		// Choosing a subcategory stores its id, 101, under xiaoqugaowuerjisa, and the city list
		// reloads to the one matching product.
		assertEquals("101", PerfHelper.getStringData("xiaoqugaowuerjisa"));
		ListView l = list(a, CITY, 1);
		assertEquals("新鲜苹果", text(row(l, 0), R.id.listitem_title).getText().toString());
	}

	@Test
	public void detailAddsToCartAndOpensIt() {
		GouWuZhanListActivity list = start(GouWuZhanListActivity.class, new Intent());
		// Position 2 opens the third product's detail.
		list(list, CITY, 4).performItemClick(null, 2, 2);
		Intent i = next(list);
		// The city tab gives addresstype 1, and the detail passes it on to the cart.
		assertEquals("1", i.getStringExtra("addresstype"));
		GouWuZhanArticleActivity a = start(GouWuZhanArticleActivity.class, i);
		assertEquals("麻辣牛肉干", text(a.getWindow().getDecorView(), R.id.article_title).getText());
		a.findViewById(R.id.huodong_yaoyiyao_btn).performClick();
		assertEquals("已加入购物车", toast());
		// A cart row's show_type is 0 followed by the addresstype, so '01' here.
		assertEquals(1, DBHelper.getDBHelper().counts("listitemfa", "show_type='01'"));
		a.findViewById(R.id.huodong_wodejianghao_btn).performClick();
		i = next(a);
		assertEquals(GouWuListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("addresstype"));
	}

	@Test
	public void cartDeletesOneAndClears() {
		// addresstype 0 gives cart rows with show_type '00', apart from the city cart's '01'.
		Intent i = new Intent().putExtra("addresstype", "0");
		String[] titles = { "新鲜苹果", "重庆啤酒", "有机青菜" };
		for (int n = 0; n < 3; n++) {
			GouWuZhanArticleActivity a = start(GouWuZhanArticleActivity.class,
					new Intent(i).putExtra("item", product(n + "", titles[n])));
			a.findViewById(R.id.huodong_yaoyiyao_btn).performClick();
		}
		GouWuListActivity c = start(GouWuListActivity.class, i);
		// Three adds of distinct products give three cart rows.
		ListView l = list(c, CART, 3);
		assertEquals("重庆啤酒", text(row(l, 1), R.id.listitem_title).getText().toString());
		// The long press on row 1 is consumed and asks for confirmation, and confirming deletes
		// that product.
		assertTrue(l.getOnItemLongClickListener().onItemLongClick(l, null, 1, 1));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> l.getAdapter().getCount() == 2);
		// Two stored rows remain for addresstype 0.
		assertEquals(2, DBHelper.getDBHelper().counts("listitemfa", "show_type='00'"));
		c.findViewById(R.id.title_btn_right).performClick();
		// The right title button clears this cart's rows and closes the screen.
		assertEquals(0, DBHelper.getDBHelper().counts("listitemfa", "show_type='00'"));
		assertTrue(c.isFinishing());
		// A recreated cart must still hold one list.
		assertTrue(NeighbourTest.recreatedWithOneList(GouWuListActivity.class, i));
	}
}
