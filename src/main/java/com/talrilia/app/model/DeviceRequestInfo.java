/*
 * Holds the fields as written by its setters; there are no getters, so the shown code never reads
 * a value back. A field that is never set keeps Java's default: 0 for the ints, 0.0 for the
 * doubles, false for cori and null for the strings. Callers have to fill every field they want
 * sent, because an unset one still holds that default.
 */
package com.talrilia.app.model;

/**
 * The device facts posted to the server once per start: ids, system, screen, network, operator and location.
 */
public class DeviceRequestInfo {
    private String imei;
    private String idfa;
    private String mac;
    private String brand;
    private int os;
    private String osver;
    private String model;
    private int cw;
    private int ch;
    private int net;
    private String op;
    /**
     * lat and lon default to 0.0 when no location is set, which is a real point on the map and not
     * a missing value.
     */
    private double lat;
    private double lon;
    private boolean cori;
    private String density;
    private String ip;

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public void setOsver(String osver) {
        this.osver = osver;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setCw(int cw) {
        this.cw = cw;
    }

    public void setCh(int ch) {
        this.ch = ch;
    }

    public void setNet(int net) {
        this.net = net;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setCori(boolean cori) {
        this.cori = cori;
    }

    public void setDensity(String density) {
        this.density = density;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
