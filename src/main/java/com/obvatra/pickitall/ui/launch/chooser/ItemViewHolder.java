/*
 * Holds the title, subtitle and icon views of one inflated chooser_item row, looked up once so
 * that each bind reuses them rather than searching the view tree again.
 */
package com.obvatra.pickitall.ui.launch.chooser;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvatra.pickitall.R;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    TextView title;
    TextView subtitle;
    ImageView icon;

    ItemViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.chooser_title);
        subtitle = (TextView) itemView.findViewById(R.id.chooser_subtitle);
        icon = (ImageView) itemView.findViewById(R.id.chooser_icon);
    }
}
