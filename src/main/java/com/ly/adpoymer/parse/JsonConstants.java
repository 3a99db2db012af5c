/*
 * Gathers, as string constants, the JSON key names the SDK uses in its messages, so every reader
 * and writer spells each field the same way. Keys are case-sensitive, and it is each constant's
 * value, not its name, that appears in the JSON.
 */
package com.ly.adpoymer.parse;

public class JsonConstants {

	/**
	 * Keys for the message text, the result code and the data object of a message.
	 */
	public final static String MSG = "message";
	public final static String CODE = "code";
	public final static String DATA = "data";
	public final static String CREATIVE = "creative";
	/**
	 * The constant is named AR but its key is "ars", so callers should use the constant rather
	 * than retype the key.
	 */
	public final static String AR = "ars";
	public final static String CLICK = "click";
	public final static String TRACKING = "tracking";
	public final static String TYPE = "type";
	public final static String AID = "aid";
	public final static String ASSN = "assn";
	public final static String PI = "pi";
	public final static String AAID = "aaid";
	public static final String PID = "pid";
	public static final String ANID = "anid";


	/**
	 * Location keys, followed by the screen keys for width, height and density.
	 */
	public static final String LONGITUDE = "longitude";//经度
	public static final String LATITUDE = "latitude";//纬度

	public static final String SCREEN = "screen";//screen
	public static final String WIDTH = "width";//width
	public static final String HEIGHT = "height";//height
	public static final String DENSITY = "density";//density

	/**
	 * Keys for a reported action: its type, index, duration, status and index value.
	 */
	public static final String ACTION_TYPE = "action_type";
	public static final String INDEX = "index";
	public static final String DURATION = "duration";
	public static final String STATUS = "status";
	public static final String INDEX_VALUE = "index_value";

	/**
	 * Tracking entries and required-field entries each come as a pair of JSON names, one for the
	 * key and one for the value.
	 */
	public static final String TRACKING_KEY = "tracking_key";
	public static final String TRACKING_VALUE = "tracking_value";

	public static final String REQUIRED_FIELD = "required_field";
	public static final String REQUIRED_VALUE = "required_value";
	public static final String ADMARK = "admark";

	public final static String OSVER = "osver";
	public final static String CID = "cid";
	/**
	 * Holds the key impresstion exactly as spelled, and changing the spelling changes which JSON
	 * field is written or read.
	 */
	public final static String IMPRESSTION = "impresstion";
	public final static String PS = "ps";
	public final static String DEV = "dev";
	public final static String NET = "net";
	public final static String EXDATA = "exdata";
	public final static String WT = "wt";
	public final static String LG = "lg";
	public final static String RS = "rs";
	public final static String PLATFORMID = "platformId";
	public final static String KW = "kw";
	public final static String VER = "ver";
	public final static String SO = "so";
	public final static String MN = "mn";
	public final static String BN = "bn";
	public final static String HG = "hg";
	public final static String DW = "dw";
	public final static String DH = "dh";
	public final static String LT = "lt";
	public final static String ID = "id";
	public final static String APP = "app";
	public final static String IDFA = "idfa";
	public final static String DUID = "duid";
	public final static String APPSN = "appsn";
	public final static String OS = "os";
	public final static String UID = "uid";
	public final static String UDID = "udid";
	public final static String IMEI = "imei";
	public final static String IP = "ip";
	public final static String MNC = "mnc";
	public final static String MAC = "mac";
	public final static String MAC1 = "mac1";
	public final static String TS = "ts";
	/**
	 * AD_ID repeats the value of AID, so both constants address the same aid field.
	 */
	public final static String AD_ID = "aid";
	public static final String DELIVERYWEIGHT = "deliveryWeight";
	public static final String PRIORITY = "priority";
	public static final String TEMPLATE_ID = "template_id";
	public static final String ADTYPE = "adtype";
	/**
	 * The anidori, imeiori, macori and idfaori keys are separate fields from anid, imei, mac and
	 * idfa, not aliases of them.
	 */
	public static final String ANIDORI = "anidori";
	public static final String IMEIORI = "imeiori";
	public static final String MACORI = "macori";
	public static final String OS_VERSION = "os_version";
	public static final String BANNER = "banner";
	public static final String ADSPACE = "adspace";
	public static final String ADSPACEID = "adSpaceId";
	public static final String APPID = "appId";
	public static final String APP_CATEGORY = "app_category";
	public static final String APP_PACKAGE = "app_package";
	public static final String APP_NAME = "app_name";
	public static final String APP_SIZE = "app_size";
	public static final String VIDEO = "video";
	public static final String ADNATIVE = "ad_native";
	public static final String IDFAORI = "idfaori";
	public static final String ADFORMAT = "adformat";
	/**
	 * APPiD holds appid in lower case while APPID holds appId, and since JSON keys are
	 * case-sensitive these are two different fields.
	 */
	public static final String APPiD = "appid";
	public static final String CREATIVE_URL = "creative_url";
	public static final String EXTENDKEYLIST = "extendKeyList";

	/**
	 * Keys for an event and for its key/value pair.
	 */
	public static final String EVENT = "event";//事件
	public static final String EVENT_KEY = "event_key";
	public static final String EVENT_VALUE = "event_value";


}
