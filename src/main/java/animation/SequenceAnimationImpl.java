/*
 * Concrete SequenceAnimation whose i() returns a new SequenceAnimationImpl built from the
 * inherited field a.
 */
package animation;

public class SequenceAnimationImpl<T> extends SequenceAnimation<T> {

    public SequenceAnimationImpl(T target) {
        super(target);
    }

    @Override
    protected com.torviria.animation.base.a_2<T> i() {
        return new SequenceAnimationImpl<>(a);
    }
}
