package com.quararen.yum.laigao.utils;

/**
 * Callback for a tapped image in a web page. It receives that image's URL.
 */
public interface OnWebViewImageListener {
    /**
     * 图片点击回调
     * @param picUrl      本次所点击需要显示的图片URL
     */
    void onImageClick(String picUrl);
}
