/*
 * Mutable holder that lets a method hand back a value and an exception together.
 */
package com.duowan.supersdk.http;

public class ReferenceType<T> {
    public T value;
    public Exception exception;

    public ReferenceType(T value) {
        this.value = value;
        this.exception = null;
    }
}
