/*
 * Stand-in for DragSortListView of the drag-sort-listview library (dragsortlist), which no
 * package registry serves. Written from this app's callers: a ListView inflated from a layout
 * whose rows can be dragged; dropping a row on another calls the adapter's drop(from, to).
 */
package mp3.songsapp.music.downloader.dragsortlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class DragSortListView extends ListView {

    /**
     * Implemented by adapters that reorder their rows when a drag ends.
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener mDropListener;
    private int mDragFrom = INVALID_POSITION;
    private Bitmap mFloatBitmap;
    private float mTouchOffset;
    private float mTouchY;
    private final Paint mFloatPaint = new Paint();

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mFloatPaint.setAlpha(160);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        mDropListener = adapter instanceof DropListener ? (DropListener) adapter : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragFrom == INVALID_POSITION && !(ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag(ev))) {
            return super.onTouchEvent(ev);
        }
        mTouchY = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Near the top or bottom edge the list scrolls so rows out of sight can be reached.
                int edge = getHeight() / 8;
                if (mTouchY < edge) {
                    scrollListBy(-edge / 4);
                } else if (mTouchY > getHeight() - edge) {
                    scrollListBy(edge / 4);
                }
                break;
            case MotionEvent.ACTION_UP:
                int to = pointToPosition((int) ev.getX(), (int) mTouchY);
                int from = mDragFrom;
                stopDrag();
                if (to != INVALID_POSITION && to != from && mDropListener != null) {
                    mDropListener.drop(from, to);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
        }
        invalidate();
        return true;
    }

    private boolean startDrag(MotionEvent ev) {
        if (mDropListener == null) {
            return false;
        }
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position == INVALID_POSITION) {
            return false;
        }
        mDragFrom = position;
        mTouchY = ev.getY();
        View row = getChildAt(position - getFirstVisiblePosition());
        mTouchOffset = mTouchY - row.getTop();
        if (row.getWidth() > 0 && row.getHeight() > 0) {
            mFloatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
            row.draw(new Canvas(mFloatBitmap));
        }
        return true;
    }

    private void stopDrag() {
        mDragFrom = INVALID_POSITION;
        mFloatBitmap = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The dragged row follows the finger as a translucent copy drawn over the list.
        if (mFloatBitmap != null) {
            canvas.drawBitmap(mFloatBitmap, 0, mTouchY - mTouchOffset, mFloatPaint);
        }
    }
}
