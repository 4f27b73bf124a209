/*
 * Maps rows of the xUtils table Item to objects whose name, uid and email columns are public
 * fields.
 */
package com.elvelor.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "Item")
public class Item extends EntityBase {
    @Column(column = "name")
    public String name;
    @Column(column = "uid")
    public int uid;
    @Column(column = "email")
    public String email;
}
