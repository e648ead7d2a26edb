package belroria.gesture;

import android.content.Context;
import android.view.MotionEvent;

import java.util.ArrayList;

import belroria.data.GestureEvent;
import belroria.logging.Logger;
import belroria.maint.STConstants;

/**
 * Sorts a scroll into left (6), right (7), down (8), up (9) or unknown (0). The direction flags
 * are fields that are never reset, so running an instance again keeps the earlier flags.
 */
class ScrollTask implements Runnable {
    private ArrayList<MotionEvent> motionEvents;
    private ArrayList<Double[]> values1, values2, values3;
    private boolean scrollLeft = false, scrollRight = false, scrollDown = false, scrollUp = false;
    private boolean horizontal = false, vertical = false;
    private MotionEvent me1, me2;
    private Context context_for_offsets;
    private long timestamp = 0L;

    ScrollTask(MotionEvent e1, MotionEvent e2, Context context, ArrayList<MotionEvent> motionEvents,
               ArrayList<Double[]> values1, ArrayList<Double[]> values2, ArrayList<Double[]> values3,
               long timestamp) {
        try {
            me1 = e1;
            me2 = e2;
            context_for_offsets = context;
            this.motionEvents = motionEvents;
            this.values1 = values1;
            this.values2 = values2;
            this.values3 = values3;
            this.timestamp = timestamp;
        } catch (Exception e) {
            Logger.error(e, "Failed to init scroll");

        }
    }

    @Override
    public void run() {
        try {
            GestureEvent gesture = new GestureEvent(STConstants.currentActivityName, GestureContext.tracker.counter, motionEvents, values1, values2, values3, timestamp);
            // Milliseconds as long.
            long dt = me2.getEventTime() - me1.getEventTime();
            // Horizontal needs |dy/dx| below 0.25, about 14 degrees. The vertical test below
            // accepts |dx/dy| below 0.5, about 27 degrees. The two cannot both hold.
            double slope_m = 0.25d;
            // Mean Y, used as the y average; mean X, used for the screen-side check.
            double y_pos = (me1.getRawY() + me2.getRawY()) / 2.0f;
            double x_pos = (me1.getRawX() + me2.getRawX()) / 2.0f;

            // Left as 1.57 only when the scroll does not move. Otherwise the value is in degrees,
            // in [0, 360), computed at float precision.
            double angle = 1.57;

            if ((me1.getRawX() - me2.getRawX()) != 0 || (me1.getRawY() - me2.getRawY()) != 0) {

                // Calculate the angle in degrees
                angle = (float) (Math.atan2(me2.getRawY() - me1.getRawY(), me2.getRawX() - me1.getRawX()) * 57.29577951308232);
                if (angle < 0)
                    angle += 360.0f;
            }

            if ((me1.getRawX() - me2.getRawX()) != 0) {
                if (Math.abs((me1.getRawY() - me2.getRawY()) / (me1.getRawX() - me2.getRawX())) < slope_m) {
                    // Possible horizontal scroll
                    horizontal = true;
                }
            }

            if ((me1.getRawY() - me2.getRawY()) != 0) {
                if (Math.abs((me1.getRawX() - me2.getRawX()) / (me1.getRawY() - me2.getRawY())) < 0.5d) {
                    // Possible vertical scroll
                    vertical = true;
                }
            }

            double x_difference = me2.getRawX() - me1.getRawX();
            double y_difference = me2.getRawY() - me1.getRawY();

            // Horizontal is checked first. A zero delta on the chosen axis cannot occur here,
            // because the slope test requires it to be non-zero.
            if (horizontal) {
                if (x_difference < 0) { //SCROLL_LEFT
                    scrollLeft = true;
                } else if (x_difference > 0) { //SCROLL_RIGHT
                    scrollRight = true;
                }
            } else if (vertical) {
                if (y_difference > 0) { //SCROLL_DOWN
                    scrollDown = true;
                } else if (y_difference < 0) //SCROLL_UP
                    scrollUp = true;
            }

            // now add the screen position / left/right side
            int screen_x_offset = context_for_offsets.getResources().getDisplayMetrics().widthPixels;
            if (vertical) {
                // The mean X is compared with half the display width, using integer division.
                // Values at or above that line are shifted by 1000; for example, width 1080 and
                // mean X 900 give 1180.
                if (x_pos < screen_x_offset / 2) {
                    //left side
                    gesture.addValue(x_pos, 34); // SCREEN POSITION
                    gesture.addValue(x_pos, 35); // DISTANCE FROM LEFT/RIGHT, offset to the left
                } else {
                    //right side
                    double distance = screen_x_offset - x_pos;
                    double val = distance + 1000d; // offset to make right side
                    gesture.addValue(val, 34); // SCREEN POSITION
                    gesture.addValue(distance, 35); // DISTANCE FROM RIGHT, offset to the right
                }

            }

            double x_length = Math.abs(me1.getRawX() - me2.getRawX());
            double y_length = Math.abs(me1.getRawY() - me2.getRawY());


            if (scrollLeft) {

                gesture.addValue(angle, 40); // angle
                gesture.addValue(me1.getRawX(), 72); // x start
                gesture.addValue(me2.getRawX(), 73); // x end
                gesture.addValue((me1.getRawY() + me2.getRawY()) / 2.0f, 76); // y avg
                gesture.addValue(x_length, 22); // xLen
                gesture.addValue(y_length, 23); // yLen
                // Duration is always recorded here, with no 400 ms limit.
                gesture.addValue(dt, 30); // duration
                gesture.eventType = "6";


            } else if (scrollRight) {
                gesture.addValue(angle, 41); // angle
                gesture.addValue(me1.getRawX(), 74); // x start
                gesture.addValue(me2.getRawX(), 75); // x end
                gesture.addValue((me1.getRawY() + me2.getRawY()) / 2.0f, 77); // y avg
                gesture.addValue(x_length, 24); // xLen
                gesture.addValue(y_length, 25); // yLen
                gesture.addValue(dt, 31); // duration
                gesture.eventType = "7";

            } else if (scrollDown) {
                float medianFingerSize = (me1.getSize() + me2.getSize()) / 2.0f;
                gesture.addValue(medianFingerSize, 66); // approximate finger size
                gesture.addValue(angle, 42); // angle
                gesture.addValue(me1.getRawY(), 68); // y start
                gesture.addValue(me2.getRawY(), 69); // y end
                gesture.addValue(y_pos, 78); // y avg
                gesture.addValue(x_length, 26); // xLen
                gesture.addValue(y_length, 27); // yLen
                gesture.addValue(dt, 32); // duration
                gesture.eventType = "8";

            } else if (scrollUp) {
                float medianFingerSize = (me1.getSize() + me2.getSize()) / 2.0f;
                gesture.addValue(medianFingerSize, 67); // approximate finger size
                gesture.addValue(angle, 43); // angle
                gesture.addValue(me1.getRawY(), 70); // y start
                gesture.addValue(me2.getRawY(), 71); // y end
                gesture.addValue(y_pos, 79); // y avg
                gesture.addValue(x_length, 28); // xLen
                gesture.addValue(y_length, 29); // yLen
                gesture.addValue(dt, 33); // duration
                gesture.eventType = "9";

            } else {
                // With no direction, only the pressure value, if any, is recorded.
                gesture.eventType = "0";
                Logger.warn("failed to determine the gesture type");
            }

            // Pressure is skipped when the start event reports exactly 1.0.
            if (me1.getPressure() != 1.0f)
                gesture.addValue((me1.getPressure() + me2.getPressure()) / 2.0f, 20); // average pressure

            GestureContext.tracker.addGesture(gesture);

        } catch (Exception e) {
            Logger.error(e, "failed to handle scroll");
        }
    }
}
