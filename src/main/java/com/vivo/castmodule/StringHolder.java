/*
 * Plain mutable holder of three public string fields: key, type and value.
 */
package com.vivo.castmodule;

public class StringHolder {
    public String key;
    public String type;
    public String value;
}
