package com.vellebex.view.inter;

/**
 * What the main screen's presenter reports back.
 */
public interface IMainTabAView {

    /**
     * The store's latest version name, or null when it could not be read.
     */
    void onCompletedListener(String latestVersionName);

    /**
     * The push id is registered on the server.
     */
    void onUpdateFCMRegistIdCallback();
}
