package com.pelmedex.fragment.base;

// Marker interface for the app's fragments.
public interface IFragment {
}
