package com.dramerel.usermsg;

import com.tellevan.basefragment.BaseFragment;
import com.tellevan.entity.Listitem;

/**
 * 积分订单: the orders of type "2", made in the points mall (JiFenMalldanQuren).
 */
public class UserJiFengdingdanListFragment extends UserWodedingdanListFragment {

	public static BaseFragment<Listitem> newInstance(String type, String partType) {
		UserJiFengdingdanListFragment tf = new UserJiFengdingdanListFragment();
		tf.initType(type, partType, "x");
		return tf;
	}

	@Override
	String orderType() {
		return "2";
	}
}
