/*
 * Binds a list of Station objects to RecyclerView cards. Each card shows the station's name,
 * looked up in StationsDb by code, and its average delay in minutes. It also shows a colored label
 * picked from whichever of its three delay percentages is largest. Taps go to the
 * StationClickListener given at construction.
 */
package com.garrodex.insights.delay_trend_screen;

import android.content.Context;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrodex.R;
import com.garrodex.insights.pojos.Station;
import com.ralterix.db.StationsDb;

import java.util.List;

public class StationTrendAdapter  extends RecyclerView.Adapter{

    private final StationsDb stationsDb;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates StationViewHolder instances.
        this.bindStation((StationTrendAdapter.StationViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return this.inflateViewHolder(viewGroup, position);
    }

    private List<Station> stations;
    private Context context;
    StationClickListener listener;

    public StationTrendAdapter(List<Station> stations, Context context, StationClickListener listener, StationsDb stationsDb) {
        this.stations = stations;
        this.context = context;
        this.listener = listener;
        this.stationsDb = stationsDb;
    }

    public void bindStation(final StationViewHolder holder, int pos) {
        final int position = pos;
        String stationCode = stations.get(pos).getStationCode();
        try {
            // Replaces the code with the name from StationsDb; if the lookup throws, the code
            // itself is shown.
            stationCode = stationsDb.selectByCode(stationCode);
        }catch (Exception e1){
            e1.printStackTrace();
        }
        holder.avgDelayView.setText(stations.get(pos).getAvgDelayMins() + " minutes");
        holder.stationNameView.setText(stationCode + "");
        // fromHtml turns the font tag from trendLabel into a colored span.
        holder.trendView.setText(Html.fromHtml(trendLabel(stations.get(pos))), TextView.BufferType.SPANNABLE);
        // The click passes the position from bind time and the station at that position, read from
        // the list when tapped.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onStationClick(position,stations.get(position),holder);
            }
        });
    }

    /**
     * Needs at least one argument; with none, numbers[0] throws.
     */
    public double maxOf(double... numbers) {
        double max = numbers[0];

        for (int i = 1; i < numbers.length; i++) {
            if (numbers[i] > max)
                max = numbers[i];
        }

        return max;
    }

    private String trendLabel(Station s) {
        String label = "NA";

        // Example: 55, 30 and 15 give a max of 55, which equals the on-time share, so the first
        // label is chosen.
        double max = maxOf(s.getOnTimePer(), s.getOnDelayedPer(), s.getOnOverDelayedPer());

        // Exact equality works because max is one of the three values. Ties go to the earlier
        // branch, so 40, 40, 20 reads as mostly on time.
        if (max == s.getOnTimePer()) {
            label = "<font color='#008000'>Mostly on time</font>";
        } else if (max == s.getOnDelayedPer()) {
            label = "<font color='#F39C12'>Moderately delayed</font>";
        } else if (max == s.getOnOverDelayedPer()) {
            label = "<font color='#C0392B'>Mostly delayed</font>";
        }

        return label;
    }

    public StationViewHolder inflateViewHolder(ViewGroup viewGroup, int position) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.train_delay_trend_insights_list_cardview, viewGroup, false);
        return new StationViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    public class StationViewHolder extends RecyclerView.ViewHolder {
        private TextView stationNameView;
        private TextView avgDelayView;
        private TextView trendView;
        private CardView cardView;

        public StationViewHolder(View v) {
            super(v);
            cardView = (CardView)v.findViewById(R.id.cv);
            stationNameView = (TextView)v.findViewById(R.id.tvStationName);
            avgDelayView = (TextView)v.findViewById(R.id.tvAvgDelayMin);
            trendView = (TextView)v.findViewById(R.id.tvTrend);
        }



    }

}
