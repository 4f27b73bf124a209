/* Stand-in for xUtils (not served by any registry): @OnClick(ids) marks a method m(View) ViewUtils.inject binds as click listener. */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	/**
	 * No parentId element here, unlike xUtils' OnClick.
	 */
	int[] value();
}
