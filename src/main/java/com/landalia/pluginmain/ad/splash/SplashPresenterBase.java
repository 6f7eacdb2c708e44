/*
 * Presenter type for the splash screen; it extends BasePresenter and adds nothing.
 */
package com.landalia.pluginmain.ad.splash;

import com.landalia.plugincommonbase.BasePresenter;

public interface SplashPresenterBase extends BasePresenter {
}
