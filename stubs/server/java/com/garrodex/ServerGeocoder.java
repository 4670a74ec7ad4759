// Stand-in for the geocoding service behind the platform Geocoder (on a device, Google's, through Play
// services): a Robolectric shadow that asks the fake server's /geocode/reverse for the address of a
// point. Tests that show an address use it with @Config(shadows = ServerGeocoder.class).
package com.garrodex;

import android.location.Address;
import android.location.Geocoder;

import com.google.gson.Gson;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ServerGeocoder {

    static final class Found {
        List<String> lines;
        String locality;
        String postalCode;
        String countryName;
    }

    /**
     * No range check here; the platform Geocoder throws IllegalArgumentException for latitude
     * outside -90..90 or longitude outside -180..180.
     */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        String json;
        try (InputStream in = new URL("http://geocoder.example/geocode/reverse?lat=" + latitude + "&lng=" + longitude).openStream()) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<Address> addresses = new ArrayList<>();
        for (Found found : new Gson().fromJson(json, Found[].class)) {
            if (addresses.size() == maxResults) break;
            Address address = new Address(Locale.getDefault());
            for (int i = 0; i < found.lines.size(); i++) address.setAddressLine(i, found.lines.get(i));
            address.setLocality(found.locality);
            address.setPostalCode(found.postalCode);
            address.setCountryName(found.countryName);
            addresses.add(address);
        }
        return addresses;
    }
}
