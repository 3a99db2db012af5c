/*
 * Defines the ad-format suffixes, the channel identifiers compared against NativeInfo's ration,
 * and a few fixed numbers.
 */
package com.ly.adpoymer.util;

public class Constant {

	public final static String SPREAD = "_open";//开屏
	public final static String NATIVE = "_natives";//原生
	public final static String BANNER = "_banner";//banner
	public final static String INSERT = "_insert";//插屏
	public final static String VIDEO = "_video";

	/**
	 * NativeInfo.onDisplay and onClick act only when ration equals GDT or FMOBI exactly.
	 */
	public final static String GDT = "gdt";//广点通标识
	public final static String FMOBI = "fmobi";//凤凰网标识
	public final static String BAIDU = "baidu";
	public final static String INMOBI = "inmobi";
	public final static String YINYI = "yinyi";

	public static final float SERVER_VERSION = 1.0f;

	public static final int BANNER_ID = 627555;  // Banner标记号
	public static final String FOMBI_CLID = "";

 }
