/*
 * Links animations into a chain through the private next field. start calls k on this link and
 * then on each link reached through next. When d runs and n.e() is true on a link that has a
 * successor, it copies the current animated values into the successor and then calls j on it.
 */
package animation;

import android.util.Property;

import animcore.AnimValue;
import animcore.Animator;
import animutil.AnimationLogger;

public abstract class SequenceAnimation<T> extends com.torviria.animation.base.a_2<T> {
    private SequenceAnimation<T> next;

    public SequenceAnimation(T target) {
        super(target);
    }

    // Copies the current value of every animated property to the next animation in the chain.
    private void syncValues() {
        if (next == null){
            return;
        }
        // Only properties found in both this link's b and the successor's b are copied. A null
        // current value leaves the successor's value as it was.
        for (Property property : b.keySet()) {
            Animator current = b.get(property);
            Animator n = next.b.get(property);
            if (n != null) {
                AnimValue value = current.getCurrentValue();
                if (value != null) {
                    AnimationLogger.log("SequenceAnimation","setValue =" + value.getValue());
                    n.setValue(value.getValue());
                }
            }
        }
    }

    @Override
    protected void d() {
        // Once finished, hand the values over and run the next animation.
        if (n.e() && next != null){
            AnimationLogger.log("SequenceAnimation","Finish = true");
            syncValues();
            next.j();
        }
    }

    @Override
    protected SequenceAnimation<T> clone() {
        return (SequenceAnimation<T>) super.f();
    }

    public void start(){
        k();
        SequenceAnimation<T> animation = this;
        // This link was started above, so each pass steps to next first and stops at the first
        // null.
        for (;;){
            animation = animation.next;
            if (animation == null){
                break;
            }
            animation.k();
        }
    }
}
