/*
 * Puts a value at the front of a comma-separated list in a system property and in matching
 * "--key=value" arguments, returning a new array.
 */
package com.midanor.commons.utils.args;

public class ArgsFilter {

    /**
     * Prepends the value to the system property named by key and to every
     * "--key=..." argument, separated by a comma.
     */
    public static String[] prepend(String[] args, String key, String value) {

        String existingValue = System.getProperty(key);
        // An unset property stays unset; an existing one changes only if value is not already a
        // substring of it.
        if (null != existingValue && existingValue.indexOf(value) < 0) {
            System.setProperty(key, value + "," + existingValue);
        }

        String[] newArgs = new String[args.length];
        int index = 0;

        for (String arg : args) {

            int iPos = arg.indexOf('=');

            if (arg.startsWith("--") && arg.length() > 2 && iPos >= 0) {

                String rArg = arg.substring(2, iPos);
                String rValue = arg.substring(iPos + 1);

                if (rArg.contentEquals(key)) {
                    // With key "p" and value "a", "--p=b" becomes "--p=a,b".
                    arg = "--" + rArg + "=" + value + "," + rValue;
                }
            }

            newArgs[index++] = arg;
        }

        return newArgs;
    }
}
