package com.pelmedex.globalinterface;

/**
 * Marks the binder of the local service as the point the screens stay connected through.
 */
public interface IConnectionPoint {
}
