/*
 * Declares an empty public class with no members or behavior.
 */
package com.pelmedex.http;

public class HttpUtils {
}
