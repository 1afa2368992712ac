/*
 * Holds the icon and name views of one promoted-app grid cell, found once per inflated cell. The
 * name is single-line with a marquee and set selected, because a marquee only scrolls while its
 * view is selected.
 */
package com.privavex.chatstyle;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AdViewHolder extends RecyclerView.ViewHolder {

    public ImageView icon;
    public TextView name;

    public AdViewHolder(View itemView) {
        super(itemView);

        icon = (ImageView) itemView.findViewById(R.id.appicon);
        name = (TextView) itemView.findViewById(R.id.appname);
        name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        name.setSelected(true);
        name.setSingleLine(true);
    }

}
