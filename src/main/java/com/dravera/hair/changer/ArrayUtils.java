/*
 * Reports whether a non-empty int array holds only zeros; an empty array yields false.
 */
package com.dravera.hair.changer;

public class ArrayUtils {
    public static boolean isAllZero(int[] arr) {
        if (arr.length < 1) {
            return false;
        }
        for (int i : arr) {
            if (i != 0) {
                return false;
            }
        }
        return true;
    }
}
