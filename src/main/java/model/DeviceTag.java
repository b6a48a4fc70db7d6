/*
 * Holds a mutable device tag made of a name, a label and an enabled flag. Equality and hashing use
 * only name and label, so tags that differ only in enabled compare equal, and changing name or
 * label while a tag sits in a hash-based collection changes its hash.
 */
package model;

public class DeviceTag {
    private String name;
    private String label;
    private boolean enabled;

    public DeviceTag(String name, String label, boolean enabled) {
        this.name = name;
        this.label = label;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing classes means a subclass instance never equals a base instance.
        if (getClass() != obj.getClass()) {
            return false;
        }
        DeviceTag other = (DeviceTag) obj;
        // Two null names count as equal; the same rule applies to labels below.
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        if (label == null) {
            if (other.label != null) {
                return false;
            }
        } else if (!label.equals(other.label)) {
            return false;
        }
        return true;
    }

    /**
     * enabled is not part of equality or the hash.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With both fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((label == null) ? 0 : label.hashCode());
        return result;
    }

}
