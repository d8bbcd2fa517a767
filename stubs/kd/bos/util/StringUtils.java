// Stand-in for the platform's string helper.
package kd.bos.util;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    /** True for a non-empty string of digits only. */
    public static boolean isNumericString(String str) {
        return isNotEmpty(str) && str.chars().allMatch(Character::isDigit);
    }
}
