/*
 * Sends synthetic touch downs and ups through NBSGestureInstrument and reads what the gesture
 * tracker reports to HarvestData. Three quick taps close together produce one rage-click event.
 * Its attributes hold a touch map of the three down points with their times, orientation and
 * screen name. Taps far apart produce nothing. Events are shared static state, so each test
 * empties them first.
 */
package com.networkbench.agent.impl.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.networkbench.agent.impl.harvest.HarvestData;
import com.networkbench.agent.impl.harvest.ScreenNameManager;
import com.networkbench.agent.impl.session.Event;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureTrackerTest {
    @Before
    public void setUp() {
        // The screen name set here is what each touch-map point carries as page.
        ScreenNameManager.setCurrentActivityName("com.example.ListActivity");
        // Taking the events drains any left over from earlier tests.
        HarvestData.getSpanDatas().takeEvents();
    }

    @Test
    public void threeQuickTapsInOnePlaceAreARageClickWithTheirTouchMap() throws InterruptedException {
        tap(100, 200, 0);
        Thread.sleep(60);
        // This tap lands 30 px right and 10 px down from the first, close enough to count as the
        // same spot.
        tap(130, 210, 100);
        Thread.sleep(60);
        tap(110, 190, 200);
        // A fourth tap after the third adds neither a second event nor a fourth point.
        tap(120, 200, 300);

        List<Event> events = HarvestData.getSpanDatas().takeEvents();
        assertEquals(1, events.size());
        String touchMap = events.get(0).getAttributes().toString();
        // The three downs, oldest first, in portrait (or 0) on the current screen.
        String point = ",\"or\":0,\"page\":\"com.example.ListActivity\"}";
        assertTrue(touchMap, touchMap.matches("\\{\"touchMap\":\\[\\{\"timestamp\":\\d+,\"x\":100.0,\"y\":200.0" + point
                + ",\\{\"timestamp\":\\d+,\"x\":130.0,\"y\":210.0" + point + ",\\{\"timestamp\":\\d+,\"x\":110.0,\"y\":190.0" + point + "]}"));
        // Each point has the time of its own touch.
        JsonArray points = JsonParser.parseString(touchMap).getAsJsonObject().getAsJsonArray("touchMap");
        long first = points.get(0).getAsJsonObject().get("timestamp").getAsLong();
        long second = points.get(1).getAsJsonObject().get("timestamp").getAsLong();
        long third = points.get(2).getAsJsonObject().get("timestamp").getAsLong();
        // The timestamps are checked for gaps of at least the 60 ms slept between taps.
        assertTrue(touchMap, second - first >= 60 && third - second >= 60);
    }

    @Test
    public void tapsFarApartAreNoRageClick() {
        tap(100, 200, 0);
        // Jumps of 300 px and 400 px between taps keep them apart, so no event is raised.
        tap(400, 200, 100);
        tap(100, 600, 200);

        assertTrue(HarvestData.getSpanDatas().takeEvents().isEmpty());
    }

    private void tap(float x, float y, long time) {
        // The activities' touch hook hands the touches to the gesture tracker.
        NBSGestureInstrument.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, making a plain short tap.
        NBSGestureInstrument.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
