/*
 * Holds fixed server base URLs, relative endpoint paths under "/ad/api/", and a set of short
 * string keys such as "appid" and "imei".
 */
package com.ly.adpoymer.http;

public class RequestConstants {
	public static final String FALCON_AD_URL = "http://hostname.domainname.com/request.api.htm";
	public static final String FALCON_ADCONFIG_URL = "";
	public static final String CONFIG_URL = "http://api.v2.sdk.vendor.example/v1";
	public static final String SERVER_URL = "http://as.vendor.example/v2/cts/ch/1";

	
	/**
	 * The paths begin with "/" and carry no host, so they only form a full address when appended
	 * to a base URL.
	 */
	public static final String INTERFACE_GETAD = "/ad/api/ads.jhtml";
	public static final String INTERFACE_GETCONFIG = "/ad/api/cfg.jhtml";

	public static final String INTERFACE_CK = "/ad/api/ck.jhtml";
	public static final String INTERFACE_IM = "/ad/api/im.jhtml";
	public static final String INTERFACE_AR = "/ad/api/ar.jhtml";
	public static final String INTERFACE_FL = "/ad/api/fl.jhtml";

	/**
	 * Each key equals its constant name in lower case, except the camelCase ones, e.g. BASEVERSION
	 * is "baseVersion" and ROUTERMAC is "routerMac".
	 */
	public static final String BASEVERSION = "baseVersion";
	public static final String KERNELVERSION = "kernelVersion";
	public static final String APPID = "appid";
	public static final String BN = "bn";
	public static final String MN = "mn";
	public static final String VER = "ver";
	public static final String OS = "os";
	public static final String IP = "ip";
	public static final String NET = "net";
	public static final String ANID = "anid";
	public static final String SN = "sn";
	public static final String UA = "ua";
	public static final String IMSI = "imsi";
	public static final String MAC = "mac";
	public static final String RS = "rs";
	public static final String TIME = "time";
	public static final String TS = "ts";
	public static final String CLID = "clid";
	public static final String VENDOR = "vendor";
	public static final String CKEY = "ckey";
	public static final String ROUTERMAC = "routerMac";
	public static final String MODE = "mode";
	public static final String MAC1 = "mac1";
	public static final String IMEI = "imei";
	public static final String MNC = "mnc";
	
	
}
