/*
 * Detects the phone being turned one way and then the other from accelerometer samples, delivered
 * on a dedicated handler thread at a requested 25 ms interval. analyzeMotion first filters each
 * sample by its horizontal (x, y) magnitude, then feeds z into a 20-slot FlipWindow. The window's
 * average must first reach a positive phase and then a negative one. When both have been seen, the
 * analyzer disables itself and calls onFlipped. seenNegative stays set until setEnabled(true)
 * resets the window, so onTurnUp can only follow a re-enable, and it fires once per flip.
 */
package flip.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.vivo.upnpserver.utils.Logger2;

/**
 * 翻转事件分析器
 */
public class FlipAnalyzer {
    private Context context;
    private FlipListener listener;
    private SensorManager sensorManager;
    private Sensor accelerometer;

    /**
     * Guarded by synchronized(this) in setEnabled, which makes repeated enable or disable calls
     * no-ops.
     */
    private boolean enabled = false;
    /**
     * Set when horizontal motion follows the positive phase; cleared on each enable.
     */
    private boolean flipped = false;
    /**
     * Holds only the previous sample's horizontal magnitude, so the flip test adds two consecutive
     * magnitudes.
     */
    private int motionSum = 0;
    /**
     * Set when onFlipped is delivered and cleared after onTurnUp; setEnabled leaves it as it is.
     */
    private boolean flipPending = false;
    
    private FlipWindow window;
    /**
     * Created on the first enable and reused by later enables.
     */
    private Handler worker;

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            FlipAnalyzer.this.analyzeMotion(event.values[0], event.values[1], event.values[2]);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Sliding window of the latest z values, newest at index 0, with two sticky phase flags that
     * only reset clears.
     */
    static class FlipWindow {
        FlipWindow(int windowCapacity) {
            this.size = windowCapacity;
            this.samples = new float[this.size];
        }

        public int size;
        public float[] samples;
        private boolean seenPositive = false;
        private boolean seenNegative = false;
        private final Object lock = new Object();

        /**
         * Averages all slots, including zeros left by reset or clearing. An average of at least
         * 4.0 marks the positive phase, and at most -5.0 the negative phase, which counts only
         * after a positive one. Example: after reset, pushing 9.8 each time, the 9th push gives
         * 88.2/20 = 4.41 and sets seenPositive; 8 pushes give only 3.92.
         */
        private void updateState() {
            float sum = 0;
            int index = size - 1;
            while (index > -1) {
                sum += samples[index];
                index--;
            }
            boolean positive = !(sum / size < 4.0);
            boolean negative = !(sum / size > -5.0);

            // 此处确保状态变量按顺序被修改
            synchronized (lock) {
                if (positive)
                    seenPositive = true;
                if (negative && seenPositive)
                    seenNegative = true;
            }
        }

        public void push(float val) {
            //所有样本从左向右平移，最左边一个样本值被覆盖
            int index = size - 1;
            while (index > 0) {
                samples[index] = samples[index - 1];
                index--;
            }
            samples[0] = val;

            updateState();
        }

        public boolean isFlipped() {
            synchronized (lock) {
                return seenPositive && seenNegative;
            }
        }

        /**
         * True between the positive phase and the negative phase.
         */
        public boolean isTurnedUp() {
            synchronized (lock) {
                return seenPositive && !seenNegative;
            }
        }

        public boolean isTilted() {
            synchronized (lock) {
                return seenPositive;
            }
        }

        public void reset() {
            // Samples are cleared outside the lock and the flags inside it.
            int index = 0;
            while (index < size) {
                samples[index] = 0.f;
                index++;
            }

            synchronized (lock) {
                seenPositive = false;
                seenNegative = false;
            }
        }
    }

    public FlipAnalyzer(Context context) {
        this.context = context;
        // Twenty slots span about half a second at the requested 25 ms rate.
        window = new FlipWindow(20);

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void setEnabled(boolean enable) {
        synchronized (this) {
            if (enable) {
                if (enabled) return;

                Logger2.log("BBKFlipAnalyzer", "enable = eccelerometer listener");
                // Enabling clears the window and flipped, but not motionSum or flipPending.
                window.reset();

                // 25000 microseconds, a requested rate of about 40 samples per second.
                int delayUs = 25000;

                if (worker == null) {
                    HandlerThread ht = new HandlerThread("flip_analyzer");
                    ht.start();
                    worker = new Handler(ht.getLooper());
                    Logger2.log("BBKFlipAnalyzer", "enable = created worker");
                }

                sensorManager.registerListener(sensorListener, accelerometer, delayUs, worker);
                enabled = true;

                flipped = false;
            } else {
                if (!enabled) return;

                Logger2.log("BBKFlipAnalyzer", "enable = disable eccelerometer listener");
                sensorManager.unregisterListener(sensorListener, accelerometer);
                enabled = false;
            }
        }
    }

    public void setListener(FlipListener listener) {
        this.listener = listener;
    }

    private void analyzeMotion(float x, float y, float z) {
        // Runs on the worker thread. Example: x = 3 and y = 4 give sqrt(25) * 100 = 500.
        int xyMagnitude = (int) (Math.sqrt(x * x + y * y) * 100);

        // Before tilt, a sample above 900 zeroes the samples (but not the flags) and is dropped;
        // others fall through to push.
        if (!flipped && !window.isTilted()) {
            if (xyMagnitude > 900) {
                int index = 0;
                while (index < window.size) {
                    window.samples[index] = 0.0f;
                    index++;
                }
                return;
            }
        } else {
            // After the positive phase, each sample is dropped until two consecutive magnitudes
            // sum past 100. Example: 60 then 50 gives 110, which sets flipped and zeroes the
            // samples.
            if (!flipped) {
                if (motionSum + xyMagnitude > 100) {
                    flipped = true;
                    int index = 0;
                    while (index < window.size) {
                        window.samples[index] = 0.0f;
                        index++;
                    }
                }
                motionSum = xyMagnitude;
                return;
            }
            // Once flipped, samples above 400 zero the window and are dropped. With zeros and -9.8
            // pushes, the 11th push gives -107.8/20 = -5.39, the negative phase; 10 give only
            // -4.9.
            if (xyMagnitude > 400) {
                int index = 0;
                while (index < window.size) {
                    window.samples[index] = 0.0f;
                    index++;
                }
                return;
            }
        }

        window.push(z);

        // Without a listener nothing happens and flipPending stays unset, so the check repeats on
        // every later sample.
        if (window.isFlipped()) {
            Logger2.log("BBKFlipAnalyzer", "flipAnalysis = fliped");
            if (listener != null) {
                // Disabling before the callback stops further samples while the flags stay set.
                this.setEnabled(false);
                flipPending = true;
                listener.onFlipped();
            }
        } else if (window.isTurnedUp() && flipPending) {
            Logger2.log("BBKFlipAnalyzer", "flipAnalysis = turnUp");
            if (listener != null) {
                listener.onTurnUp();
                flipPending = false;
            }
        }
    }

    public interface FlipListener {
        void onFlipped();
        void onTurnUp();
    }
}
