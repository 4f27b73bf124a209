package com.elvelor.widget;

/**
 * 所有控制点击事件列表项目的接口
 *
 */
public interface IListItem {
	/**
	 * 是否可以点击
	 */
	boolean isClickable();
	/**
	 * 设置是否可以点击
	 */
	void setClickable(boolean clickable);

}
