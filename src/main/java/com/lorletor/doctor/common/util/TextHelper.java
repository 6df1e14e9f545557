/*
 * Input-text helpers: they trim EditText content, check names, passwords, mobile numbers and
 * nicknames by regex, mask ID-card and mobile numbers, and normalize full-width characters and
 * some Chinese punctuation. Of these, only isChineseName has a side effect, a toast when the check
 * fails.
 */
package com.lorletor.doctor.common.util;

import android.text.TextUtils;
import android.widget.EditText;

import com.lorletor.core.common.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextHelper {

    public static String getTrimmedText(EditText edittext) {
        return edittext.getText().toString().trim();
    }

    public static boolean isChineseName(String username) {
        // String.matches must cover the whole string: 2 to 10 CJK ideographs in the range U+4E00
        // to U+9FA5.
        if (!username.matches("[\u4E00-\u9FA5]{2,10}")) {
            ToastUtil.showToast("请输入长度在2-10之间的中文姓名!");
            return false;
        } else
            return true;
    }

    public static boolean isValidPassword(String password) {
        if (TextUtils.isEmpty(password))
            return false;
        // Allows 6 to 16 ASCII letters or digits; null or empty input returns false before the
        // regex runs.
        return password.matches("[a-zA-Z0-9]{6,16}");
    }

    public static boolean isValidMobile(String mobile) {
        // Requires exactly 11 digits: a 1, then one of 3, 4, 5, 7, 8 or 9, then nine more. For
        // example 13812345678 passes and 16812345678 fails.
        Pattern p = Pattern.compile("^[1][345789][0-9]{9}$");
        Matcher m = p.matcher(mobile);
        return m.matches();
    }

    public static boolean isValidNickname(String nickname) {
        // Accepts all Chinese up to 6 characters or all Latin letters up to 12; an empty string
        // matches both.
        return nickname.matches("[\u4E00-\u9FA5]{0,6}") || nickname.matches("[a-zA-Z]{0,12}");
    }

    public static String maskIdCard(String idcard) {
        String str = "";
        try {
            // Keeps the first 3 characters and everything from index 15 on, so an 18-character ID
            // becomes 3 + 6 stars + 3 = 12 characters. Input shorter than 15 throws, and "" is
            // returned.
            str = idcard.substring(0, 3) + "******" + idcard.substring(15, idcard.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String maskMobile(String mobile) {
        // For an 11-digit number this keeps the first 3 and last 4 digits around 4 stars.
        return mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());
    }

    /**
     * 将输入字符串中全角空白和全角字符转换成半角
     */
    public static String toHalfWidth(String input) {
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    public static String normalizeChinesePunctuation(String text) {
        text = text.replaceAll("【", "[")
                .replaceAll("】", "]")
                .replaceAll("！", "!")
                .replaceAll("：", ":");
        Pattern p = Pattern.compile("[『』]");
        Matcher m = p.matcher(text);
        // After the bracket and punctuation swaps, 『 and 』 are deleted and the result is trimmed.
        return m.replaceAll("").trim();

    }


}
