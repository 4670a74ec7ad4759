// Stand-in for Google Play Services API descriptors: the type only.
package com.google.android.gms.common.api;

public class Api {
}
