package com.landalia.plugincommonbase;

/**
 * Common type of the presenters.
 */
public interface BasePresenter {
}
