/*
 * Base for the map tests: adds position(), which keeps a position record whose holderId, latitude
 * and longitude come first, followed by whatever extra field pairs the caller passes.
 */
package com.vellebex.map;

import com.google.gson.JsonObject;
import com.vellebex.AppTestCase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A signed-in user, the watches bound to the account, and the positions the watches report; the
 * map is read back from the maps stand-in.
 */
abstract class MapTestCase extends AppTestCase {

    /** A position the watch reports (fields such as radius, electric, date, cmd for its push). */
    protected JsonObject position(long holderId, double lat, double lng, Object... fields) {
        // The fixed fields go in as name, value pairs, so extras must keep the same alternating
        // form to line up after them.
        List<Object> all = new ArrayList<>(List.of("holderId", holderId, "latitude", lat, "longitude", lng));
        all.addAll(Arrays.asList(fields));
        return record("position", all.toArray());
    }
}
