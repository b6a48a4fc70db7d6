/*
 * Holds the minimum and maximum corner of a box along X, Y and Z, along with a stored size for
 * each axis. Every value has a getter, and minX alone has a setter, which returns the object so
 * calls can be chained.
 */
package geometry;

/**
 * 描述一个包围盒的尺寸信息。
 */
public class Bounds {
    private float minX = Float.MAX_VALUE; //!< 包围盒最小点X。初始为Float.MAX_VALUE。
    private float maxX = Float.MAX_VALUE; //!< 包围盒最大点X。初始为Float.MAX_VALUE。
    private float minY = Float.MAX_VALUE; //!< 包围盒最小点Y。初始为Float.MAX_VALUE。
    private float maxY = Float.MAX_VALUE; //!< 包围盒最大点Y。初始为Float.MAX_VALUE。
    private float minZ = Float.MAX_VALUE; //!< 包围盒最小点Z。初始为Float.MAX_VALUE。
    private float maxZ = Float.MAX_VALUE; //!< 包围盒最大点Z。初始为Float.MAX_VALUE。

    /**
     * The sizes are fields of their own; no getter here works them out from the min and max
     * values.
     */
    private float sizeX = Float.MAX_VALUE; //!< 包围盒长度。初始为Float.MAX_VALUE。
    private float sizeY = Float.MAX_VALUE; //!< 包围盒宽度。初始为Float.MAX_VALUE。
    private float sizeZ = Float.MAX_VALUE; //!< 包围盒高度。初始为Float.MAX_VALUE。

    public float getSizeX() {
        return sizeX;
    }

    public float getMaxZ() {
        return maxZ;
    }

    public float getSizeZ() {
        return sizeZ;
    }

    public float getSizeY() {
        return sizeY;
    }

    public float getMinX() {
        return minX;
    }

    public float getMaxX() {
        return maxX;
    }

    public float getMaxY() {
        return maxY;
    }

    public float getMinY() {
        return minY;
    }

    public float getMinZ() {
        return minZ;
    }

    /**
     * Returns this so further calls can chain on the same object; only minX changes.
     */
    public Bounds setMinX(float minX) {
        this.minX = minX;
        return this;
    }
}
