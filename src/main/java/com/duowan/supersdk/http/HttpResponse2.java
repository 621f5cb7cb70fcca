/*
 * Adds no members; the constructor passes value straight to ReferenceType.
 */
package com.duowan.supersdk.http;

/**
 * HttpClient2's name for ReferenceType: the response text in value, or the failure in exception.
 */
public class HttpResponse2<T> extends ReferenceType<T> {

    public HttpResponse2(T value) {
        super(value);
    }
}
