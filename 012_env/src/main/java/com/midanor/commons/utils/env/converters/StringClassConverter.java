/*
 * A Spring Converter that resolves a class name string to its Class through Class.forName. An
 * unknown name is logged at info level and converts to null.
 */
package com.midanor.commons.utils.env.converters;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.convert.converter.Converter;

public class StringClassConverter implements Converter<String, Class> {
    private static final Logger log = LoggerFactory.getLogger(StringClassConverter.class);
    @Override
    public Class convert(String s) {
        try{
            return Class.forName(s);
        }catch (ClassNotFoundException e){
            log.info("Class not found: {}",s);
            return null;
        }
    }
}
