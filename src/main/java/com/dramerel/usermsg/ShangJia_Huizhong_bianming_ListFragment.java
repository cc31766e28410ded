/*
 * A separate class for the service-entry list. Kind 3 is still chosen only when the type passed to
 * newInstance starts with ShangJia_Huizhong_bianming.
 */
package com.dramerel.usermsg;

import com.tellevan.basefragment.BaseFragment;
import com.tellevan.entity.Listitem;

/** The merchant's own service entries (kind 3). */
public class ShangJia_Huizhong_bianming_ListFragment extends ShangJia_Huizhong_ListFragment {

	public static BaseFragment<Listitem> newInstance(String type, String partType) {
		ShangJia_Huizhong_bianming_ListFragment tf = new ShangJia_Huizhong_bianming_ListFragment();
		tf.initType(type, partType, "");
		return tf;
	}
}
