// Stand-in for the Baidu location SDK's BDLocation (not the real library): holds the values of one fix.
package com.baidu.location;

/**
 * Holds a fix's coordinates and, through its Address, city and district; radius has no setter
 * here, so it stays 0.
 */
public class BDLocation {
    private double latitude;
    private double longitude;
    private float radius;
    private Address addr;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getRadius() {
        return radius;
    }

    public void setAddr(Address addr) {
        this.addr = addr;
    }

    /**
     * Ignores its argument and keeps no address text.
     */
    public void setAddrStr(String addrStr) {
    }

    public String getCity() {
        return addr == null ? null : addr.city;
    }

    public String getDistrict() {
        return addr == null ? null : addr.district;
    }
}
