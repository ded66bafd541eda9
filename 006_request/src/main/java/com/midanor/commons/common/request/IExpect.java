/*
 * Abstract base that leaves each subclass to implement the single no-argument boolean validate().
 */
package com.midanor.commons.common.request;

public abstract class IExpect {

    public abstract boolean validate();

}
