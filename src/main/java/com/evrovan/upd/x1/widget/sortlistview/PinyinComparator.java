package com.evrovan.upd.x1.widget.sortlistview;

import com.evrovan.upd.x1.bean.PhoneContactBean;

import java.util.Comparator;

/**
 * Orders phone contacts by the pinyin of their names; names not starting with a letter ("#") go
 * last.
 */
public class PinyinComparator implements Comparator<PhoneContactBean> {

    @Override
    public int compare(PhoneContactBean o1, PhoneContactBean o2) {
        String p1 = CharacterParser.getInstance().toPinyin(o1.getName()).toUpperCase();
        String p2 = CharacterParser.getInstance().toPinyin(o2.getName()).toUpperCase();
        boolean l1 = CharacterParser.sortLetter(o1.getName()).equals("#");
        boolean l2 = CharacterParser.sortLetter(o2.getName()).equals("#");
        if (l1 != l2) {
            return l1 ? 1 : -1;
        }
        return p1.compareTo(p2);
    }
}
