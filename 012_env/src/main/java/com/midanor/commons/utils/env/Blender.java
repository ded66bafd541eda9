package com.midanor.commons.utils.env;

/**
 * Binder calls blend to merge a freshly bound instance, then reset so it can reuse that instance.
 */
public interface Blender<F, T> {
    T blend(F blender);

    /**
     * reset self to initial status.
     */
    void reset();
}
