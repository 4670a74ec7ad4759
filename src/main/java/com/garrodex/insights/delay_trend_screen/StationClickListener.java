/*
 * A StationTrendAdapter card calls this when tapped, passing its position, station and holder.
 */
package com.garrodex.insights.delay_trend_screen;

import com.garrodex.insights.pojos.Station;

public interface StationClickListener {
    void onStationClick(int pos, Station station, StationTrendAdapter.StationViewHolder holder);
}
