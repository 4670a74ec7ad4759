/*
 * Shows as a pie chart how one station's delays for a train split across three bands. onCreate
 * reads three string extras: the station name, the train number and a Station serialized as JSON.
 * It parses the station, sets the heading from its run count and passes it to showChart, which
 * builds the slices and renderer and puts the chart view into the layout's container. Any
 * exception in that setup shows a toast and finishes the activity, and an analytics screen view is
 * then attempted. The toolbar's up button closes the screen.
 */
package com.garrodex.insights;

import android.graphics.Color;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.garrodex.GlobalClass;
import com.garrodex.R;
import com.garrodex.insights.pojos.Station;

import java.text.NumberFormat;

import org.achartengine.ChartFactory;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class RunningStatusTrendViewer extends AppCompatActivity {

    /**
     * showChart fills this with one series renderer per drawn slice, in the same order as the
     * series entries.
     */
    DefaultRenderer chartRenderer = new DefaultRenderer();
    private TextView titleView;
    private String stationData;
    private String stationName;
    private String trainNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_running_status_delay_trend_viewer);
        this.setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView = (TextView) this.findViewById(R.id.tvTitle);

        try {
            stationName = this.getIntent().getStringExtra("stationName");
            trainNo = this.getIntent().getStringExtra("trainNo");
            stationData = this.getIntent().getStringExtra("stationData");
            // A missing extra parses to null, and the dereference below then throws into the
            // catch.
            Station station = new Gson().fromJson(stationData, Station.class);

            titleView.setText("Avg. delay at " + stationName + " @ last " + station.getTotalRuns() + " runs.");
            showChart(station);

            this.setTitle(trainNo + " delay trend");

        }catch (Exception e){
            Toast.makeText(this, "Something went wrong try again..", Toast.LENGTH_SHORT).show();
            // finish only schedules the close, so the analytics block below still runs.
            finish();
        }

        // Analytics are best effort: a failed cast or tracker call is swallowed and cannot close
        // the screen.
        try {
            final Tracker tracker = ((GlobalClass) getApplicationContext()).getTracker();
            tracker.setScreenName("Running Status delay Trend viewer");
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }catch (Exception e){

        }

    }

    private void showChart(Station station) {
        // 18sp converted to pixels for this display, used for labels, legend and title.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        CategorySeries series;
        double[] val;
        String[] legends;
        int[] colors;

        //circular view
        legends = new String[]{"0-15 mins","15-60 mins","60+ mins"};
        val = new double[]{station.getOnTimePer(),station.getOnDelayedPer(),station.getOnOverDelayedPer()};
        colors = new int[]{Color.parseColor("#008000"),Color.parseColor("#F39C12"),Color.parseColor("#C0392B")};

        series = new CategorySeries("Delay trend");

        for (int i=0; i<val.length; i++){
            // Zero buckets get neither an entry nor a renderer, which keeps the two aligned. For
            // example, 70, 0 and 30 give two slices colored with colors[0] and colors[2].
            if (val[i] != 0) {
                // The percent format multiplies the fraction back for display, so 40 is stored as
                // 0.4 and shown as 40%.
                series.add(legends[i], val[i]/100);
                SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
                renderer.setColor(colors[i]);
                renderer.setChartValuesFormat(NumberFormat.getPercentInstance());
                chartRenderer.addSeriesRenderer(renderer);
            }
        }

        //render settings
        chartRenderer.setShowLegend(false);
        chartRenderer.setShowLabels(false);
        chartRenderer.setBackgroundColor(Color.WHITE);
        chartRenderer.setLabelsTextSize(textSize);
        chartRenderer.setLegendTextSize(textSize);
        // Only slice values are drawn, because labels and legend are hidden.
        chartRenderer.setDisplayValues(true);
        chartRenderer.setLabelsColor(Color.WHITE);
        chartRenderer.setApplyBackgroundColor(true);
        chartRenderer.setChartTitle("");
        chartRenderer.setChartTitleTextSize(textSize);

        LinearLayout chartContainer = (LinearLayout) this.findViewById(R.id.chart_container);
        // Clearing first keeps a repeated call from stacking charts.
        chartContainer.removeAllViews();
        chartContainer.addView(ChartFactory.getPieChartView(getBaseContext(), series, chartRenderer));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //Pressed on home button of tool bar
        if (id == android.R.id.home) {
            // The up arrow enabled in onCreate just closes this screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
