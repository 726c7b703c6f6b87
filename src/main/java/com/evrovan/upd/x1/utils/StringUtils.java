/*
 * Static string helpers: null, empty and whitespace checks, half-width and full-width character
 * conversion, string resource lookup, truncation, URL query parsing, zero-padding, and turning a
 * price in cents into display text.
 */
package com.evrovan.upd.x1.utils;

import com.evrovan.upd.x1.app.AppContext;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class StringUtils
{

    /**
     * Holds a single space, not an empty string.
     */
    public static final String EMPTY = " ";

    public static boolean isEmpty(String str)
    {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str)
    {
        return !isEmpty(str);
    }

    public static boolean isBlank(String str)
    {
        // Null, empty, or only characters that Character.isWhitespace accepts counts as blank.
        if (str == null || str.length() == 0)
        {
            return true;
        }
        int strLen = str.length();
        for (int i = 0; i < strLen; i++)
        {
            if (!Character.isWhitespace(str.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }

    public static boolean isBlankOr(String... args)
    {
        // True when any argument is blank, and also when no arguments are passed.
        if (args.length > 0)
        {
            for (String arg : args)
            {
                if (isBlank(arg))
                {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public static boolean isBlankAnd(String... args)
    {
        // True only when every argument is blank; with no arguments the result stays true.
        boolean result = true;
        for (String arg : args)
        {
            result = result && isBlank(arg);
        }
        return result;
    }

    public static boolean isNotBlank(String str)
    {
        return !isBlank(str);
    }

    /**
     * 半角转全角
     */
    public static String ToSBC(String input)
    {
        // A space becomes the ideographic space U+3000 (12288). Every other character below 127,
        // control characters included, moves up by 65248 into the full-width forms block, so 'A'
        // (65) becomes 65313; other characters are left as they are.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++)
        {
            if (c[i] == ' ')
            {
                c[i] = 12288;
            }
            else if (c[i] < 127)
            {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    /*
    获取string资源
     */
    public static String getString(int resId)
    {
        return AppContext.getContext().getString(resId);
    }

    /**
     * 获取string资源
     */
    public static String getString(int resId, String arg)
    {
        return AppContext.getContext().getString(resId, arg);
    }

    /**
     * 全角转半角
     */
    public static String ToDBC(String input)
    {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++)
        {
            // Reverses ToSBC for U+3000 and for the full-width range 65281 to 65374: 65313 minus
            // 65248 gives 'A' (65).
            if (c[i] == 12288)
            {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    public static String subString(String string, int cnt)
    {
        // Appends "..." only when the string is cut: ("abcdef", 3) gives "abc..."; null, empty or
        // short strings come back unchanged.
        if(Utils.isEmpty(string) || string.length()<=cnt)
            return string;
        return string.substring(0,cnt)+"...";
    }

    private static String TruncateUrlPage(String strURL)
    {
        String strAllParam = null;
        // The whole URL is trimmed and lowercased, so parsed keys and values come back lowercase;
        // the result is the last piece after a '?', or null when there is none.
        strURL = strURL.trim().toLowerCase();

        String[] arrSplit = null;
        arrSplit = strURL.split("[?]");

        if (strURL.length() > 1)
        {
            if (arrSplit.length > 1)
            {
                for (int i = 1; i < arrSplit.length; i++)
                {
                    strAllParam = arrSplit[i];
                }
            }
        }
        return strAllParam;
    }

    /**
     * 解析URL中传递的参数
     */
    public static Map<String, String> urlSplit(String url)
    {
        Map<String, String> mapRequest = new HashMap<String, String>();
        String[] arrSplit = null;
        String strUrlParam = TruncateUrlPage(url);
        if (strUrlParam == null)
        {
            return mapRequest;
        }
        /* 每个键值为一组 */
        arrSplit = strUrlParam.split("[&]");
        // "a=1&b" yields a→"1" and b→""; for "a=1=2" only "1" is kept, empty pieces are skipped,
        // and a repeated key keeps its last value.
        for (String strSplit : arrSplit)
        {
            String[] arrSplitEqual = null;
            arrSplitEqual = strSplit.split("[=]");

            /* 解析出键值 */
            if (arrSplitEqual.length > 1)
            {
                /* 正确解析 */
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
            }
            else
            {
                if (!"".equals(arrSplitEqual[0]))
                {
                    /* 只有参数没有值，值记为空 */
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }

    public static String fomatData(long data){
        // Pads to at least two digits: 5 gives "05", while 123 stays "123".
        return String.format("%02d", data);
    }

    /**
     * 计算价格，显示使用，一分
     */
    public static String getRealPrice(int price) {
        String priceStr = "";
        // Zero yields an empty string. 1250 cents gives "12.50"; 1200 gives "12.00", which ends in
        // "00" and is reformatted as "12".
        if (price != 0) {
            DecimalFormat df = new DecimalFormat("0.00");
            priceStr = df.format(price / 100.f);
            if (priceStr.endsWith("00")) {
                df = new DecimalFormat("0");
                priceStr = df.format(price / 100.f);
            }
        }
        return priceStr;
    }

}
