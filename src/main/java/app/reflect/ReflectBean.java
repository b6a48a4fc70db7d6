/*
 * Holds the outcome of a call: whether it succeeded, which defaults to true, and its boolean
 * result, which defaults to false. Each setter returns the same bean so calls can be chained, and
 * toString prints both flags.
 */
package app.reflect;

public class ReflectBean {
    boolean methodResultBoolean = false;
    boolean methodCallSuccess = true;

    public boolean getMethodCallSuccess() {
        return methodCallSuccess;
    }

    public boolean getMethodResultBoolean() {
        return methodResultBoolean;
    }

    public ReflectBean setMethodCallSuccess(boolean methodCallSuccess) {
        this.methodCallSuccess = methodCallSuccess;
        return this;
    }

    public ReflectBean setMethodResultBoolean(boolean methodResultBoolean) {
        this.methodResultBoolean = methodResultBoolean;
        return this;
    }

    @Override
    public String toString() {
        return "ReflectBean{" +
                "methodResultBoolean=" + methodResultBoolean +
                ", methodCallSuccess=" + methodCallSuccess +
                '}';
    }
}
