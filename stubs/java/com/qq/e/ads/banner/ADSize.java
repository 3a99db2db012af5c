/*
 * Stand-in for the GDT ads SDK (not served by any registry): only the members the project calls.
 */
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
