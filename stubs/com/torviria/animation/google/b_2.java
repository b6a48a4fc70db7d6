// Stand-in for the vendor animation library's dynamic-animation base under its minified name
// com.torviria.animation.google.b_2 (vendor UI library, not served): its update (d_2) and end (c_2) listeners.
package com.torviria.animation.google;

public abstract class b_2 {
    /** told each frame's value and velocity */
    public interface d_2 {
        void a(b_2 animation, float value, float velocity);
    }

    /** told the end, cancelled or not */
    public interface c_2 {
        void a(b_2 animation, boolean canceled, float value, float velocity);
    }
}
