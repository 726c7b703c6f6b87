package com.evrovan.upd.x1.imageprocess;

/**
 * 图片上的一个标签：类型与文字
 */
public class TagItem {

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_LOCATION = 1;

    private int type;
    private String name;

    public TagItem(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
