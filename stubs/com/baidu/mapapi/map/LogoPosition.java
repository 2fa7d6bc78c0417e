// Stand-in for the Baidu map SDK's LogoPosition (not served by any registry): where MapView draws its logo.
package com.baidu.mapapi.map;

public enum LogoPosition {
    logoPostionleftBottom
}
