/*
 * Binds a list of TextStyle rows into a RecyclerView, inflating item_style for each row and
 * showing only the style's content. The list is held by reference, so a caller that changes the
 * items' content afterwards, as TextFragment does, must call notifyDataSetChanged to refresh the
 * rows. Each StyleHolder passes a tap to the one OnItemClickListener as an adapter position, and
 * the listener looks the item up in its own copy of the list.
 */
package com.privavex.chatstyle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists styles, a row each showing the style's content; a tap reports the row's position.
 */
public class StyleAdapter extends RecyclerView.Adapter<StyleAdapter.StyleHolder> {
    /**
     * The tab whose items this lists; 0 is the text styles.
     */
    public final int type;
    private final Context context;
    /**
     * Starts empty, so getItemCount is 0 until setStyles runs. setStyles does not notify, so it
     * has to be called before the adapter is attached or be followed by a notify.
     */
    private ArrayList<TextStyle> styles = new ArrayList<TextStyle>();
    private OnItemClickListener onItemClickListener;

    public StyleAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void setStyles(ArrayList<TextStyle> styles) {
        this.styles = styles;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public StyleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StyleHolder(LayoutInflater.from(context).inflate(R.layout.item_style, parent, false));
    }

    @Override
    public void onBindViewHolder(StyleHolder holder, int position) {
        holder.text.setText(styles.get(position).content);
    }

    @Override
    public int getItemCount() {
        return styles.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class StyleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView text;

        StyleHolder(View itemView) {
            super(itemView);
            // The root of item_style must itself be a TextView, or this cast throws.
            text = (TextView) itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps are ignored. getAdapterPosition can be NO_POSITION (-1)
            // while a row is being removed or rebound, and it is passed on as is.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
