/*
 * Stand-in for the maker's statistics SDK, which no registry serves: it only logs each event.
 */
package com.zenlanor.mobile.statistics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class CyouAgent {

    public static void onEvent(Context context, int eventId, HashMap<String, String> map, boolean realTime) {
        Log.i("CyouAgent", "event " + eventId + " " + map);
    }
}
