/*
 * Holds one orientation sample: current roll, pitch and yaw, per-update deltas, and a reference
 * orientation captured at construction. Callers update the angles and deltas through the setters,
 * then computeRotateAngle derives one rotation value from the change since the reference. Near the
 * pitch extremes it also moves the reference and folds yaw into roll. toString formats everything
 * for logging.
 */
package sensor.data;

import com.vivo.upnpserver.utils.DebugLogger;

import java.util.Locale;

import sensor.util.AngleUtils;

public class SensorData {
    private float deltaPitch;
    private float deltaRoll;
    private float deltaYaw;
    private float initPitch;
    private float initRoll;
    private float initYaw;
    private float pitch;
    /**
     * Always four elements. setQuaternion copies into it, so the caller's array is not kept.
     */
    private final float[] quaternion;
    private float roll;
    private long timestamp;
    private float yaw;

    public SensorData(float roll, float pitch, float yaw, float[] quaternion, long timestamp) {
        this.timestamp = 0;
        this.quaternion = new float[4];
        this.roll = roll;
        this.pitch = pitch;
        this.yaw = yaw;
        this.deltaRoll = 0.0f;
        this.deltaPitch = 0.0f;
        this.deltaYaw = 0.0f;
        // The construction-time angles become the reference that computeRotateAngle measures
        // changes against.
        this.initRoll = roll;
        this.initPitch = pitch;
        this.initYaw = yaw;
        setQuaternion(quaternion);
        this.timestamp = timestamp;
    }

    private String formatVector(float x, float y, float z) {
        return String.format(Locale.ENGLISH, "[%.7f, %.7f, %.7f]", new Object[]{Float.valueOf(x), Float.valueOf(y), Float.valueOf(z)});
    }

    private String formatQuaternion() {
        return String.format(Locale.ENGLISH, "[%.7f, %.7f, %.7f, %.7f]", new Object[]{Float.valueOf(this.quaternion[0]), Float.valueOf(this.quaternion[1]), Float.valueOf(this.quaternion[2]), Float.valueOf(this.quaternion[3])});
    }

    public float getPitch() {
        return this.pitch;
    }

    public float getRoll() {
        return this.roll;
    }

    public float computeRotateAngle() {
        float rollToStore;
        float newRoll = this.roll;
        float currentPitch = this.pitch;
        // Near +/-85 degrees pitch, roll and yaw changes are combined
        if (currentPitch <= -85.0f) {
            float deltaRollValue = this.deltaRoll;
            float rollChange = deltaRollValue + this.deltaYaw;
            float signum = Math.signum(deltaRollValue);
            if (Math.signum(rollChange) == signum) {
                newRoll = this.roll + rollChange;
            }
            // Advancing the reference roll and yaw by their deltas reduces the changes measured
            // below by the same amounts. changeRoll still uses the roll from before this call,
            // because newRoll is stored only at the end and takes effect on the next call.
            this.initRoll = AngleUtils.normalizeAngle(this.initRoll + this.deltaRoll);
            this.initYaw = AngleUtils.normalizeAngle(this.initYaw + this.deltaYaw);
        } else if (currentPitch >= 85.0f) {
            float deltaRollValue = this.deltaRoll;
            float rollChange = deltaRollValue - this.deltaYaw;
            if (Math.signum(deltaRollValue) == Math.signum(rollChange)) {
                newRoll = this.roll + rollChange;
            }
            this.initRoll = AngleUtils.normalizeAngle(this.initRoll + this.deltaRoll);
            this.initYaw = AngleUtils.normalizeAngle(this.initYaw + this.deltaYaw);
        }
        float changePitch = AngleUtils.adjustAngle(this.pitch - this.initPitch);
        // Roll and yaw changes are negated, so increases in them lower the result while an
        // increase in pitch raises it.
        float changeRoll = -AngleUtils.adjustAngle(this.roll - this.initRoll);
        float changeYaw = -AngleUtils.normalizeAngle(this.yaw - this.initYaw);
        // Pitch and roll changes weigh 1.5 times as much as yaw. For example, changePitch 10,
        // changeRoll -4 and changeYaw 2 give (10 - 4) * 1.5 + 2 = 11 before limitAngle.
        float weightedChange = ((changePitch + changeRoll) * 1.5f) + changeYaw;
        float rotateAngle = AngleUtils.limitAngle(weightedChange);
        // Both branches store newRoll; DEBUG only adds the log line.
        if (AngleUtils.DEBUG) {
            rollToStore = newRoll;
            DebugLogger.debug("SensorAngleData", "getRotateAngle(): " + rotateAngle + ", changePitch=" + changePitch + ", changeRoll=" + changeRoll + ", changeYaw=" + changeYaw + ", " + this);
        } else {
            rollToStore = newRoll;
        }
        this.roll = rollToStore;
        return rotateAngle;
    }

    public float getYaw() {
        return this.yaw;
    }

    public void setDeltaPitch(float deltaPitch) {
        this.deltaPitch = deltaPitch;
    }

    public void setDeltaRoll(float deltaRoll) {
        this.deltaRoll = deltaRoll;
    }

    public void setDeltaYaw(float deltaYaw) {
        this.deltaYaw = deltaYaw;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    /**
     * values needs at least four elements or arraycopy throws. Any extra elements are ignored.
     */
    public void setQuaternion(float[] values) {
        System.arraycopy(values, 0, this.quaternion, 0, 4);
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    @Override
    public String toString() {
        // Vectors print in pitch, roll, yaw order with seven decimals. Locale.ENGLISH keeps the
        // decimal separator a '.'.
        String angle = formatVector(this.pitch, this.roll, this.yaw);
        String deltaAngle = formatVector(this.deltaPitch, this.deltaRoll, this.deltaYaw);
        String initAngle = formatVector(this.initPitch, this.initRoll, this.initYaw);
        String quaternionText = formatQuaternion();
        return "SensorData{angle=" + angle + ", deltaAngle=" + deltaAngle + ", initAngle=" + initAngle + ", quaternion=" + quaternionText + ", timestamp=" + this.timestamp + '}';
    }
}
