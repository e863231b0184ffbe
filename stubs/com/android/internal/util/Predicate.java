package com.android.internal.util;

/**
 * Stands in for the platform interface of this name, which ACRA 4.9.2 filters its log reads with
 * and which newer Android versions no longer hold: without it ACRA cannot start.
 */
public interface Predicate<T> {

    boolean apply(T t);
}
