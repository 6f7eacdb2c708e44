package com.landalia.pluginmain.ad.splash;

import com.landalia.pluginmain.room.entity.SplashStatements;

/**
 * What SplashPresenter drives on its screen.
 */
public interface SplashView {
    void next();

    void showStatements(SplashStatements splashStatements);
}
