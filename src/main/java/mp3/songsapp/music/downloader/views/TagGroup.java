/*
 * Flow layout for TagView labels. onMeasure and onLayout walk the children in the same order with
 * the same wrap rule and gap, so measured rows match placed rows, and GONE children are skipped in
 * both. The text colour is kept in mBrightColor and applied to existing tags and to those added
 * through setCustomTag.
 */
package mp3.songsapp.music.downloader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Lays its tags out left to right in rows, starting a new row when the next tag does not fit.
 */
public class TagGroup extends ViewGroup {

    /**
     * Opaque black until setBrightColor changes it.
     */
    private int mBrightColor = 0xff000000;
    private final int mSpacing;

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8dp in pixels, computed once; it is the gap between tags and rows and the basis of tag
        // padding. At density 2.0 it is 16px.
        mSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Colours the text of the tags already added and of those added later.
     */
    public void setBrightColor(int color) {
        mBrightColor = color;
        // Casts each child to TextView, so only text views may be added.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(color);
        }
    }

    public void setCustomTag(TagView tag) {
        tag.setTextColor(mBrightColor);
        addView(tag);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        boolean isUnbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        // Room for tags inside the horizontal padding.
        int maxWidth = widthSize - getPaddingLeft() - getPaddingRight();

        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // Wraps only when the row already holds a tag (x > 0), so a tag wider than the row
            // gets a row of its own; with unspecified width nothing wraps.
            if (!isUnbounded && x > 0 && x + w > maxWidth) {
                height += rowHeight + mSpacing;
                x = 0;
                rowHeight = 0;
            }
            // x carries a trailing gap that widest leaves out: widths 50 and 60 with an 8px gap
            // give x = 126 and widest = 118.
            x += w + mSpacing;
            widest = Math.max(widest, x - mSpacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The last row is added after the loop, with no gap below it.
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        // A bounded spec takes its full width; an unbounded one takes the widest row plus padding.
        int width = isUnbounded ? widest + getPaddingLeft() + getPaddingRight() : widthSize;
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right limit in the group's own coordinates.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same rule as onMeasure, offset by the left padding, so rows break at the same tags.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    /**
     * One tag: a text label that belongs to this group.
     */
    public class TagView extends TextView {

        /**
         * @param state the tag's state; the group draws every state alike
         */
        public TagView(Context context, int state, CharSequence text) {
            super(context);
            // Horizontal padding is twice the group's gap and vertical once, 16dp by 8dp. As an
            // inner class, a TagView needs a TagGroup instance for mSpacing.
            int padding = mSpacing;
            setPadding(padding * 2, padding, padding * 2, padding);
            setGravity(Gravity.CENTER);
            setSingleLine(true);
            setText(text);
        }
    }
}
