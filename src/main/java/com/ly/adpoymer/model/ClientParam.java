/*
 * Plain holder for the parameters of one ad request, filled through its setters and read back
 * through its getters, with no logic of its own. The nested enums fix the allowed values of the
 * format, statistics, network, operator, orientation and OS fields. Dev carries the device facts
 * and Ar one requested slot, and the top class holds one Dev and a list of Ar.
 */
package com.ly.adpoymer.model;

import java.util.List;

/**
 * What the SDK tells the ad service about a request: the format, the device and the ad sizes asked for.
 */
public class ClientParam {
    /**
     * Stored as a float, so a version such as 1.1 is kept as the nearest binary value, not as
     * exact decimal text.
     */
    private float ver;
    private long ts;
    private String pid;
    /**
     * Stays null until setAdtype is called, because no default is assigned.
     */
    private AdType adtype;
    private String exdata;
    private Dev dev;
    private String appsn;
    private String assn;
    /**
     * The setter keeps the caller's list itself, not a copy, so later changes to that list show
     * through getAr.
     */
    private List<Ar> ar;

    public float getVer() {
        return ver;
    }

    public void setVer(float ver) {
        this.ver = ver;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public AdType getAdtype() {
        return adtype;
    }

    public void setAdtype(AdType adtype) {
        this.adtype = adtype;
    }

    public String getExdata() {
        return exdata;
    }

    public void setExdata(String exdata) {
        this.exdata = exdata;
    }

    public Dev getDev() {
        return dev;
    }

    public void setDev(Dev dev) {
        this.dev = dev;
    }

    public String getAppsn() {
        return appsn;
    }

    public void setAppsn(String appsn) {
        this.appsn = appsn;
    }

    public String getAssn() {
        return assn;
    }

    public void setAssn(String assn) {
        this.assn = assn;
    }

    public List<Ar> getAr() {
        return ar;
    }

    public void setAr(List<Ar> ar) {
        this.ar = ar;
    }

    /**
     * The ad formats.
     */
    public enum AdType {
        /**
         * Declared in this order, so ordinal() gives open 0, insert 1, banner 2, natives 3 and
         * videos 4. Reordering the constants changes any use of those ordinals.
         */
        open, insert, banner, natives, videos
    }

    /**
     * The statistics events: request, impression, click, failure.
     */
    public enum StatisticsType {
        /**
         * Four constants. Their names are used as they stand, so renaming one changes what name()
         * returns.
         */
        ar, im, ck, fl
    }

    /**
     * Network type: none, wifi, 2G, 3G, 4G.
     */
    public enum NET {
        /**
         * The ordinals match the codes returned by DeviceUtils.getCurrentNetworkType: none 0, wifi
         * 1, tow 2, three 3, four 4. For example, code 3 lines up with three. Keep the two in step
         * when adding a network kind.
         */
        none, wifi, tow, three, four
    }

    /**
     * Mobile operator: none, China Mobile, China Unicom, China Telecom.
     */
    public enum MNC {
        /**
         * The ordinals match the codes returned by DeviceUtils.getProvider, 0 to 3. For example,
         * getProvider returning 2 lines up with cucc.
         */
        none, cmcc, cucc, ctcc
    }

    /**
     * Screen orientation: unknown, portrait, landscape.
     */
    public enum SO {
        /**
         * The ordinals put ver at 1 and hor at 2, the same numbers
         * DeviceUtils.getScreenOrientationType returns for portrait and landscape. A result of 0
         * lines up with none.
         */
        none, ver, hor
    }

    /**
     * Operating system.
     */
    public enum OS {
        /**
         * A single constant, so this field can only be android or null.
         */
        android
    }

    /**
     * The device the request comes from.
     */
    public static class Dev {
        /**
         * Several of these strings have a getter but no setter in this class. Through these
         * accessors they stay null.
         */
        private String imei;
        private String imeiori;
        private OS os;
        private String bn;
        private String osver;
        private String mn;
        private String rs;
        private String mac;
        private String macori;
        private String mac1;
        private String idfa;
        private String idfaori;
        private String aaid;
        private String anid;
        private String anidori;
        private String udid;
        private String duid;
        private String ip;
        /**
         * Null until setNet is called; the enum limits it to the five NET constants.
         */
        private NET net;
        private MNC mnc;
        private SO so;
        private String lg;
        private String lt;

        public String getImei() {
            return imei;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public String getImeiori() {
            return imeiori;
        }

        public OS getOs() {
            return os;
        }

        public void setOs(OS os) {
            this.os = os;
        }

        public String getBn() {
            return bn;
        }

        public void setBn(String bn) {
            this.bn = bn;
        }

        public String getOsver() {
            return osver;
        }

        public void setOsver(String osver) {
            this.osver = osver;
        }

        public String getMn() {
            return mn;
        }

        public void setMn(String mn) {
            this.mn = mn;
        }

        public String getRs() {
            return rs;
        }

        public void setRs(String rs) {
            this.rs = rs;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getMacori() {
            return macori;
        }

        public String getMac1() {
            return mac1;
        }

        public String getIdfa() {
            return idfa;
        }

        public String getIdfaori() {
            return idfaori;
        }

        public String getAaid() {
            return aaid;
        }

        public String getAnid() {
            return anid;
        }

        public void setAnid(String anid) {
            this.anid = anid;
        }

        public String getAnidori() {
            return anidori;
        }

        public String getUdid() {
            return udid;
        }

        public String getDuid() {
            return duid;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public NET getNet() {
            return net;
        }

        public void setNet(NET net) {
            this.net = net;
        }

        public MNC getMnc() {
            return mnc;
        }

        public void setMnc(MNC mnc) {
            this.mnc = mnc;
        }

        public SO getSo() {
            return so;
        }

        public void setSo(SO so) {
            this.so = so;
        }

        public String getLg() {
            return lg;
        }

        public String getLt() {
            return lt;
        }
    }

    /**
     * One ad asked for: its size and keywords.
     */
    public static class Ar {
        /**
         * The int fields default to 0 until set, so an Ar that is never filled reports 0 for each
         * of them.
         */
        private int hg;
        private String kw;
        private int pi;
        private int wt;
        private int ps;

        public int getHg() {
            return hg;
        }

        public void setHg(int hg) {
            this.hg = hg;
        }

        public String getKw() {
            return kw;
        }

        public void setKw(String kw) {
            this.kw = kw;
        }

        public int getPi() {
            return pi;
        }

        public int getWt() {
            return wt;
        }

        public void setWt(int wt) {
            this.wt = wt;
        }

        public int getPs() {
            return ps;
        }
    }
}
