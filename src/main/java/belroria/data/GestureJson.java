/*
 * Turns one recorded gesture into a JSON object. The touch constructor pairs each motion event
 * with the value arrays at the same index. The keyboard constructor builds two synthetic snapshots
 * from a keyboard target. toJson then thins the snapshots evenly and writes type, counter and
 * timestamp. It also attaches the additionalData object, which the keyboard constructor, the
 * reduction step and, when debug flags are on, the screen-info methods all fill in.
 */
package belroria.data;

import android.graphics.Point;
import android.os.Build;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belroria.DebugFlags;
import belroria.gesture.GestureContext;
import belroria.gesture.KeyboardTarget;
import belroria.logging.Logger;
import belroria.maint.STConstants;

/**
 * Represents a Gesture in a json format
 */

class GestureJson {

    public int type;

    public long timestamp;

    private long counter;

    private List<Snapshot> snapshots = new ArrayList<>();

    private JSONObject additionalData = new JSONObject();

    private String activityName;

    private KeyboardTarget keyboardTarget;

    /**
     * Any exception is logged and swallowed, so a half-built instance can result. If
     * createSnapshots throws, snapshots stays the initial empty list, because it is assigned last.
     */
    GestureJson(long timestamp, long counter, int type, ArrayList<MotionEvent> motionEvents, ArrayList<Double[]> values1,
                ArrayList<Double[]> values2, ArrayList<Double[]> values3, String activityName) {
        try {
            this.type = type;
            this.counter = counter;
            this.timestamp = timestamp;
            this.activityName = activityName;
            this.snapshots = createSnapshots(motionEvents, values1, values2, values3, type);
        } catch (Exception e) {
            Logger.error("Failed to create GestureJson instance", e);
        }
    }

    /**
     * A constructor specifically for keyboard gesture.
     * Creates two synthetic snapshots.
     */
    GestureJson(long counter, KeyboardTarget target) {
        // A null target leaves type 0, no snapshots and no keyboard target, so isKeyboardGesture
        // returns false.
        if (target == null) return;
        this.type = 10;
        this.counter = counter;
        keyboardTarget = target;
        this.activityName = target.getActivityName();
        this.timestamp = target.getTimestamp();
        this.snapshots = createKeyboardSnapshots(target);
        putAdditionalData("isKeyboardGesture", "1");
        putAdditionalData("keyboardTargetId", String.valueOf(target.getTargetId()));
        putAdditionalData("keyboardTargetType", String.valueOf(target.getTargetType()));
        if (STConstants.isRawDataEnabled()) {
            putAdditionalData("keyboardRawX", String.valueOf(target.getRawX()));
            putAdditionalData("keyboardRawY", String.valueOf(target.getRawY()));
        }
    }

    public boolean isKeyboardGesture() {
        return keyboardTarget != null;
    }

    private JSONArray reduceSnapshots() {
        double reduceFactor = Math.min(Config.getInstance().getReduceFactor(), 1);
        // Keeps a share of (1 - factor) of the snapshots but at least 2; for example, 10 snapshots
        // with factor 0.5 give 5, and factor 1 gives 2.
        int outputSnapshotQuantity = (int) Math.round(Math.max(snapshots.size() * (1d - reduceFactor), 2));

        // Spreads the picks evenly from the first index to the last. With 10 snapshots and 5 kept,
        // step is 9/4 = 2.25 and the indices round to 0, 2, 5, 7, 9. With 0 snapshots the loop
        // runs zero times; with 1 it picks index 0 once.
        double step = (double) (snapshots.size() - 1) / (outputSnapshotQuantity - 1);
        JSONArray result = new JSONArray();

        int iterations = Math.min(snapshots.size(), outputSnapshotQuantity);
        for (int i = 0; i < iterations; i++) {
            int snapshotIndex = (int) Math.round(i * step);
            Snapshot snapshot = snapshots.get(snapshotIndex);
            result.put(snapshot.toJson());
        }
        Logger.info((snapshots.size() - result.length()) + " snapshots reduced from " + snapshots.size());
        try {
            // Records the factor actually applied; toJson calls this before it attaches
            // additionalData, so the value appears in the output.
            additionalData.put("snapshotsReduceFactor", reduceFactor);
        } catch (JSONException e) {
            Logger.error("Failed to add reduce factor to additional data", e);
        }
        return result;
    }

    JSONObject toJson() {
        // Reduction runs again on every call and before additionalData is attached, so the factor
        // entry is included.
        JSONArray reducedSnapshots = reduceSnapshots();
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("counter", counter);
            json.put("timestamp", timestamp);
            json.put("snapshots", reducedSnapshots);
            // Screen details are added only when debug flags are enabled.
            if (DebugFlags.enabled) addScreenInfo();
            json.put("additionalData", getAdditionalData());
            Logger.info("Gesture " + counter + " of type " + type);
        } catch (JSONException e) {
            Logger.error("Failed to create gesture json", e);
        }
        return json;
    }

    private void addScreenInfo() throws JSONException {
        putAdditionalData("widthPixels", STConstants.displayMetrics.widthPixels);
        putAdditionalData("heightPixels", STConstants.displayMetrics.heightPixels);
        putAdditionalData("clientDigest", Config.getInstance().getClientDigest());
        putAdditionalData("activityName", activityName);
        addOrientation();
        addRealSize();
    }

    private void addOrientation() throws JSONException {
        putAdditionalData("deviceOrientation", GestureContext.context.getResources().getConfiguration().orientation);
    }

    /**
     * Errors are logged per key and not rethrown, so one failed entry does not stop the others.
     */
    private void putAdditionalData(String name, Object value) {
        try {
            additionalData.put(name, value);
        } catch (JSONException e) {
            Logger.error(e, "Failed to put additional data in json");
        }
    }

    private void addRealSize() throws JSONException {
        // Display.getRealSize exists only from API level 17, so older devices get no real-size
        // entries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point realSize = new Point();
            STConstants.defaultDisplay.getRealSize(realSize);
            putAdditionalData("realSizeX", realSize.x);
            putAdditionalData("realSizeY", realSize.y);
        }
    }

    private JSONObject getAdditionalData() {
        return additionalData;
    }

    private ArrayList<Snapshot> createSnapshots(ArrayList<MotionEvent> motionEvents, ArrayList<Double[]> values1,
                                                ArrayList<Double[]> values2, ArrayList<Double[]> values3, int type) {
        ArrayList<Snapshot> snapshots = new ArrayList<>();
        for (int i = 0; i < motionEvents.size(); i++) {
            // A missing list, a list shorter than the events, or an empty array at this index
            // gives null for that snapshot.
            Double[] listValues1 = hasValues(values1, i) ? values1.get(i) : null;
            Double[] listValues2 = hasValues(values2, i) ? values2.get(i) : null;
            Double[] listValues3 = hasValues(values3, i) ? values3.get(i) : null;
            Snapshot snapshot = new Snapshot(motionEvents.get(i), listValues1, listValues2, listValues3, type);
            snapshots.add(snapshot);
        }
        return snapshots;
    }

    private boolean hasValues(ArrayList<Double[]> values, int index) {
        return values != null && index < values.size() && values.get(index).length > 0;
    }

    private List<Snapshot> createKeyboardSnapshots(KeyboardTarget target) {
        // Without raw data enabled, both coordinates are -1; the two snapshots always share one
        // position and differ only in timestamp and values.
        double rawX = (STConstants.isRawDataEnabled()) ? target.getX() : -1;
        double rawY = (STConstants.isRawDataEnabled()) ? target.getY() : -1;
        long timestampOne = target.getFirstTimestamp();
        long timestampTwo = target.getSecondTimestamp();
        // Arrays.asList returns a fixed-size list, so no snapshots can be added to it later.
        return Arrays.asList(
                new Snapshot(rawX, rawY, timestampOne, target.getFirstValue1(), target.getFirstValue2(), target.getFirstValue3()),
                new Snapshot(rawX, rawY, timestampTwo, target.getSecondValue1(), target.getSecondValue2(), target.getSecondValue3())
        );
    }

}
