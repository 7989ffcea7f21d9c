/*
 * Returns true only for a non-null string with at least one character.
 */
package app.text;

public class StringUtil2 {

    public static boolean isNotEmpty(String str) {
        if (str != null && !str.equals("") && str.length() > 0) {
            return true;
        }
        return false;
    }
}
