package com.midanor.commons.error;

/**
 * An error code; CodeInitial fills in the module id.
 */
public class Code {
    private Integer mid;

    public Integer getMid() {
        return mid;
    }
}
