/*
 * Draws a list number such as "3. " in a paragraph's leading margin, and reserves a margin as wide
 * as that text, measured once with the given paint, on every line of the paragraph.
 */
package com.evrovan.upd.x1.views.htmltext;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.LeadingMarginSpan;

public class NumberSpan implements LeadingMarginSpan {
    private final int mTextWidth;
    private final String mNumber;

    public NumberSpan(TextPaint paint, int number)
    {
        mNumber = Integer.toString(number) + ". ";
        mTextWidth = (int)paint.measureText(mNumber);
    }

    @Override
    public int getLeadingMargin(boolean first)
    {
        return mTextWidth;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout)
    {
        // A span covers every line of its paragraph, so the number is drawn only on the line where
        // the span begins; wrapped lines keep the indent but stay blank.
        if (text instanceof Spanned && ((Spanned) text).getSpanStart(this) == start) {
            c.drawText(mNumber, x, baseline, p);
        }
    }
}
