package com.evrovan.upd.x1.bean.shopping;

import java.io.Serializable;

/**
 * 商品分组
 */
public class ShoppingTagsItem implements Serializable {

    private int id;
    private String name;
    private int item_num;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getItem_num() {
        return item_num;
    }
}
