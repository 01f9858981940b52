/*
 * Lists kicks in the same row layout as the history log, showing each kick's time, attribute and a
 * countdown number, plus a type icon when `showKickIcon` is true. The amount column is always
 * hidden. Taps forward the row position to an `OnKickClickListener`, which must be set before any
 * row is tapped.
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
import com.velrevio.babykicks.util.DateFormatter;
import com.velrevio.babykicks.util.TimeUtils;
import com.velrevio.babykicks.entity.ZKicks;

import java.text.SimpleDateFormat;
import java.util.List;

public class KicksAdapter extends RecyclerView.Adapter<KicksAdapter.KickViewHolder> {

    Context context;
    SimpleDateFormat timeFormat;
    /**
     * This is a boxed Boolean; if null, unboxing it in `onBindViewHolder` throws
     * NullPointerException.
     */
    Boolean showKickIcon;

    List<ZKicks> kicks;
    KickViewHolder viewHolder;

    OnKickClickListener clickListener;

    public KicksAdapter(Context context, List<ZKicks> kicks, Boolean showKickIcon) {
        this.context = context;
        this.showKickIcon = showKickIcon;
        this.kicks = kicks;
        timeFormat = DateFormatter.getTimeFormat(context);
    }


    /**
     * Maps a photo file name to its drawable. An unmatched name leaves whatever image the recycled
     * view already had, and a null name makes the String switch throw NullPointerException.
     */
    private void setKickIcon(ImageView imageView, String photo) {
        switch (photo) {
            case "Flutter.png":
                imageView.setImageResource(R.drawable.icon_flutter2x);
                break;
            case "Jab.png":
                imageView.setImageResource(R.drawable.icon_jab2x);
                break;
            case "Roll.png":
                imageView.setImageResource(R.drawable.icon_roll2x);
                break;
            case "Swish.png":
                imageView.setImageResource(R.drawable.icon_swish2x);
                break;
            case "Turn.png":
                imageView.setImageResource(R.drawable.icon_turn2x);
                break;
            case "Twist.png":
                imageView.setImageResource(R.drawable.icon_twish2x);
                break;
            case "Uncertain.png":
                imageView.setImageResource(R.drawable.icon_uncertain2x);
                break;
            default:
                break;
        }
    }


    @Override
    public void onBindViewHolder(final KickViewHolder holder, final int position) {
        holder.amountText.setVisibility(View.GONE);
        if (showKickIcon) {
            holder.kickIcon.setVisibility(View.VISIBLE);
            setKickIcon(holder.kickIcon, kicks.get(position).getZPHOTO());
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the text columns line up
            // whether or not icons are shown.
            holder.kickIcon.setVisibility(View.INVISIBLE);
        }
        // Kick time in seconds is scaled to milliseconds and offset by the reference, as in the
        // history list.
        holder.startTimeText.setText(timeFormat.format(kicks.get(position).getZKICKTIME() * 1000 + TimeUtils.getReferenceMillis()));
        holder.durationText.setText(kicks.get(position).getZATTRIBUTE());
        // Numbers count down from the list size. With 5 kicks, position 0 shows "5" and position 4
        // shows "1".
        holder.timeText.setText(String.valueOf(kicks.size() - position));
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onKickClick(position);
            }
        });
    }

    @NonNull
    @Override
    public KickViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Reuses the history row layout; `onBindViewHolder` hides its amount text view.
        View view = LayoutInflater.from(context).inflate(R.layout.historyrecycleritem, viewGroup, false);
        viewHolder =  new KickViewHolder(view);
        return viewHolder;
    }

    public void setOnKickClickListener(OnKickClickListener listener) {
        clickListener = listener;
    }

    public interface OnKickClickListener {
        void onKickClick(int position);
    }

    @Override
    public int getItemCount() {
        return kicks.size();
    }

    class KickViewHolder extends RecyclerView.ViewHolder{
        View rootView;
        TextView startTimeText;
        TextView amountText;
        ImageView kickIcon;
        TextView durationText;
        TextView timeText;
        public KickViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            startTimeText = itemView.findViewById(R.id.itemstarttime_tv);
            amountText = itemView.findViewById(R.id.itemamount_tv);
            kickIcon = itemView.findViewById(R.id.itemkick_iv);
            durationText = itemView.findViewById(R.id.itemdurationtime_tv);
            timeText = itemView.findViewById(R.id.itemtime_tv);
        }
    }
}
