package belroria.gesture;

import android.content.Context;
import android.view.MotionEvent;

import java.util.ArrayList;

import belroria.data.GestureEvent;
import belroria.logging.Logger;
import belroria.maint.STConstants;

/**
 * Sorts a fling from its first and last events into right (1), left (2), positive Y (3), negative
 * Y (4) or diagonal (5), and records features under numeric codes.
 */
class FlingTask implements Runnable {
    private ArrayList<MotionEvent> motionEvents;
    private ArrayList<Double[]> values1, values2, values3;
    private MotionEvent me1, me2;
    private float vX, vY;
    private Context context_for_offsets;
    private long timestamp;


    FlingTask(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, Context context,
              ArrayList<MotionEvent> motionEvents, ArrayList<Double[]> values1, ArrayList<Double[]> values2,
              ArrayList<Double[]> values3, long timestamp) {
        me1 = e1;
        me2 = e2;
        vX = velocityX;
        vY = velocityY;
        context_for_offsets = context;
        this.motionEvents = motionEvents;
        this.values1 = values1;
        this.values2 = values2;
        this.values3 = values3;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        try {
            GestureEvent gesture = new GestureEvent(STConstants.currentActivityName, GestureContext.tracker.counter, motionEvents, values1, values2, values3, timestamp);
            int screen_x_offset = context_for_offsets.getResources().getDisplayMetrics().widthPixels;
            // Milliseconds as float, so the speed is a floating division. A dt of 0 gives an
            // infinite speed rather than an exception.
            float dt = me2.getEventTime() - me1.getEventTime();

            // A slope limit of 0.25 is about 14 degrees from an axis. The horizontal and vertical
            // tests cannot both hold, so a fling is horizontal, vertical or neither.
            double slope_m = 0.25d;
            double sloppy_m = 0.25d;

            // Possible horizontal fling
            boolean isHorizontal = (me1.getRawX() - me2.getRawX()) != 0
                    && Math.abs((me1.getRawY() - me2.getRawY()) / (me1.getRawX() - me2.getRawX())) < slope_m;

            // Left as 1.57 only when the fling does not move. Otherwise the value is in degrees,
            // in [0, 360).
            float angle = 1.57f;

            // Calculate the angle in degrees
            if ((me1.getRawX() - me2.getRawX()) != 0 || (me1.getRawY() - me2.getRawY()) != 0) {
                // 57.29... is 180/pi. Screen Y grows downward, so angles run clockwise; a drag
                // straight right gives 0.
                angle = (float) (Math.atan2(me2.getRawY() - me1.getRawY(), me2.getRawX() - me1.getRawX()) * 57.29577951308232);
                if (angle < 0)
                    angle += 360.0f;
            }

            // Possible vertical fling
            boolean isVertical = (me1.getRawY() - me2.getRawY()) != 0
                    && Math.abs((me1.getRawX() - me2.getRawX()) / (me1.getRawY() - me2.getRawY())) < sloppy_m;

            double gesture_length = Math.sqrt(Math.pow(Math.abs(me1.getRawX() - me2.getRawX()), 2.0d) +
                    Math.pow(Math.abs(me1.getRawY() - me2.getRawY()), 2.0d));

            // Mean of the start and end touch sizes.
            float medianFingerSize = (me1.getSize() + me2.getSize()) / 2.0f;

            if (isHorizontal) {

                // The direction comes from the velocity sign, not from the position delta.
                if (vX > 0) { // swipe to right

                    gesture.addValue(gesture_length, 56); // LENGTH
                    // Duration is recorded only for flings under 400 ms.
                    if (dt < 400) gesture.addValue(dt, 49); // DURATION
                    gesture.addValue(me1.getRawX(), 75); // X START
                    gesture.addValue(me2.getRawX(), 74); // X END
                    gesture.addValue((me1.getRawY() + me2.getRawY()) / 2.0f, 77); // AVG Y POSITION
                    gesture.addValue(gesture_length / dt, 57); // SPEED
                    gesture.addValue(angle, 58); // ANGLE
                    gesture.addValue(Math.abs(vX), 5); // X VELOCITY
                    gesture.addValue(Math.abs(vY), 6); // Y VELOCITY
                    gesture.addValue(Math.abs(me1.getRawX() - me2.getRawX()), 14); // X LENGTH
                    gesture.addValue(medianFingerSize, 67); // APPROX FINGER SIZE
                    gesture.eventType = "1";
                } else { // swipe to the left

                    gesture.addValue(gesture_length, 53); // LENGTH
                    if (dt < 400) gesture.addValue(dt, 48); // DURATION
                    gesture.addValue(me1.getRawX(), 73); // X START
                    gesture.addValue(me2.getRawX(), 72); // X END
                    gesture.addValue((me1.getRawY() + me2.getRawY()) / 2.0f, 76); // AVG Y POSITION
                    gesture.addValue(gesture_length / dt, 54); // SPEED
                    gesture.addValue(angle, 55); // ANGLE
                    gesture.addValue(Math.abs(vX), 3); // X VELOCITY
                    gesture.addValue(Math.abs(vY), 4); // Y VELOCITY
                    gesture.addValue(Math.abs(me1.getRawX() - me2.getRawX()), 13); // X LENGTH
                    gesture.addValue(medianFingerSize, 67); // APPROX FINGER SIZE
                    gesture.eventType = "2";
                }

            } else if (!isVertical) {
                // Fling along both x + y axis
                if (dt < 400) gesture.addValue(dt, 52); // DURATION
                // Diagonal flings record lengths on both axes but no angle, speed or position.
                gesture.addValue(Math.abs(vX), 11); // X VELOCITY
                gesture.addValue(Math.abs(vY), 12); // Y VELOCITY
                gesture.addValue(Math.abs(me1.getRawX() - me2.getRawX()), 17); // X LENGTH
                gesture.addValue(Math.abs(me1.getRawY() - me2.getRawY()), 18); // Y LENGTH
                gesture.eventType = "5";

            } else {

                // A positive vY points down the screen.
                if (vY > 0) {
                    // Y positive
                    gesture.addValue(gesture_length, 59); // LENGTH
                    if (dt < 400) gesture.addValue(dt, 50); // DURATION
                    gesture.addValue(gesture_length / dt, 60); // SPEED
                    gesture.addValue(angle, 61); // ANGLE
                    gesture.addValue(me1.getRawY(), 69); // Y START
                    gesture.addValue(me2.getRawY(), 68); // Y END
                    gesture.addValue((me1.getRawX() + me2.getRawX()) / 2.0f, 78); // AVG X POSITION
                    gesture.addValue(Math.abs(vX), 7); // X VELOCITY
                    gesture.addValue(Math.abs(vY), 8); // Y VELOCITY
                    gesture.addValue(Math.abs(me1.getRawY() - me2.getRawY()), 16); // Y LENGTH
                    gesture.addValue(medianFingerSize, 66); // APPROX FINGER SIZE
                    gesture.eventType = "3";
                } else {
                    // Y negative
                    gesture.addValue(gesture_length, 62); // LENGTH
                    if (dt < 400) gesture.addValue(dt, 51); // DURATION
                    gesture.addValue(gesture_length / dt, 63); // SPEED
                    gesture.addValue(angle, 64); // ANGLE
                    gesture.addValue(me1.getRawY(), 71); // Y START
                    gesture.addValue(me2.getRawY(), 70); // Y END
                    gesture.addValue((me1.getRawX() + me2.getRawX()) / 2.0f, 79); // AVG X POSITION
                    gesture.addValue(Math.abs(vX), 9); // X VELOCITY
                    gesture.addValue(Math.abs(vY), 10); // Y VELOCITY
                    gesture.addValue(Math.abs(me1.getRawY() - me2.getRawY()), 15); // Y LENGTH
                    gesture.addValue(medianFingerSize, 66); // APPROX FINGER SIZE
                    gesture.eventType = "4";
                }
            }

            // Vertical flings also record the screen side, found by comparing the mean X with half
            // the width, using integer division.
            if (isVertical) {
                float xAverage = (me2.getRawX() + me1.getRawX()) / 2.0f;
                // this is vertical, we add the x position / left side or right side
                if (xAverage < screen_x_offset / 2)
                {
                    //left side
                    gesture.addValue(xAverage, 34); // SCREEN POSITION
                    gesture.addValue(xAverage, 35); // DISTANCE FROM LEFT
                }
                else
                {
                    //right side
                    float val = 1000.0f + (screen_x_offset - xAverage); // offset to make right side
                    gesture.addValue(val, 34); // SCREEN POSITION
                    gesture.addValue(screen_x_offset - xAverage, 35); // DISTANCE FROM RIGHT
                }

            }

            // Pressure is skipped when the end event reports exactly 1.0.
            if (me2.getPressure() != 1.0f)
                gesture.addValue((me1.getPressure() + me2.getPressure()) / 2.0f, 65); // MEDIAN PRESSURE

            GestureContext.tracker.addGesture(gesture);
        } catch (Exception e) {
            Logger.error(e, "Failed to run fling");
        }
    }
}
