package com.ralterix.mironex.imageslider;

import java.util.Arrays;
import java.util.List;

/**
 * Shared settings for the image grid. Extensions are listed lower case and without a dot.
 */
public class AppConstant {

	/**
	 * The column count of grid view images
	 * */
	public static final int NUM_OF_COLUMNS = 3;

	/**
	 * The padding of Grid View
	 * */
	public static final int GRID_PADDING = 8;

	/**
	 * Having all types of file need to show in grid view
	 * */
	public static final List<String> FILE_EXTN = Arrays.asList("jpg", "jpeg",
			"png");

	/**
	 * Directory name of images to be showed in Grid View
	 * */
	public static final String PHOTO_ALBUM = "";

}
