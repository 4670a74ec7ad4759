/*
 * Plots train stations on a map. onCreate asks the map fragment for its map asynchronously.
 * onMapReady stores the map, turns on the location layer and compass, and calls startWorking.
 * startWorking opens the stations database and reads one of two extras: a JSON array of
 * ArrivingTrain under "stations", or a serialized list of TrainStatus under "stations_status". It
 * looks up their locations into data, whose values hold "lat#lon" strings. The two show methods
 * parse those strings into markers and one navy geodesic polyline, with a red marker for the first
 * station that gets a marker and azure for the rest. With neither extra present, or on an error
 * while loading, the activity finishes.
 */
package com.garrodex;

import android.database.SQLException;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralterix.db.StationsDb;
import com.ralterix.pojo.ArrivingTrain;
import com.ralterix.pojo.TrainStatus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class MapViewForRoutes extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Set in onMapReady before startWorking runs. The show methods draw on it.
     */
    private GoogleMap googleMap;
    /**
     * Filled by startWorking from the database. Each value holds a latitude and a longitude
     * separated by '#', read back with split("#")[0] and split("#")[1].
     */
    private HashMap<String, String> data ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.routes_mapview_fragment);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        // Drawing waits for onMapReady, because googleMap is null until the map is ready.
        mapFragment.getMapAsync(this);

    }
    /**
     * Opens the database, reads the extras, fills data and draws. The database is closed in the
     * finally block whether drawing succeeds or not. A failure to create the database becomes an
     * Error, which is thrown before the try below and so is not caught by it.
     */
    private void startWorking() {
        StationsDb stationsdb = new StationsDb(getApplicationContext());
        try {
            stationsdb.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        try {
            stationsdb.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }

        // The route list takes priority: when both extras are present, only the routes are drawn.
        String routes = getIntent().getExtras().getString("stations");
        ArrayList<TrainStatus> trainStatuses = (ArrayList<TrainStatus>) getIntent().getExtras().getSerializable("stations_status");

        try {
            if (routes != null) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass carries the ArrivingTrain[] type, so Gson knows
                // what to build from the JSON.
                Type typeList = new TypeToken<ArrivingTrain[]>() {
                }.getType();
                ArrivingTrain[] stations = gson.fromJson(routes, typeList);
                ArrayList<ArrivingTrain> stationList = new ArrayList<>(Arrays.asList(stations));
                data = stationsdb.selectRouteLocations(stationList);
                showMapForRoutes(stationList);
            } else if (trainStatuses != null) {
                data = stationsdb.selectStatusLocations(trainStatuses);
                showMapForRunningStatus(trainStatuses);
            }
            else {
                // Neither extra is present, so there is nothing to draw and the screen closes.
                finish();
            }
        }
        catch (Exception e)
        {
            // Any failure while parsing, querying or drawing closes the map screen.
            finish();
        }
        finally
        {
            stationsdb.close();
        }

    }

    /**
     * Walks the statuses in order. A station whose coordinates are "0" or empty is skipped. Each
     * remaining station adds a point to the polyline and a marker titled with the station name and
     * a timing. Each station runs in its own try, so one whose code has no entry in data, or whose
     * coordinates do not parse, is skipped and the rest still draw.
     */
    private void showMapForRunningStatus(ArrayList<TrainStatus> trainStatuses) {

        PolylineOptions optionsForRunningStatus = new PolylineOptions().geodesic(true)
                .color(getApplicationContext().getResources().getColor(R.color.navyblue));
        MarkerOptions markerOptionsroutes = new MarkerOptions();


        // isfirstlocationsFound limits the camera move to the first station with coordinates, at
        // zoom 5. isFirst makes only the first marker red.
        boolean isfirstlocationsFound = true, isFirst=true;
        for (TrainStatus trainStatus : trainStatuses) {
            try {

                String latstr = data.get(trainStatus.getStationCode()).split("#")[0];
                String lonstr = data.get(trainStatus.getStationCode()).split("#")[1];
                String timingsStr ="";
                if(latstr.equals("0")||lonstr.equals("0")||latstr.equals("")||lonstr.equals("")) {
                    continue;
                }
                double lat = Double.parseDouble(latstr);
                double lon = Double.parseDouble(lonstr);
                if (isfirstlocationsFound) {
                    googleMap.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(lat, lon),
                                    5.0f));
                    isfirstlocationsFound = false;
                }
                // When the trimmed actual departure is exactly two characters long, the title
                // shows the expected departure labelled "Sched. at". Otherwise it shows the actual
                // departure labelled "Dept. at". Example: an actual departure of " 10:05 " gives "
                // -Dept. at:10:05".
                if (trainStatus.getActualDeparture() != null && (trainStatus.getActualDeparture().trim().length() == 2))
                    timingsStr = timingsStr + " -Sched. at:" + trainStatus.getExpectedDeparture().trim();
                else
                    timingsStr = timingsStr + " -Dept. at:" + trainStatus.getActualDeparture().trim();
                // Points join the polyline in list order, so the line follows the order of
                // trainStatuses.
                optionsForRunningStatus.add(new LatLng(lat, lon));
                if (isFirst) {
                    isFirst = false;
                    markerOptionsroutes = new MarkerOptions();
                    markerOptionsroutes.position(new LatLng(lat, lon)).title(trainStatus.getStationName() + " " + timingsStr)
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                } else {
                    markerOptionsroutes = new MarkerOptions();
                    markerOptionsroutes.position(new LatLng(lat, lon)).title(trainStatus.getStationName() + " " + timingsStr)
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
                }
                googleMap.addMarker(markerOptionsroutes);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Added once, after the loop. If no station was plotted, the polyline has no points.
        googleMap.addPolyline(optionsForRunningStatus);



    }

    /**
     * Draws the same way as for running status, but titles each marker with the train name and its
     * arriving time, with "Arrives at" replaced by "Time". Example: "Arrives at 10:05" becomes
     * "Time 10:05". Exceptions are swallowed per station with no log, so a failing station is
     * simply left out.
     */
    private void showMapForRoutes(ArrayList<ArrivingTrain> stationList) {
        PolylineOptions optionsForRoutes = new PolylineOptions().geodesic(true)
                .color(getApplicationContext().getResources().getColor(R.color.navyblue));
        MarkerOptions markerOptionsroutes = new MarkerOptions();


        boolean isfirstlocationsFound = true, isFirst=true;
        for (ArrivingTrain station : stationList) {
            try {
                // Looked up by getSpecialTrainCode(), which must hold the same key that
                // selectRouteLocations put into data.
                String latstr =data.get(station.getSpecialTrainCode()).split("#")[0];
                String lonstr = data.get(station.getSpecialTrainCode()).split("#")[1];
                // Coordinates of "0" or empty count as unknown, and the station gets neither a
                // point nor a marker.
                if(latstr.equals("0")||lonstr.equals("0")||latstr.equals("")||lonstr.equals("")) {
                    continue;
                }
                double lat = Double.parseDouble(latstr);
                double lon = Double.parseDouble(lonstr);
                if (isfirstlocationsFound) {
                    googleMap.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(lat, lon),
                                    5.0f));
                    isfirstlocationsFound = false;
                }
                optionsForRoutes.add(new LatLng(lat, lon));
                if (isFirst) {
                    isFirst = false;
                    markerOptionsroutes = new MarkerOptions();
                    markerOptionsroutes.position(new LatLng(lat, lon)).title(station.getTrainName() + " " + station.getArrivingTime().replaceAll("Arrives at", "Time"))
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                } else {
                    markerOptionsroutes = new MarkerOptions();
                    markerOptionsroutes.position(new LatLng(lat, lon)).title(station.getTrainName() + " " + station.getArrivingTime().replaceAll("Arrives at", "Time"))
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
                }
                googleMap.addMarker(markerOptionsroutes);
            } catch (Exception e) {

            }
        }


        googleMap.addPolyline(optionsForRoutes);


    }


    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Stored before startWorking, which draws on this field.
        this.googleMap = googleMap;
        try{
            // Throws SecurityException when location permission is missing. The exception is
            // caught, so the map still loads, only without the location layer.
            googleMap.setMyLocationEnabled(true);
        }
        catch(SecurityException securityException)
        {
            securityException.printStackTrace();
        }
        UiSettings settings = googleMap.getUiSettings();
        settings.setCompassEnabled(true);
        startWorking();

    }
}
