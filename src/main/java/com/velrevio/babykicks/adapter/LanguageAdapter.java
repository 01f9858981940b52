/*
 * Fills a ListView with language choices taken from two parallel lists, names and descriptions,
 * matched by index. One selected position is drawn with a highlight colour and a visible check
 * icon. `setSelectedPosition` changes it and redraws the list. `selectedPosition` starts at 0, so
 * the first row is highlighted until it is set.
 */
package com.velrevio.babykicks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevio.babykicks.R;

import java.util.List;

public class LanguageAdapter extends BaseAdapter {
    Context context;
    List<String> names;
    /**
     * Must have at least as many items as `names`, because the row count comes from
     * `names.size()`.
     */
    List<String> descriptions;
    int selectedPosition;

    public LanguageAdapter(Context context, List<String> names, List<String> descriptions) {
        this.context = context;
        this.names = names;
        this.descriptions = descriptions;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int i) {
        return names.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        LanguageViewHolder viewHolder;
        // View-holder pattern: a new view stores its holder in its tag, and a recycled view reads
        // the holder back from the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.languageitemlayout, null);
            viewHolder = new LanguageViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (LanguageViewHolder) view.getTag();
        }
        // Both branches set the colours and icon visibility, so a recycled row never keeps the
        // highlight of the row it showed before.
        if (selectedPosition == position) {
            viewHolder.startText.setTextColor(context.getResources().getColor(R.color.homehtmltextcolor));
            viewHolder.endText.setTextColor(context.getResources().getColor(R.color.homehtmltextcolor));
            viewHolder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.startText.setTextColor(context.getResources().getColor(R.color.homenodatacolor));
            viewHolder.endText.setTextColor(context.getResources().getColor(R.color.homenodatacolor));
            viewHolder.selectIcon.setVisibility(View.INVISIBLE);
        }
        viewHolder.startText.setText(names.get(position));
        viewHolder.endText.setText(descriptions.get(position));
        return view;
    }

    class LanguageViewHolder {
        TextView startText;
        TextView endText;
        ImageView selectIcon;

        public LanguageViewHolder(View view) {
            startText = view.findViewById(R.id.start_tv);
            endText = view.findViewById(R.id.end_tv);
            selectIcon = view.findViewById(R.id.select_iv);
        }
    }
}
