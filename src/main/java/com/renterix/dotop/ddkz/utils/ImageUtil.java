package com.renterix.dotop.ddkz.utils;

/**
 * 图片工具
 */
public class ImageUtil {
}
