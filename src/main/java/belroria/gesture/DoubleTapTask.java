/*
 * Runnable that records a double tap. It builds a GestureEvent of type "11" from the collected
 * motion events and value lists, adds the time since the previous tap, and hands the event to the
 * shared tracker.
 */
package belroria.gesture;

import android.view.MotionEvent;

import java.util.ArrayList;

import belroria.data.GestureEvent;
import belroria.logging.Logger;
import belroria.maint.STConstants;

class DoubleTapTask implements Runnable {
    private ArrayList<MotionEvent> motionEvents;
    private ArrayList<Double[]> values1, values2, values3;
    private MotionEvent event;
    private long timestamp;


    DoubleTapTask(MotionEvent e, ArrayList<MotionEvent> motionEvents, ArrayList<Double[]> values1,
                  ArrayList<Double[]> values2, ArrayList<Double[]> values3, long timestamp) {
        event = e;
        this.motionEvents = motionEvents;
        this.values1 = values1;
        this.values2 = values2;
        this.values3 = values3;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        // Exceptions are logged, so a failed gesture is dropped without a result.
        try {
            GestureEvent gesture = new GestureEvent(STConstants.currentActivityName, GestureContext.tracker.counter, motionEvents, values1, values2, values3, timestamp);
            gesture.eventType = "11";
            // The gap is taken before lastTapTime is overwritten with this event's time; for
            // example, a previous tap at 1000 ms and this one at 1250 ms give 250.
            double interval = event.getEventTime() - GestureContext.lastTapTime;
            GestureContext.lastTapTime = event.getEventTime();
            gesture.addValue(Math.abs(interval), 21); // interval between two consecutive taps
            GestureContext.tracker.addGesture(gesture);

        } catch (Exception e) {
            Logger.error(e, "Failed to run double tap");
        }
    }
}
