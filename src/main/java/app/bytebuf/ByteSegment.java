/*
 * Holds a byte array with an offset and length set once in the constructor; afterwards only the
 * array can be replaced, and mark, limit and finished are exposed through getters only.
 */
package app.bytebuf;

public class ByteSegment {
    private byte[] data;
    private int offset;
    private int mark;
    private int length;
    private boolean finished;
    private int limit = 17;

    public ByteSegment(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    public byte[] getData() {
        return data;
    }

    public int getMark() {
        return mark;
    }

    public int getLength() {
        return length;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Replaces only the array; offset and length keep their old values and are not checked against
     * the new array.
     */
    public void setData(byte[] bt) {
        data = bt;
    }
}
