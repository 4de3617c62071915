/*
 * A single callback with no arguments for a finished account conversion; it does not extend
 * MvpView.
 */
package com.galbevel.jujias.mvpView;

public interface LoginConvertView {

    /**
     * 转化账号成功
     */
    void loginConvertSuccess();

}
