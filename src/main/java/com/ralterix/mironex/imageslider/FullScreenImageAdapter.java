/*
 * Supplies full-screen image pages to a ViewPager from a list of ImageItem entries. The
 * constructor resets the app-wide ImageLoader singleton with loading placeholders and disk
 * caching. Each page then inflates a layout, shows a numbered title and passes the image URI to
 * that loader, which fills the TouchImageView.
 */
package com.ralterix.mironex.imageslider;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrodex.R;
import com.ralterix.mironex.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class FullScreenImageAdapter extends PagerAdapter {

	private Activity _activity;
	private ArrayList<ImageItem> _imagePaths;
	private LayoutInflater inflater;

	// constructor
	public FullScreenImageAdapter(Activity activity,
			ArrayList<ImageItem> imagePaths) {
		this._activity = activity;
		this._imagePaths = imagePaths;

		// ImageLoader is a process-wide singleton, so destroying and re-initializing it here
		// replaces the configuration for every other user of the loader as well.
		if (ImageLoader.getInstance().isInited()) {
			System.out.println("Flush/Reinit Imageloader");
			ImageLoader.getInstance().destroy();
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading2)
				.showImageForEmptyUri(R.drawable.loading2).cacheOnDisk(true)
				.build();

		// Create configuration for ImageLoader
		ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(
				_activity).defaultDisplayImageOptions(options).build();

		// Initialize ImageLoader with created configuration.
		ImageLoader.getInstance().init(imageLoaderConfiguration);
	}

	@Override
	public int getCount() {
		return this._imagePaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are identified by their root view, so the page layout's root must be a
		// RelativeLayout for this cast and the one in destroyItem to hold.
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		inflater = (LayoutInflater) _activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(R.layout.holiday_iq_fullscreen_image,
				container, false);

		TouchImageView imgDisplay = (TouchImageView) viewLayout
				.findViewById(R.id.imgDisplay);
		TextView tvtitle = (TextView) viewLayout.findViewById(R.id.tvtitle);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		String uri = _imagePaths.get(position).getImage();

		// Titles are one-based: position 2 with the title "Fort" shows "3  Fort", with two spaces.
		tvtitle.setText((position + 1) + "  "
				+ _imagePaths.get(position).getTitle());
		ImageLoader.getInstance().displayImage(uri, imgDisplay);

		((ViewPager) container).addView(viewLayout);

		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);

	}

}
