package com.talrilia.app.utils;

public class DeviceInfo {
	/**
	 * A plain data holder. All fields default to null or 0 until set.
	 */
	public String deviceFinger;	//生产商/机型/版本号
	public String deviceName;	// 5-2320GFG
	public String cpuAbi;	// x86
	public String simSerialNumber;// SIM卡序列号
    public int unknowSource;
	/**
	 * The codes follow the comment on this line. 0 is the default when nothing is set.
	 */
	public int osId;	// 0-Unknow, 1-Android, 2-Iphone, 3-Ipad
	public String timeZone;
	public String language;//IsoLanguage + IsoCountry  zh_CN
	public String country;
	public String hostName;//fe80::ca69:9764:b16e:e494%eth0-zh_CN
	public String manufacturer;// LeTV
	public String screenDensity;// 2.0
	public String phoneNumber;	// 136xxxxx
	public String iphoneAdfa;
	public String iphoneIdfv;
	public String iphoneUdid;
	
	public String osVersion;//android根据Version, IOS根据Model
	public String model;////android-X9081, IOS-iPod Touch5
	public String imsi;	// 460093418
	public String networkOperator;	// 46009
	public String screenPixelMetric;	// 720x1280
	public String screenSize;	// 1920x964

    public int root;

}
