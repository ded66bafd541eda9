/*
 * Formats dates as UTC text and turns values into JSON-like text: jsonv renders one value, jsone
 * appends a "key":value pair to a builder, and the two call each other for maps and element lists.
 * Dates and Calendars become epoch milliseconds, and character sequences are wrapped in double
 * quotes as they are.
 */
package com.midanor.commons.common.util;

import java.lang.reflect.Array;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StringUtil {

    public static String format(Date date){
        // Fields are the UTC time, followed by Z.
        return String.format("%1$tY-%<tm-%<tdT%<tH:%<tM:%<tSZ",date.toInstant().atZone(ZoneOffset.UTC));
    }

    public static String jsonv(Object value){
        if(null == value){
            return  "null";
        }if(value instanceof Number){
            return value.toString();
        }if(value instanceof Boolean){
            return value.toString();
        }if(value instanceof Date){
        	return String.valueOf(((Date)value).getTime());
        }if(value instanceof Calendar) {
        	return String.valueOf(((Calendar)value).getTimeInMillis());
        }if(value instanceof CharSequence){
            return "\"".concat(value.toString()).concat("\"");
        }if(value instanceof Map){
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            for(Iterator<Object> i = ((Map)value).keySet().iterator(), j = null;i.hasNext();) {
                Object e = i.next();
                if (j == null) {
                    jsone(sb, e.toString(), ((Map) value).get(e));
                    j = i;
                } else {
                    jsone(sb.append(","), e.toString(), ((Map) value).get(e));
                }
            }
            sb.append("}");
            return sb.toString();
        }else{
            return value.toString();
        }
    }

    /**
     * Appends to sb and returns the same builder, so calls chain; the key is quoted as given.
     */
    public static StringBuilder jsone(StringBuilder sb, String key, Object value){
        sb.append("\"").append(key).append("\":");
        if(null == value){
            return sb.append("null");
        }if(value instanceof Number){
            return sb.append(value);
        }if(value instanceof Boolean){
            return sb.append(value);
        }if(value instanceof Date){
        	return sb.append(((Date)value).getTime());
        }if(value instanceof Calendar){
        	return sb.append(((Calendar)value).getTimeInMillis());
        }if(value instanceof CharSequence) {
            return sb.append("\"").append(value).append("\"");
        }if(value.getClass().isArray()){
            sb.append("[");
            for(int i = 0; i < Array.getLength(value);i++){
                if(0 != i) sb.append(",");
                sb.append(StringUtil.jsonv(Array.get(value, i)));
            }
            sb.append("]");
            return sb;
        }if(value instanceof List){
            sb.append("[");
            for(int i = 0; i < ((List<?>)value).size();i++){
                if(0 != i) sb.append(",");
                sb.append(StringUtil.jsonv(((List<?>)value).get(i)));
            }
            sb.append("]");
            return sb;
        }if(value instanceof Map){
            sb.append("{");
            for(Iterator<Object> i = ((Map)value).keySet().iterator(), j = null;i.hasNext();) {
                Object e = i.next();
                if(j == null) {
                    jsone(sb, e.toString(), ((Map) value).get(e));
                    j = i;
                }else{
                    jsone(sb.append(","), e.toString(), ((Map) value).get(e));
                }
            }
            sb.append("}");
            return sb;
        }else{
            // Any other type is appended through toString, without quotes.
            return sb.append(value);
        }
    }
}
