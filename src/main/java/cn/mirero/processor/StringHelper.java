/*
 * Tests a string for null or zero length; whitespace-only text does not count as empty.
 */
package cn.mirero.processor;

public final class StringHelper {
    private StringHelper() {
    }

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
