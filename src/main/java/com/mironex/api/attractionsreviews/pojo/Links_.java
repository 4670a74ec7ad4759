package com.mironex.api.attractionsreviews.pojo;

/**
 * The "_links" block of a review; none of its links are read.
 */
public class Links_ {

}
