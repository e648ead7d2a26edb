/*
 * Records one tap as a GestureEvent on the thread that runs this task. The constructor only stores
 * the given references. run builds the event from the stored lists and start time, fills its value
 * slots from the single MotionEvent, updates GestureTracker.lastTapTime and hands the event to the
 * shared collector. Exceptions are logged and dropped.
 */
package belroria.gesture;

import android.view.MotionEvent;

import java.util.ArrayList;

import belroria.data.GestureEvent;
import belroria.log.Logger;
import belroria.maint.STConstants;

class TapTask
  implements Runnable
{
  private MotionEvent motionEvent;
  private ArrayList<MotionEvent> motionEvents;
  private ArrayList<Double[]> values1;
  private ArrayList<Double[]> values2;
  private ArrayList<Double[]> values3;
  private long startTime;

  TapTask(MotionEvent motionEvent, ArrayList<MotionEvent> motionEvents, ArrayList<Double[]> values1,
      ArrayList<Double[]> values2, ArrayList<Double[]> values3, long startTime) {
    try {
      this.motionEvent = motionEvent;
      this.motionEvents = motionEvents;
      this.values1 = values1;
      this.values2 = values2;
      this.values3 = values3;
      this.startTime = startTime;
    } catch (Exception e) {
      Logger.error(e, "Failed to init tap");
    }
  }

  @Override
  public void run() {
    try {
      GestureEvent event = new GestureEvent(STConstants.context, GestureTracker.collector.session, motionEvents, values1, values2, values3, startTime);
      // "10" is the gesture type code for a tap
      event.gestureType = "10";
      // This is set before any value is written, so it changes even if a later step throws.
      GestureTracker.lastTapTime = this.motionEvent.getEventTime();
      // Slot 0 holds time since the session start: an event time of 5200 with a session start of
      // 5000 stores 200.
      event.putValue((this.motionEvent.getEventTime() - GestureTracker.sessionStartTime), 0);
      event.putValue(this.motionEvent.getSize(), 1);
      // a pressure of exactly 1.0 is not recorded
      if (this.motionEvent.getPressure() != 1.0F) {
        event.putValue(this.motionEvent.getPressure(), 2);
      }
      GestureTracker.collector.addEvent(event);
    } catch (Exception e) {
      Logger.error(e, "Failed to run tap");
    }
  }
}
