/*
 * Holds a tag string and a boolean flag, both set by its constructor.
 */
package com.pelmedex.util;

public class DEBUG_EVENT {
    public DEBUG_EVENT(final String tag, final boolean flag) {
        this.tag = tag;
        this.flag = flag;
    }

    String tag;
    boolean flag;
}
