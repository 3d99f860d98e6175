/*
 * On each finger lift, finds the URLSpan under the touch and offers its URL to the listener before
 * the standard link handling runs.
 */
package com.calmerel.sucailib.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Hands a tapped link's URL to the listener; a link the listener does not handle (returns false)
 * opens as LinkMovementMethod would.
 */
public class LinkMovementMethodEx extends LinkMovementMethod {

    public interface LinkClickListener {
        boolean onLinkClick(String url);
    }

    private final LinkClickListener listener;

    public LinkMovementMethodEx(LinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Converts the touch point to layout coordinates by subtracting the padding and adding
            // the scroll. For example, a tap at x 120 with 16 px of left padding and no scroll
            // lands at 104.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            // Takes the character offset nearest the point on the line at that height, and looks
            // up spans at that single offset.
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
            // When several links cover one offset, only the first is offered. Any other action, or
            // a link the listener does not claim, falls through to LinkMovementMethod.
            if (links.length > 0 && listener.onLinkClick(links[0].getURL())) {
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
