// Stands for com.yarolegovich.discretescrollview.DiscreteScrollView of DiscreteScrollView, which no
// registry here serves: a RecyclerView on a linear layout that keeps a current item, tells its
// item-changed listeners when scrollToPosition or smoothScrollToPosition makes another item
// current (at once, not when the scroll ends), scrolls to it within the transition time and
// passes each laid out item with its distance from the centre to the item transformer.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, nothing snaps: a swipe can stop between items and does not change the
 * current item, and only scrollToPosition and smoothScrollToPosition do.
 */
public class DiscreteScrollView extends RecyclerView {

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }

    private final List<OnItemChangedListener<?>> listeners = new ArrayList<>();
    private final LinearLayoutManager layout;
    private DiscreteScrollItemTransformer transformer;
    private int transitionTime = 150;
    private int current = NO_POSITION;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layout = new LinearLayoutManager(context, HORIZONTAL, false);
        setLayoutManager(layout);
    }

    public void setOrientation(DSVOrientation orientation) {
        layout.setOrientation(orientation.recyclerOrientation);
    }

    public void setItemTransitionTimeMillis(int millis) {
        transitionTime = millis;
    }

    public void setItemTransformer(DiscreteScrollItemTransformer t) {
        transformer = t;
        applyTransformer();
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        listeners.add(listener);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        setCurrent(position);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int calculateTimeForScrolling(int dx) {
                return Math.min(transitionTime, super.calculateTimeForScrolling(dx));
            }
        };
        scroller.setTargetPosition(position);
        layout.startSmoothScroll(scroller);
        setCurrent(position);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyTransformer();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyTransformer();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void setCurrent(int position) {
        // Listeners hear at once, before the scroll runs, and the holder is null when the target
        // item is not laid out yet.
        if (position == current || getAdapter() == null || position < 0 || position >= getAdapter().getItemCount()) {
            return;
        }
        current = position;
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        for (OnItemChangedListener listener : listeners) {
            listener.onCurrentItemChanged(holder, position);
        }
    }

    private void applyTransformer() {
        if (transformer == null) {
            return;
        }
        boolean horizontal = layout.getOrientation() == HORIZONTAL;
        float centre = (horizontal ? getWidth() : getHeight()) / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float size = horizontal ? child.getWidth() : child.getHeight();
            float mid = horizontal ? (child.getLeft() + child.getRight()) / 2f : (child.getTop() + child.getBottom()) / 2f;
            // For a child spanning 650 to 950 in a view 1000 wide, mid is 800 and centre is 500,
            // so it gets (800 - 500) / 300 = 1.0; larger distances are passed on unclamped.
            transformer.transformItem(child, size == 0 ? 0 : (mid - centre) / size);
        }
    }
}
