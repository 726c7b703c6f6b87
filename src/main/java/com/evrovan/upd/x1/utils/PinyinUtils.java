/*
 * Converts Chinese text to pinyin through pinyin4j. getPingYin joins full lowercase toneless
 * syllables, and getFirstSpell keeps one initial per character. Other characters pass through,
 * except that getFirstSpell strips non-word characters.
 */
package com.evrovan.upd.x1.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {
    /**
     * 将汉字转换为全拼
     * @param src 汉字
     * @return 全拼
     */

    public static String getPingYin(String src)  {

        char[] chars = null;

        // Leading and trailing whitespace is removed before conversion; inner spaces are kept.
        chars = src.trim().toCharArray();

        String[] pinyins = new String[chars.length];

        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);

        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

        // ü is written as v, so 绿 becomes "lv".
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        String result = "";

        int charCount = chars.length;

        try {

            for (int i = 0; i < charCount; i++) {

                // 判断是否为汉字字符

                if (java.lang.Character.toString(chars[i]).matches("[\\u4E00-\\u9FA5]+")) {

                    pinyins = PinyinHelper.toHanyuPinyinStringArray(chars[i], format);

                    if(pinyins!=null) {
                        result += pinyins[0];
                    }


                } else

                    result += java.lang.Character.toString(chars[i]);

            }

            return result;

        } catch (BadHanyuPinyinOutputFormatCombination e1) {

            e1.printStackTrace();

        }

        return result;

    }

    /**
     * 提取每个汉字的首字母
     */
    public static String getFirstSpell(String str) {
        StringBuffer pybf = new StringBuffer();
        char[] arr = str.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < arr.length; i++) {
            // Any char above 128 goes to pinyin4j, and one without a reading (null), such as a
            // full-width symbol, is dropped. ASCII passes through with its case unchanged.
            if (arr[i] > 128) {
                try {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(
                            arr[i], defaultFormat);
                    if (temp != null) {
                        pybf.append(temp[0].charAt(0));
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pybf.append(arr[i]);
            }
        }

        // \W removes everything except letters, digits and underscore, so "张 三!" gives "zs".
        return pybf.toString().replaceAll("\\W", "").trim();
    }

}
