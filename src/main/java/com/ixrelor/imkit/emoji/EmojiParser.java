package com.ixrelor.imkit.emoji;

import android.content.Context;

/**
 * 表情: messages carry each emoji as its code, e.g. "[微笑]"; the character after it is what is
 * shown for it.
 */
public class EmojiParser {
    static final String[][] EMOJI = {
            {"[微笑]", "😊"}, {"[大笑]", "😄"}, {"[流泪]", "😢"}, {"[生气]", "😠"},
            {"[惊讶]", "😮"}, {"[害羞]", "😳"}, {"[调皮]", "😜"}, {"[再见]", "👋"},
            {"[赞]", "👍"}, {"[握手]", "🤝"}, {"[OK]", "👌"}, {"[鼓掌]", "👏"},
            {"[玫瑰]", "🌹"}, {"[爱心]", "❤"}, {"[太阳]", "☀"}, {"[咖啡]", "☕"}};

    private static EmojiParser instance;

    public static synchronized EmojiParser getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiParser();
        }
        return instance;
    }

    /**
     * The character shown for a code, or null for text that is no emoji code.
     */
    public static String getEmoji(String code) {
        for (String[] emoji : EMOJI) {
            if (emoji[0].equals(code)) {
                return emoji[1];
            }
        }
        return null;
    }

    /**
     * Emoji characters in the text (e.g. typed from the keyboard) become their codes.
     */
    public String parseEmoji(String text) {
        if (text != null) {
            for (String[] emoji : EMOJI) {
                text = text.replace(emoji[1], emoji[0]);
            }
        }
        return text;
    }
}
