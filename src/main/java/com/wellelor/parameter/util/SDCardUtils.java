/*
 * Checks for a regular file by name in a directory; a directory with that name does not count.
 */
package com.wellelor.parameter.util;

import android.text.TextUtils;

import java.io.File;

/**
 * 功能描述：SD卡文件工具类
 */
public class SDCardUtils {
    /**
     * 目录dir下是否有名为fileName的文件；名称为空时为false
     */
    public static boolean isFileExistsInSDCard(String dir, String fileName) {
        return !TextUtils.isEmpty(fileName) && new File(dir, fileName).isFile();
    }
}
