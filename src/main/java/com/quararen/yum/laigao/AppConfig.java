package com.quararen.yum.laigao;

import android.os.Environment;

import java.io.File;

/**
 * 应用配置常量
 */
public class AppConfig {

    /**
     * 上传前压缩图片的保存目录, 以分隔符结尾; ImageUtils.createImageThumbnail 写入时建立
     */
    public static final String DEFAULT_SAVE_IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "LAIGAO" + File.separator + "Images" + File.separator;
}
