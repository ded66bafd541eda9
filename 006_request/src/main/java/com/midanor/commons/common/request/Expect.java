/*
 * Defines six constants that carry no fields or methods of their own.
 */
package com.midanor.commons.common.request;

public enum Expect {
    NOTNULL,
    NOTEMPTY,
    TRUE,
    FALSE,
    EQ,
    NE,
}
