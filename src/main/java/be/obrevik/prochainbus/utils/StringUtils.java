/*
 * Upper-cases the first character of a string, returning "" for both null and empty input.
 */
package be.obrevik.prochainbus.utils;

/**
 * Class to hold possible useful methods to manage Strings
 */
public final class StringUtils {

    public static String capitalize(String string){
        if(string == null)
        {
            return "";
        }
        else if (string.length() == 1) {
            return string.toUpperCase();
        } else if (string.length() > 1) {
            // For example, "namur" gives "Namur"; the rest of the string keeps its case.
            return string.substring(0, 1).toUpperCase() + string.substring(1);
        } else {
            return "";
        }
    }
}
