package io.elteren.liana.signup;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the platform's geocoding service, which Robolectric does not serve (a name lookup
 * waits a minute and fails): it knows the places of the Facebook stand-in's /me.
 */
@Implements(Geocoder.class)
public class PlacesShadow {

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        if (name.endsWith(", Germany")) {
            Address address = new Address(Locale.US);
            address.setCountryCode("DE");
            address.setLatitude(name.startsWith("Berlin") ? 52.52 : 53.55);
            address.setLongitude(name.startsWith("Berlin") ? 13.40 : 9.99);
            found.add(address);
        }
        return found;
    }
}
