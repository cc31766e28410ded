/*
 * A separate class for the draw list. Kind 1 is still chosen only when the type passed to
 * newInstance starts with ShangJia_Huizhong_yaojiang.
 */
package com.dramerel.usermsg;

import com.tellevan.basefragment.BaseFragment;
import com.tellevan.entity.Listitem;

/** The merchant's own draws (kind 1). */
public class ShangJia_Huizhong_yaojiang_ListFragment extends ShangJia_Huizhong_ListFragment {

	public static BaseFragment<Listitem> newInstance(String type, String partType) {
		ShangJia_Huizhong_yaojiang_ListFragment tf = new ShangJia_Huizhong_yaojiang_ListFragment();
		tf.initType(type, partType, "");
		return tf;
	}
}
