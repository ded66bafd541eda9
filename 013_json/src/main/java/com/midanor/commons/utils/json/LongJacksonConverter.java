/*
 * Jackson converter that turns a Long into its decimal string, for example 42L into "42"; null
 * passes through as null.
 */
package com.midanor.commons.utils.json;

import com.fasterxml.jackson.databind.util.StdConverter;

public class LongJacksonConverter extends StdConverter<Long, String> {
    @Override
    public String convert(Long value) {
        if (null == value) {
            return null;
        } else {
            return value.toString();
        }
    }
}
