package com.elvelor.bean;

import com.lidroid.xutils.db.annotation.Column;

/**
 * Base of the stored beans: the row id column.
 */
public abstract class EntityBase {
	@Column(column = "id")
	public int id;
}
