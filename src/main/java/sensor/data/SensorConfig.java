/*
 * Mutable holder of sensor settings with defaults of type 66629, delay 1, frequency 30, mode 1,
 * angle 3 and axis 0. Only angle, axis and mode can be read back, while toString shows every field
 * except frequency.
 */
package sensor.data;

public class SensorConfig {
    private int angle;
    private int axis;
    private int delay = 1;
    private int frequency = 30;
    private int mode;
    private int type = 66629;

    public SensorConfig() {
        this.mode = 1;
        this.angle = 3;
        this.axis = 0;
    }

    public int getAngle() {
        return this.angle;
    }

    public int getAxis() {
        return this.axis;
    }

    public int getMode() {
        return this.mode;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public void setAxis(int axis) {
        this.axis = axis;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    @Override
    public String toString() {
        return "SensorConfig{delay=" + this.delay + ", type=" + this.type + ", mode=" + this.mode + ", angle=" + this.angle + ", axis=" + this.axis + '}';
    }
}
