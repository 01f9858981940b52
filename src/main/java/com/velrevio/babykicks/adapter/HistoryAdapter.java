/*
 * Shows logs grouped under collapsible week headers. A null element in the log list is a header,
 * and `entries` holds one `HistoryEntity` per header, keyed by its list position, with its week
 * and expanded flag. `getItemViewType` compares each log's week with the headers to decide whether
 * the row is shown (type 1) or hidden (type 0). Tapping a header flips its expanded flag and calls
 * `notifyDataSetChanged`, which recomputes every row's type. A listener must be set through
 * `setOnHistoryClickListener` before any row is tapped, because both click handlers call it
 * without a check.
 */
package com.velrevio.babykicks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.util.AppUtils;
import com.velrevio.babykicks.util.DateFormatter;
import com.velrevio.babykicks.util.TimeUtils;
import com.velrevio.babykicks.entity.HistoryEntity;
import com.velrevio.babykicks.entity.ZLogs;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    Context context;
    List<ZLogs> logs;
    /**
     * Keys are list positions of header (null) elements; positions holding logs have no key, so
     * `entries.get(position)` is null for them.
     */
    Map<Integer, HistoryEntity> entries;
    SimpleDateFormat dayFormat;
    SimpleDateFormat timeFormat;

    /**
     * Returns the live map, so changes made through it reach the adapter; `setHistoryEntities`
     * swaps in a whole map, for example one saved earlier.
     */
    public Map<Integer, HistoryEntity> getHistoryEntities() {
        return entries;
    }

    /**
     * Only the holder most recently created in `onCreateViewHolder`; binding always uses the
     * holder passed in.
     */
    HistoryViewHolder viewHolder;

    OnHistoryClickListener clickListener;
    public HistoryAdapter(Context context, List<ZLogs> logs) {
        this.context = context;
        this.logs = logs;
        entries = new HashMap<>();
        dayFormat = new SimpleDateFormat("MMM dd", AppUtils.getAppLocale(context));
        timeFormat = DateFormatter.getTimeFormat(context);
        // A null entry marks a week header; its week is taken from the following log.
        for (int i=0; i< logs.size(); i++) {
            if (logs.get(i) == null) {
                // Every null element needs a log right after it, and the header takes that log's
                // `getZWEEKDAY()`; a null in the last position makes `logs.get(i + 1)` throw.
                HistoryEntity entity = new HistoryEntity(true,logs.get(i + 1).getZWEEKDAY());
                entries.put(i,entity);
            }
        }
    }
    @Override
    public void onBindViewHolder(final HistoryViewHolder holder, final int position) {
        if (getItemViewType(position) == 1) {
            // Start time is multiplied by 1000 and added to `TimeUtils.getReferenceMillis()`,
            // which treats it as seconds past that reference. For example, 90 becomes 90,000 ms
            // after the reference.
            holder.startTimeText.setText(timeFormat.format(logs.get(position).getZSTARTTIME() * 1000 + TimeUtils.getReferenceMillis()));
            holder.timeText.setText(dayFormat.format(logs.get(position).getZSTARTTIME() * 1000 + TimeUtils.getReferenceMillis()));
            // A null attribute, "Active", or any text of one character or less (such as "" or "x")
            // shows the localized Active string instead.
            if (logs.get(position).getZATTRIBUTE() == null || (logs.get(position).getZATTRIBUTE().equals("Active") ||logs.get(position).getZATTRIBUTE().length() <= 1)) {
                holder.durationText.setText(context.getString(R.string.Active));
            } else {
                holder.durationText.setText(logs.get(position).getZATTRIBUTE());
            }
            holder.amountText.setText(String.valueOf(logs.get(position).getZCOUNT()));
            holder.rootView.setVisibility(View.VISIBLE);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The `position` captured at bind time is passed with type 1 so the listener
                    // knows a log row was tapped.
                    clickListener.onItemClick(view,position,1);
                }
            });

        } else {
            // A non-null element of type 0 is a log in a collapsed week. It is hidden with GONE
            // rather than removed, so `getItemCount` stays `logs.size()` and positions keep
            // matching the `entries` keys.
            if (logs.get(position) != null) {
                holder.rootView.setVisibility(View.GONE);
            } else {
                holder.rootView.setVisibility(View.VISIBLE);
                if (entries.get(position) != null) {
                    // For simplified Chinese the week number comes before the word; for other
                    // locales it comes after.
                    if (AppUtils.getAppLocale(context).equals(Locale.SIMPLIFIED_CHINESE)) {
                        holder.openText.setText(entries.get(position).getWeek() + " " + context.getText(R.string.Week));
                    } else {
                        holder.openText.setText(context.getText(R.string.Week) + " " + entries.get(position).getWeek());
                    }
                    // Expanded headers show `btn_open2x` and collapsed ones show `btn_up2x`; the
                    // click handler below uses the same pairing.
                    if (entries.get(position).isExpanded()) {
                        holder.openIcon.setImageResource(R.drawable.btn_open2x);
                    } else {
                        holder.openIcon.setImageResource(R.drawable.btn_up2x);
                    }
                }
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener gets type 0 for every tap here, including hidden log rows. For
                    // those rows `entries.get(position)` is null, so only the listener runs.
                    clickListener.onItemClick(view,position,0);
                    if (entries.get(position) != null) {
                        if (entries.get(position).isExpanded()) {
                            holder.openIcon.setImageResource(R.drawable.btn_up2x);
                            HistoryEntity entity = entries.get(position);
                            entity.setExpanded(false);
                            entries.put(position, entity);
                            // Rebinds every row so that `getItemViewType` runs again and the logs
                            // of this week switch between shown and hidden. The icon change just
                            // above is overwritten by the rebind with the same drawable.
                            notifyDataSetChanged();
                        } else {
                            holder.openIcon.setImageResource(R.drawable.btn_open2x);
                            HistoryEntity entity = entries.get(position);
                            entity.setExpanded(true);
                            entries.put(position, entity);
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Each view type uses its own layout and holder constructor; the holder fields belonging
        // to the other type stay null.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.historyrecycleritem, viewGroup, false);
            viewHolder = new HistoryViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.historygroupitem, viewGroup, false);
            viewHolder = new HistoryViewHolder(context, view);
        }
        return viewHolder;
    }

    public void setOnHistoryClickListener(OnHistoryClickListener listener) {
        clickListener = listener;
    }

    public interface OnHistoryClickListener {
        void onItemClick(View view, int position, int type);
    }

    public void setHistoryEntities(Map<Integer, HistoryEntity> entries) {
        this.entries = entries;
    }

    @Override
    public int getItemCount() {
        return logs.size();
    }

    // Type 1 is a log row of an expanded week; type 0 is a week header or a row of a collapsed week.
    @Override
    public int getItemViewType(int position) {
        // The default type comes from null-ness: a log is 1 and a header is 0. It is used only
        // when no header matches the log's week.
        int type = 0;
        if (logs.get(position) != null) {
            type = 1;
        } else {
            type = 0;
        }
        // Scans every position for headers. The first header whose week equals this log's
        // `getZWEEKDAY()` decides the type: 1 if that header is expanded, 0 if it is collapsed.
        // Header rows fail the non-null check and stay 0. The scan is linear in the list size on
        // every call.
        for (int i = 0; i<logs.size(); i++) {
            if (entries.get(i) != null && entries.get(i).isExpanded()) {
                if (logs.get(position) != null && entries.get(i).getWeek().equals(logs.get(position).getZWEEKDAY())) {
                    return 1;
                }
            } else if (entries.get(i) != null && !entries.get(i).isExpanded()) {
                if (logs.get(position) != null && entries.get(i).getWeek().equals(logs.get(position).getZWEEKDAY())) {
                    return 0;
                }
            }
        }
        return type;
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView startTimeText;
        TextView timeText;
        TextView durationText;
        TextView amountText;

        ImageView openIcon;
        TextView openText;

        /**
         * Holder for log rows; only the four log text views are looked up.
         */
        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            startTimeText = itemView.findViewById(R.id.itemstarttime_tv);
            timeText = itemView.findViewById(R.id.itemtime_tv);
            durationText = itemView.findViewById(R.id.itemdurationtime_tv);
            amountText = itemView.findViewById(R.id.itemamount_tv);
        }

        /**
         * Holder for header rows; only the open icon and text are looked up, and `context` is
         * unused.
         */
        public HistoryViewHolder(Context context, View view) {
            super(view);
            rootView = view;
            openIcon = itemView.findViewById(R.id.openitem_iv);
            openText = itemView.findViewById(R.id.openitem_tv);
        }
    }
}
