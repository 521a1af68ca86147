/*
 * Draws chooser items into rows and forwards row taps to the listener. It reads the activity's own
 * list directly, so the activity mutates that list and calls notifyDataSetChanged rather than
 * handing over new data. Only image rows show a subtitle, holding the file's modification date
 * with the date itself coloured.
 */
package com.obvatra.pickitall.ui.launch.chooser;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvatra.pickitall.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class RecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * Uses the default locale and is shared by all binds, which run on the UI thread.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    private List<Item> mItems;
    private ItemClickListener mListener;
    private Context mContext;

    RecyclerViewAdapter(Context context, List<Item> items, ItemClickListener listener) {
        super();
        mContext = context;
        mItems = items;
        mListener = listener;
    }

    Item getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.chooser_item, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        final Item item = getItem(position);
        viewHolder.title.setText(item.name);

        if (item.type == Item.TYPE_STORAGE
            || item.type == Item.TYPE_DOCUMENTS
            || item.type == Item.TYPE_BACK
            || item.type == Item.TYPE_FOLDER) {
            // These row types have no subtitle, so it is collapsed rather than left holding a
            // recycled row's old text.
            viewHolder.subtitle.setVisibility(View.GONE);
        } else {
            viewHolder.subtitle.setVisibility(View.VISIBLE);
            final String bold, template;
            if (item.type == Item.TYPE_FOLDER) {
                final int imagesCount = item.imagesCount;
                bold = (imagesCount == -1 ? "" : String.valueOf(imagesCount));
                template = mContext.getString(R.string.dir_chooser_files_count, bold);
            } else {
                // Image rows show File.lastModified formatted as "dd.MM.yyyy HH:mm", always 16
                // characters.
                final Date lastModified = new Date(item.file.lastModified());
                bold = DATE_FORMAT.format(lastModified);
                template = mContext.getString(R.string.dir_chooser_date, bold);
            }
            // Highlight the trailing value (count or date) in the subtitle
            SpannableStringBuilder spannable = new SpannableStringBuilder(template);
            final int color = mContext.getResources().getColor(R.color.dir_chooser_title);
            // The colour covers the last bold.length() characters, which highlights the value only
            // when the string resource places it at the end; with a 25-character template and a
            // 16-character date, the span covers indices 9 to 25.
            spannable.setSpan(new ForegroundColorSpan(color), template.length() - bold.length(), template.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.subtitle.setText(spannable);
        }

        viewHolder.icon.setImageResource(item.iconId);
        // A new listener is set on every bind so that a recycled row reports the item it currently
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(item);
            }
        });
    }
}
