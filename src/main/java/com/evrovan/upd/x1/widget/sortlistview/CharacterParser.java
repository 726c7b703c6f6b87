package com.evrovan.upd.x1.widget.sortlistview;

import com.evrovan.upd.x1.utils.PinyinUtils;

/**
 * Spells Chinese characters in pinyin, for sorting and indexing contacts by letter.
 */
public class CharacterParser {
    private static final CharacterParser instance = new CharacterParser();

    public static CharacterParser getInstance() {
        return instance;
    }

    /** The pinyin of each Chinese character of the text (lower case, no tones); other characters stay. */
    public String getSelling(String chs) {
        return PinyinUtils.getPingYin(chs);
    }

    public String toPinyin(String chs) {
        return getSelling(chs);
    }

    /** The index letter of a name: the first letter of its pinyin upper-cased, or "#". */
    public static String sortLetter(String name) {
        String pinyin = instance.getSelling(name == null ? "" : name);
        String letter = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
        return letter.matches("[A-Z]") ? letter : "#";
    }
}
