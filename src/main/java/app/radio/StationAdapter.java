/*
 * Binds a station list to RecyclerView tiles. Each row shows its station name, the final row is
 * drawn as a "+" add tile, and rows whose station is marked playing show an animated indicator.
 * The adapter keeps the list it is given rather than a copy, so edits to that list appear once the
 * adapter is notified.
 */
package app.radio;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrevio.radioscope.R;

import itemclick.M3uParser;

import java.util.List;

public class StationAdapter extends RecyclerView.Adapter {

    public List<M3uParser.Station>
            stations;

    public StationAdapter(List<M3uParser.Station> stations) {
        this.stations = stations;
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_station, parent, false);
        StationViewHolder holder = new StationViewHolder(view);
        // Every tile is scaled 1.2x when created; reused holders keep that scale.
        view.setScaleX(1.2f);
        view.setScaleY(1.2f);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        StationViewHolder holder = (StationViewHolder) viewHolder;
        M3uParser.Station station = stations.get(position);
        TextView nameText = holder.nameText;
        ImageView playIndicator = holder.playIndicator;
        // For example, five stations plus the placeholder give a size of 6, so position 5 is drawn
        // as the "+" tile.
        int lastIndex = stations.size() - 1;


        // The last entry is the "add station" tile
        if (position != lastIndex) {
            nameText.setTextSize(12);
            nameText.setText(station.getName());
        } else {
            nameText.setTextSize(24);
            nameText.setText("+");
        }

        // Both branches set visibility because holders are recycled; without the else, a reused
        // tile would keep an earlier row's indicator. The cast assumes the indicator's background
        // is an AnimationDrawable.
        if (station.playing) {
            playIndicator.setVisibility(View.VISIBLE);
            ((AnimationDrawable) playIndicator.getBackground()).start();
        } else {
            playIndicator.setVisibility(View.INVISIBLE);
        }
    }

    public class StationViewHolder extends RecyclerView.ViewHolder {

        public ImageView playIndicator;
        public TextView nameText;

        public StationViewHolder(View itemView) {
            super(itemView);

            // Both ids must exist in the item_station layout, or these fields stay null and
            // binding fails.
            playIndicator = itemView.findViewById(R.id.play_indicator);
            nameText = itemView.findViewById(R.id.radio_name);


        }
    }
}
