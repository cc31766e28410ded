package com.tellevan.entity;

/**
 * Public data holder; fields stay null until set, including both Integer fields.
 */
public class part extends Entity{
	
	 public String part_rgb; //  部位点击前面的颜色
	 public String part_touch; // 点击后的颜色
	 public String part_untouch; // 点击后其他的颜色用蓝色
	 public String part_name; // 脸部部位
	 public Integer c_id;
	 public String part_sa;//灌注的医疗服务商品id
	 public String part_choise;//已选择服务的显示
	 public String part_type;//0，1，2，2代表选中不可编辑
	 public String part_updatetime;//部位更新时间
	 public Integer part_index;//部位id
}
