/*
 * Changes only YaoYiYaoActivity's three hooks: a merchant back fragment, its setJianghao, and a
 * query with official=2 plus the nid of the Listitem passed as the serializable extra "item".
 */
package com.zalbetix.part_activiy;

import android.app.Fragment;

import com.tellevan.entity.Listitem;
import com.utils.PerfHelper;
import com.zalbetix.part_fragment.YaoyiyaoFragmentFanmianShangjia;

/**
 * 摇一摇 for one merchant activity (extra "item").
 */
public class YaoYiYaoShangjiaActivity extends YaoYiYaoActivity {

	@Override
	Fragment newFanmian() {
		return YaoyiyaoFragmentFanmianShangjia.newInstance("YaoyiyaoFragmentFanmianShangjia", "YaoyiyaoFragmentFanmianShangjia");
	}

	@Override
	void setJianghao(String text) {
		((YaoyiyaoFragmentFanmianShangjia) fan).setJianghao(text);
	}

	@Override
	String drawQuery() {
		// Called inside the draw thread's try block, so a missing "item" extra ends in the generic
		// network-error toast.
		return "official=2&sms=" + PerfHelper.getStringData("xiaoqudianhua") + "&draw=1&id="
				+ ((Listitem) getIntent().getSerializableExtra("item")).nid;
	}
}
