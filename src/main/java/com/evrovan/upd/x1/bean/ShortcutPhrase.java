package com.evrovan.upd.x1.bean;

import java.util.List;

/**
 * Holds the shortcut_phrase array in the order the server sent it.
 */
public class ShortcutPhrase {
//    "data": {
//        "shortcut_phrase": [
//        "我已经出发回来了",
//        "我已经到家了",
//        "我已经吃完饭了",
//        "很好，下次一定再接再厉！",
//        "么么哒"
//  ]
//    }

    public List<String> shortcut_phrase;
}
