package com.ralterix.mironex;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo of a gallery: its image URL and caption. Parcelable, so the whole list of a grid can
 * be handed to the full-screen pager in the fragment arguments.
 */
public class ImageItem implements Parcelable {

	private String image;
	private String title;

	public ImageItem(String image, String title) {
		this.image = image;
		this.title = title;
	}

	/**
	 * Reads in the order writeToParcel writes: image, then title. The two methods must stay in
	 * step.
	 */
	protected ImageItem(Parcel in) {
		image = in.readString();
		title = in.readString();
	}

	public String getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(image);
		dest.writeString(title);
	}

	/**
	 * Required by Parcelable. It rebuilds items taken from the fragment arguments.
	 */
	public static final Parcelable.Creator<ImageItem> CREATOR = new Parcelable.Creator<ImageItem>() {
		@Override
		public ImageItem createFromParcel(Parcel in) {
			return new ImageItem(in);
		}

		@Override
		public ImageItem[] newArray(int size) {
			return new ImageItem[size];
		}
	};
}
