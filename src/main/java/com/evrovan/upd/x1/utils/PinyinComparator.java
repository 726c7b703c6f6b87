/*
 * Sorts friends so that names whose first pinyin character is A to Z come before all others, then
 * by full PinYin within each group. For example, "li" sorts before "wang", and both sort before
 * "#abc".
 */
package com.evrovan.upd.x1.utils;

import com.evrovan.upd.x1.bean.TMFriendBean;

import java.util.Comparator;

public class PinyinComparator implements Comparator<TMFriendBean> {
    @Override
    public int compare(TMFriendBean o1, TMFriendBean o2) {
        //按照名字的拼音顺序排序
        return sort(o1,o2);
    }

    private int sort(TMFriendBean o1,TMFriendBean o2){
        // Upper-casing makes lowercase initials fall in the A to Z group too.
        char pinyin1 = o1.FirstPinYin.toUpperCase().charAt(0);
        char pinyin2 = o2.FirstPinYin.toUpperCase().charAt(0);
        if (pinyin1>='A'&&pinyin1<='Z'){
            if (pinyin2>='A'&&pinyin2<='Z'){
                return o1.PinYin.compareTo(o2.PinYin);
            }else {
                return -1;
            }
        }else {
            if (pinyin2>='A'&&pinyin2<='Z'){
                return 1;
            }else {
                return o1.PinYin.compareTo(o2.PinYin);
            }
        }
    }
}
