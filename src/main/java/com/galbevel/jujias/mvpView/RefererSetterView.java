package com.galbevel.jujias.mvpView;

/**
 * 推荐人接口
 */

public interface RefererSetterView extends GiantBaseView {

}
