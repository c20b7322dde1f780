/*
 * Declares an empty public class with no fields or methods.
 */
package com.pelmedex.fragment.contact;

public class LinkFragmentFactory {
}
