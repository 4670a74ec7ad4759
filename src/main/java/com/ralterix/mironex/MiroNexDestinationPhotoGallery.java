/*
 * Shows a destination's photos in a grid and loads them from a backend one page at a time.
 * onCreateView reads the destination id from the arguments and starts a background fetch of page
 * 1. It also resets the shared image loader, and its scroll listener asks for further pages while
 * the page number is within totalpages. Each reply sets totalpages again. Its photos become
 * ImageItem entries: the first reply builds the adapter over imageData, and later replies append
 * to that same list and notify the adapter. Tapping a cell replaces the screen with a full-screen
 * gallery that is given the whole list and the tapped position.
 */
package com.ralterix.mironex;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.mironex.api.destinationphotos.pojos.DestinationPhoto;
import com.mironex.api.destinationphotos.pojos.DestinationPhotosPojo;
import com.garrodex.GlobalClass;
import com.garrodex.MainActivity;
import com.garrodex.R;
import com.garrodex.services.RailwayApiClient;
import com.network.utils.CacheManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MiroNexDestinationPhotoGallery extends Fragment {
    private GridView gridView;
    public GridViewAdapter customGridAdapter;
    /**
     * Backing list of the grid adapter. It stays the same object once a reply has built the
     * adapter, so appending to it is what adds cells.
     */
    public ArrayList<ImageItem> imageData;
    private View view;
    public List<DestinationPhoto> destinationPhotos;
    /**
     * Page count from the latest reply. It stays null until the first reply arrives and limits
     * which pages scrolling may request.
     */
    public Integer totalpages;
    private ProgressDialog progressDialog;
    private String destID;
    View popupView;
    PopupWindow popupWindow;

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.holiday_iq_gallery_main, container, false);
        gridView = (GridView) view.findViewById(R.id.gridView);
        ((MainActivity)getActivity()).getSupportActionBar().setTitle("Photo Gallery");

        // Drops any photo list kept in this fragment instance from an earlier view.
        if(destinationPhotos != null && destinationPhotos.size() > 0)
        {
            destinationPhotos.clear();
        }

        // Sends a screen-view hit to the application's analytics tracker each time the view is
        // created.
        GlobalClass application = (GlobalClass) getActivity().getApplicationContext();
        Tracker tracker = application.getTracker();
        tracker.setScreenName("MiroNex Destinations Photo Gallery Fragment");
        tracker.send(new HitBuilders.AppViewBuilder().build());


        // Spinner shown during each fetch. Back or an outside touch hides it, but with no cancel
        // listener set, the fetch keeps running.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);

        // Emptied so that the first reply for this new view takes the branch that builds a fresh
        // adapter and attaches it to the new grid.
        if(imageData != null) {imageData.clear();}

        Bundle b = getArguments();
        if (b != null) {
            destID = b.getString("destID");
            // Only a non-empty id starts loading. The page goes to the task as the string "1" and
            // becomes the page query parameter.
            if(destID != null && destID.length() > 0){
                FetchDestinationPhotos fdData = new FetchDestinationPhotos();

                // From Honeycomb on, execute runs tasks one at a time, so the thread-pool executor
                // is named to let scroll-triggered pages load concurrently.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    fdData.execute(destID, "1");
                } else {
                    fdData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, destID, "1");
                }
            }
            else {
                // Popped once the transaction that shows this screen has run, as it is running now.
                if(getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
            }
        }

        // The image loader is a process-wide singleton that the reviews screen also sets up. It is
        // destroyed and initialised again so this grid gets its own placeholder for pending or
        // empty URLs, and disk caching.
        if (ImageLoader.getInstance().isInited()) {
            System.out.println("Flush/Reinit Imageloader");
            ImageLoader.getInstance().destroy();
        }

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading2)
                .showImageForEmptyUri(R.drawable.loading2)
                .cacheOnDisk(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);

        // The listener supplies the next page number. A fetch starts only while that number is at
        // most totalpages; for example, with totalpages 3, pages 2 and 3 are fetched and page 4 is
        // not.
        gridView.setOnScrollListener(new EndlessScrollListener() {
            @SuppressLint("NewApi")
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                if(page <= totalpages) {
                    FetchDestinationPhotos fdData = new FetchDestinationPhotos();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        fdData.execute(destID, String.valueOf(page));
                    } else {
                        fdData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, destID, String.valueOf(page));
                    }
                }
            }
        });


        return view;
    }

    /**
     * Converts the destination photos into grid items
     */
    private ArrayList<ImageItem> getData(List<DestinationPhoto> destinationPhotos) {
        // Builds a new list in reply order from each photo's URL and caption, so the caller can
        // either adopt it or append it.
        final ArrayList<ImageItem> imageItems = new ArrayList<>();

        for (DestinationPhoto photo : destinationPhotos) {
            imageItems.add(new ImageItem(photo.getUrl(), photo.getCaption()));
        }

        return imageItems;

    }

    @Override
    public void onPause() {
        super.onPause();
        // A popup left showing is dismissed so it does not outlive the paused screen.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Runs on the background thread. It builds the backend URL for the id, URL-encodes it into the
     * url parameter of a proxy address, and takes the body that CacheManager returns for that
     * proxy URL. A short body or any exception, including one from a null body, yields null.
     */
    DestinationPhotosPojo getDestinationPhotos(String destId, String page) {
        String urlWithoutProxy = "http://backend.example:8080/HIQApi/GetDestinationPhotos?id=" + destId;
        String requestUrl = "http://backend.example/proxy/default.aspx?url=" + RailwayApiClient.encodeUrl(urlWithoutProxy);


        // With page "2", the inner URL ends in &&page=2 and the proxy URL is rebuilt from it. A
        // null or empty page keeps the unpaged URL.
        if (page != null && page.length() > 0){
            urlWithoutProxy += "&&page=" + page;
            requestUrl = "http://backend.example/proxy/default.aspx?url=" + RailwayApiClient.encodeUrl(urlWithoutProxy);
        }

        try {
            HttpParams httpParams = new BasicHttpParams();

            HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
            HttpConnectionParams.setSoTimeout(httpParams, 20000);

            HttpClient client = new DefaultHttpClient(httpParams);
            HttpGet httpget = new HttpGet(requestUrl);
            String result = CacheManager.getCachedResponseString(requestUrl, getActivity().getApplicationContext());

            Gson gson = new Gson();
            DestinationPhotosPojo photosPojo = null;


            // Bodies under 65 characters count as no data. They reach onPostExecute as null and
            // show the error toast instead of being parsed.
            if(result.length() < 65)
            {
                photosPojo = null;
            }
            else {
                photosPojo = gson.fromJson(result, DestinationPhotosPojo.class);
            }

            return photosPojo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Takes the destination id and the page string. The fetch runs off the main thread, and its
     * result is applied to the grid on the main thread.
     */
    private class FetchDestinationPhotos extends AsyncTask<String, Void, DestinationPhotosPojo> {

        @Override
        protected void onPreExecute() {
            // Shown for every page, including pages loaded by scrolling.
            progressDialog.show();
        }

        @Override
        protected DestinationPhotosPojo doInBackground(String... params) {
            return getDestinationPhotos(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(DestinationPhotosPojo result) {
            // Detached (rotated or left) before the reply: there is no screen to fill in.
            if (getActivity() == null) return;

            progressDialog.dismiss();

            if (result == null) {

                try {
                    Toast.makeText(getActivity().getApplicationContext(), "Oops. Something went wrong..", Toast.LENGTH_SHORT)
                            .show();
                }
                catch (Exception exc)
                {}
            } else {

                // Taken from every reply, so the scroll limit follows the latest page count.
                totalpages = result.getPageCount();

                // A non-empty imageData is already the adapter's list, because the else branch
                // hands that same list to the adapter, so appending and notifying is enough.
                if(imageData != null && imageData.size() > 0)
                {
                    imageData.addAll(getData(result.getEmbedded().getDestinationPhotos()));
                    customGridAdapter.notifyDataSetChanged();
                }
                else {
                    // First page for this view. The new list becomes both imageData and the
                    // adapter's data, and the adapter is attached to the grid.
                    imageData = getData(result.getEmbedded().getDestinationPhotos());
                    try {
                        customGridAdapter = new GridViewAdapter(getActivity().getApplicationContext(), R.layout.hiq_gallery_row_grid, imageData);
                    }
                    catch (Exception exc)
                    {}
                    gridView.setAdapter(customGridAdapter);
                }
            }
        }
    }


    /**
     * Inflates grid cells from the given layout and loads each image by URL. data is the same list
     * handed to the superclass, so the count and the click handler both see appended items.
     */
    class GridViewAdapter extends ArrayAdapter<ImageItem> {
        private Context context;
        private int layoutResourceId;
        private ArrayList<ImageItem> data = new ArrayList<>();

        public GridViewAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder = null;

            // A recycled cell carries its holder as its tag, so only new cells are inflated and
            // looked up.
            if (row == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) row.findViewById(R.id.image);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            final ImageItem item = data.get(position);
            // Loading starts on every bind, since a recycled cell may still show an earlier item's
            // image.
            ImageLoader.getInstance().displayImage(item.getImage(), holder.image);
            // A new listener is set on every bind so the captured position and list match the row
            // now shown.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager != null) {
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        Bundle args = new Bundle();

                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

                        FullScreenPhotoGalleryFragment fsPhotoFrag = new FullScreenPhotoGalleryFragment();
                        // The whole list goes in as a parcelable list, so ImageItem is Parcelable.
                        // The position picks the photo that is shown first.
                        args.putParcelableArrayList("images", data);
                        args.putInt("position", position);
                        fsPhotoFrag.setArguments(args);

                        // Recorded on the back stack so Back returns to the grid. The grid's view
                        // is then created again, and onCreateView reloads from page 1.
                        fragmentTransaction.replace(R.id.llFragmentReplace, fsPhotoFrag);
                        fragmentTransaction.addToBackStack("xyz");

                        fragmentTransaction.commit();

                    }
                }
            });

            return row;
        }

        class ViewHolder {
            ImageView image;
        }

    }
}
