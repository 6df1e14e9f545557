package com.lorletor.doctor.widget.indexableLayout;

import android.icu.text.Transliterator;
import android.os.Build;
import android.text.TextUtils;

/**
 * 汉字转拼音
 */
public class PinyinUtil {

    private static Transliterator transliterator;

    /**
     * The pinyin of text in capitals, e.g. "张三" gives "ZHANG SAN" and "abc" gives "ABC". Before
     * API 29 there is no transliterator: text that starts with an ASCII letter is only capitalised,
     * and any other text gives "#".
     */
    public static synchronized String getPinyin(String text) {
        if (TextUtils.isEmpty(text)) {
            return "#";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (transliterator == null) {
                transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Any-Upper");
            }
            return transliterator.transliterate(text);
        }
        char first = Character.toUpperCase(text.charAt(0));
        return first >= 'A' && first <= 'Z' ? text.toUpperCase() : "#";
    }
}
