/*
 * Plain serializable holder of one charging station's identity, contact, photo path, coordinates
 * and pile counts; screens read and write it only through its getters and setters.
 */
package com.zalmetec.sunny.module.charge.entity;

import java.io.Serializable;

/**
 * A charging station as the server lists it. Travels between screens as the "station" extra.
 * "Nouse" counts are the free piles.
 */
public class PileStation implements Serializable {

    private long id;
    private String name;
    private String address;
    /**
     * Starts as an empty string, so a station whose tel is never set reads as empty rather than
     * null; setContactTel can still store null.
     */
    private String contactTel = "";
    /**
     * Same empty default as contactTel, for a station that has no photo.
     */
    private String photoPath = "";
    /**
     * Coordinates stay 0.0 until set, and nothing here checks their range.
     */
    private double lat;
    private double lon;
    /**
     * Each pair keeps a total and its free count as separate fields; the setters accept any
     * values, so the free count staying at or below the total depends on whoever fills them.
     */
    private int dcSum;
    private int dcNouseSum;
    private int acSum;
    private int acNouseSum;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public int getDcSum() {
        return dcSum;
    }

    public void setDcSum(int dcSum) {
        this.dcSum = dcSum;
    }

    public int getDcNouseSum() {
        return dcNouseSum;
    }

    public void setDcNouseSum(int dcNouseSum) {
        this.dcNouseSum = dcNouseSum;
    }

    public int getAcSum() {
        return acSum;
    }

    public void setAcSum(int acSum) {
        this.acSum = acSum;
    }

    public int getAcNouseSum() {
        return acNouseSum;
    }

    public void setAcNouseSum(int acNouseSum) {
        this.acNouseSum = acNouseSum;
    }
}
