/*
 * Pairs an integer code with a message, both in package-private fields.
 */
package app.reflect;

public class ValueHolder {
    int code;
    String message;

    public ValueHolder(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
