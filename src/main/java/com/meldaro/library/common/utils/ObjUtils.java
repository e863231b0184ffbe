package com.meldaro.library.common.utils;

public class ObjUtils {

    /**
     * Null-safe equality: two nulls are equal, a null and an object are not.
     */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
