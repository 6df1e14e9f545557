/*
 * A TextView that shortens its own text after measuring whenever the layout has more lines than
 * maxLines or is taller than the content area. It keeps the fully visible lines, trims the last
 * visible line, and then appends ellipsisText and the final tailLength characters of the original
 * text. Trimming counts whole code points and never cuts inside a CharacterStyle span; the widths
 * come from the view's paint. The ellipsis defaults to "..." and tailLength to 0 when the
 * attributes are absent.
 */
package com.lorletor.doctor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;

import com.lorletor.doctor.AttrIds;
import com.lorletor.doctor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EllipsizedTextView extends AppCompatTextView {
    private CharSequence ellipsisText;
    private int maxLines;
    private int tailLength;
    private boolean exactWidth;

    public EllipsizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.Styleable.EllipsizeTextView);
        tailLength = a.getInt(R.styleable.EllipsizeTextView_tailLength, 0);
        ellipsisText = a.getText(R.styleable.EllipsizeTextView_ellipsisText);
        if (ellipsisText == null) {
            ellipsisText = "...";
        }
        a.recycle();
    }

    // returns how many chars must be cut from the end of the text to free overWidth pixels, never splitting a span
    private int computeFittingLength(int overWidth, CharSequence tail) {
        if (TextUtils.isEmpty(tail)) {
            return 0;
        }

        // Removes code points one at a time from the end and measures the removed suffix until it
        // is at least overWidth wide. If a cut lands inside a span, it moves to the span's start,
        // so the whole span goes. Example: overWidth 20 with 8px characters stops after three
        // removals (24px) and returns 3.
        final List<Range<Integer>> spans = collectSpans(tail);
        final String tailString = tail.toString();
        final int textLength = tail.length();
        int fitLength = tailString.codePointCount(0, textLength);
        int fitWidth = 0;
        while (fitLength > 0 && overWidth > fitWidth) {
            fitLength--;
            int offset = tailString.offsetByCodePoints(0, fitLength);
            Range<Integer> span = findSpanAt(spans, offset);
            if (span != null) {
                offset = span.getLower();
                fitLength = tailString.codePointCount(0, offset);
            }
            fitWidth = (int) Layout.getDesiredWidth(tail.subSequence(offset,
                    textLength), getPaint());
        }

        // Converts the kept code-point count back to a char offset, so surrogate pairs are removed
        // together.
        return textLength - tailString.offsetByCodePoints(0, fitLength);
    }


    /**
     * Returns the first span whose half-open range contains the offset, or null when there is
     * none.
     */
    private Range<Integer> findSpanAt(List<Range<Integer>> spans, int offset) {
        if (spans == null || spans.isEmpty()) {
            return null;
        }

        for (Range<Integer> span : spans) {
            if (span.contains(offset)) {
                return span;
            }
        }

        return null;
    }

    private List<Range<Integer>> collectSpans(CharSequence text) {
        // Records the start and end of every CharacterStyle span over the whole text; returns an
        // empty list when there are none.
        SpannableStringBuilder spannable = SpannableStringBuilder.valueOf(text);
        CharacterStyle[] sps = spannable.getSpans(0, spannable.length(), CharacterStyle.class);
        List<Range<Integer>> ranges;
        if (sps == null || sps.length == 0) {
            ranges = Collections.emptyList();
        } else {
            ranges = new ArrayList<Range<Integer>>();
            for (CharacterStyle span : sps) {
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                ranges.add(new Range<Integer>(start, end));
            }
        }

        return ranges;
    }

    private boolean exceedsMaxLines(Layout layout) {
        // maxLines stays 0 until setMaxLines is called on this class, and 0 disables the
        // line-count check.
        return layout.getLineCount() > maxLines && maxLines > 0;
    }

    private boolean exceedsHeight(Layout layout) {
        int requestedHeight = layout.getHeight();
        // Compares the layout height against the measured height minus vertical padding.
        int maxHeight = getMeasuredHeight() - getPaddingBottom() - getPaddingTop();
        return requestedHeight > maxHeight;
    }

    private void applyEllipsis(Layout textLayout) {
        CharSequence text = getText();
        // tailLength must not exceed the text length, or subSequence throws.
        CharSequence tail = text.subSequence(text.length() - tailLength, text.length());
        int availableTextWidth = textLayout.getWidth();
        int visibleLines = findVisibleLineCount(textLayout);
        int currLineWidth = (int) textLayout.getLineWidth(visibleLines - 1);
        int currLineEnd = textLayout.getLineEnd(visibleLines - 1);
        // The one extra pixel leaves a margin for rounding when the ellipsis width and the tail
        // width are added.
        int totalTailWidth = (int) (Layout.getDesiredWidth(ellipsisText, getPaint()) + Layout.getDesiredWidth(tail, getPaint())) + 1;
        if (currLineWidth + totalTailWidth > availableTextWidth) {
            int remove = computeFittingLength(currLineWidth + totalTailWidth - availableTextWidth,
                    text.subSequence(0, currLineEnd));
            CharSequence fittingPart = text.subSequence(0, currLineEnd - remove);
            // The shortened text replaces the original, so later getText calls return the
            // ellipsized version.
            setText(fittingPart);
        } else {
            setText(text.subSequence(0, currLineEnd));
        }
        append(ellipsisText);
        append(tail);
    }

    /**
     * Returns the index of the first line whose bottom exceeds the content height, which equals
     * the number of fully visible lines, capped at maxLines when a line limit is set.
     */
    private int findVisibleLineCount(Layout layout) {
        int availableHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int lineLimit = maxLines > 0 ? Math.min(layout.getLineCount(), maxLines) : layout.getLineCount();
        for (int i = 0; i < lineLimit; i++) {
            int lineBottom = layout.getLineBottom(i);
            if (availableHeight < lineBottom) {
                return i;
            }
        }
        return lineLimit;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recorded so that setText asks for a new layout only when the width is fixed by the
        // parent.
        exactWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;

        Layout layout = getLayout();
        if (layout != null && (exceedsMaxLines(layout) || exceedsHeight(layout))) {
            applyEllipsis(layout);
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if (exactWidth) {
            requestLayout();
        }
    }

    /**
     * An immutable range requiring lower <= upper. contains is half-open, so Range(2, 5) contains
     * 2, 3 and 4, but not 5.
     */
    public static final class Range<T extends Comparable<? super T>> {
        private final T upper;
        private final T lower;

        public Range(T lower, T upper) {
            this.lower = lower;
            this.upper = upper;

            if (lower.compareTo(upper) > 0) {
                throw new IllegalArgumentException("lower must be less than or equal to upper");
            }
        }

        public T getLower() {
            return lower;
        }

        public boolean contains(T testValue) {
            return testValue.compareTo(lower) >= 0 && testValue.compareTo(upper) < 0;
        }
    }
}
