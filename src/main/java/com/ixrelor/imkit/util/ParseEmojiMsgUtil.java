package com.ixrelor.imkit.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ReplacementSpan;

import com.ixrelor.imkit.emoji.EmojiParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the emoji codes of a message as their emoji, and turns an input field back into message
 * text.
 */
public class ParseEmojiMsgUtil {
    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

    public static SpannableString getExpressionString(Context context, String text) {
        return getExpressionString(context, text, 0);
    }

    /**
     * @param size the emoji's size in dp; 0 for the size of the text around it
     */
    public static SpannableString getExpressionString(Context context, String text, int size) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        Matcher matcher = CODE.matcher(spannable);
        while (matcher.find()) {
            String emoji = EmojiParser.getEmoji(matcher.group());
            if (emoji != null) {
                spannable.setSpan(new EmojiSpan(emoji, TTDensityUtil.dip2px(context, size)),
                        matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * The field's text, each emoji as its code.
     */
    public static String convertDraToMsg(Editable editable, Context context) {
        return EmojiParser.getInstance(context).parseEmoji(editable.toString());
    }

    /**
     * Draws an emoji character in place of its code.
     */
    private static class EmojiSpan extends ReplacementSpan {
        private final String emoji;
        private final int sizePx;

        EmojiSpan(String emoji, int sizePx) {
            this.emoji = emoji;
            this.sizePx = sizePx;
        }

        private Paint sized(Paint paint) {
            Paint p = new Paint(paint);
            if (sizePx > 0) {
                p.setTextSize(sizePx);
            }
            return p;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            return (int) Math.ceil(sized(paint).measureText(emoji));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            canvas.drawText(emoji, x, y, sized(paint));
        }
    }
}
