/*
 * Converts between field names and accessor names for the get or set prefix, and builds a
 * hyphenated form of a name.
 */
package com.midanor.commons.beanutils;

public enum SetterGetter {
    GETTER("get"), SETTER("set");

    private final String id;
    /**
     * For get and set these are 3 and 4: where the field's first letter sits in an accessor name
     * and where the rest of it begins.
     */
    private final int FIELD_START_IN_METHOD;
    private final int FIELD_BODY_START_IN_METHOD;


    SetterGetter(String id) {
        this.id = id;
        this.FIELD_START_IN_METHOD = this.id.length();
        this.FIELD_BODY_START_IN_METHOD = FIELD_START_IN_METHOD + 1;
    }

    public String method(String field) {
        return id + field.substring(0, 1).toUpperCase() + field.substring(1);
    }

    /**
     * getName gives n plus ame, which is name; the input must be longer than the prefix, and legal
     * checks this.
     */
    public String field(String method) {
        return method.substring(FIELD_START_IN_METHOD, FIELD_BODY_START_IN_METHOD).toLowerCase()
                + (method.length() > FIELD_BODY_START_IN_METHOD ? method.substring(FIELD_BODY_START_IN_METHOD) : "");
    }

    /**
     * Lowercases each ASCII capital and puts a hyphen before it unless nothing precedes it:
     * userName becomes user-name and URL becomes u-r-l.
     */
    public String extension(String name) {
        StringBuilder sb = new StringBuilder();
        int offset = 'a' - 'A';
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c >= 'A' && c <= 'Z') {
                if (sb.length() > 0) sb.append('-');
                sb.append((char) (c + offset));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public boolean legal(String s) {
        // The case of the next letter is not checked, so setup passes and maps to field up.
        return null != s && s.length() > FIELD_START_IN_METHOD && s.startsWith(id);
    }
}
