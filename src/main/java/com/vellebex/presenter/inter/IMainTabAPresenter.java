package com.vellebex.presenter.inter;

/**
 * Main screen work that runs off the screen: push id registration and the store version check.
 */
public interface IMainTabAPresenter {

    void updateFCMRegistId(long uid, String token, int regType);

    void checkUpdateVersion();
}
