package com.vellebex.presenter.impl;

import com.vellebex.presenter.inter.IMainTabAPresenter;
import com.vellebex.utils.VersionChecker;
import com.vellebex.view.inter.IMainTabAView;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.BaseApi;
import com.vellebex.watch.http.SWHttpApi;

/**
 * Registers the push id and looks up the store version for the main screen.
 */
public class MainTabAPresenterImpl implements IMainTabAPresenter {

    private final IMainTabAView view;

    public MainTabAPresenterImpl(IMainTabAView view) {
        this.view = view;
    }

    /**
     * On success the view is told; other results go to the view's own API handling when it has
     * one.
     */
    @Override
    public void updateFCMRegistId(long uid, String token, int regType) {
        SWHttpApi.updateFCMRegistId(new BaseApi.Callback() {
            @Override
            public void onFailure(Throwable ex, ApiEnum requestApi, Object tag) {
                if (view instanceof BaseApi.Callback) {
                    ((BaseApi.Callback) view).onFailure(ex, requestApi, tag);
                }
            }

            @Override
            public void onSuccess(Object result, ApiEnum requestApi, Object tag) {
                if (BaseApi.isSuccessResult(result)) {
                    view.onUpdateFCMRegistIdCallback();
                } else if (view instanceof BaseApi.Callback) {
                    ((BaseApi.Callback) view).onSuccess(result, requestApi, tag);
                }
            }
        }, uid, token, regType);
    }

    @Override
    public void checkUpdateVersion() {
        new VersionChecker(new VersionChecker.TaskListener() {
            @Override
            public void onCompletedListener(String latestVersionName) {
                view.onCompletedListener(latestVersionName);
            }
        }).execute();
    }
}
