/*
 * Adds item click and long-click callbacks to a RecyclerView. of() keeps one instance per
 * RecyclerView in the view's tag, so repeated calls return the same instance. That instance
 * registers a child-attach listener, which puts the shared click and long-click listeners on each
 * row as it attaches, but only if a callback is set at that moment. A click is turned into the
 * row's adapter position before the callback runs, so set the callback before rows attach.
 */
package com.privavex.chatstyle;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemClickSupport {

    private final RecyclerView recyclerView;
    private ItemClickSupport.OnItemClickListener onItemClickListener;
    private ItemClickSupport.OnItemLongClickListener onItemLongClickListener;
    private View.OnClickListener clickListener = new ClickListener();
    private View.OnLongClickListener longClickListener = new LongClickListener();
    private RecyclerView.OnChildAttachStateChangeListener childAttachListener = new ChildAttachListener();

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The tag under R.id.item_click_support is what of() looks up to find the existing
        // instance.
        this.recyclerView.setTag(R.id.item_click_support, this);
        this.recyclerView.addOnChildAttachStateChangeListener(childAttachListener);
    }

    public static ItemClickSupport of(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null) {
            support = new ItemClickSupport(view);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener(ItemClickSupport.OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView recyclerView, int position, View v);
    }

    class LongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            // With no long-click callback it returns false, leaving the long press unconsumed.
            if (onItemLongClickListener == null) return false;
            else {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                return onItemLongClickListener.onItemLongClick(recyclerView, holder.getAdapterPosition(), v);
            }
        }
    }

    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an update is
                // pending, and that value is passed to the callback unchanged.
                onItemClickListener.onItemClick(recyclerView, holder.getAdapterPosition(), v);
            }
        }
    }

    class ChildAttachListener implements RecyclerView.OnChildAttachStateChangeListener {

        @Override
        public void onChildViewAttachedToWindow(View view) {
            // The callbacks are checked at attach time, so a row that attached before a callback
            // was set gets no listener until it attaches again.
            if (onItemClickListener != null) view.setOnClickListener(clickListener);
            if (onItemLongClickListener != null) view.setOnLongClickListener(longClickListener);
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {

        }
    }
}
