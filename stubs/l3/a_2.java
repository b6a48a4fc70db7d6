// Stand-in for the vendor animation library's spring builder under its minified name l3.a_2 (vendor UI library,
// not served): d(holder) starts one; f(property, final position, damping ratio, start velocity), n(property, least
// visible change), p(start value), e(property, update listener) set it up; d(property, end listener) gives the
// spring animation. The property arguments are the library's (the holder's value is the only one here).
package l3;

import com.torviria.animation.google.b_2;
import com.torviria.animation.google.c_2;

public class a_2 {
    private final c_2 spring;
    private final p3.c_2 holder;

    private a_2(p3.c_2 holder) {
        this.holder = holder;
        this.spring = new c_2(holder);
    }

    public static a_2 d(p3.c_2 holder) {
        return new a_2(holder);
    }

    public a_2 f(Object property, float finalPosition, float dampingRatio, float startVelocity) {
        spring.setFinalPosition(finalPosition);
        spring.setSpring(1500f, dampingRatio, startVelocity);
        return this;
    }

    public a_2 n(Object property, float minVisibleChange) {
        spring.setMinimumVisibleChange(minVisibleChange);
        return this;
    }

    public a_2 p(float startValue) {
        holder.b(startValue);
        return this;
    }

    public a_2 e(Object property, b_2.d_2 listener) {
        spring.addUpdateListener(listener);
        return this;
    }

    public c_2 d(Object property, b_2.c_2 listener) {
        spring.addEndListener(listener);
        return spring;
    }
}
