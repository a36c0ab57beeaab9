/*
 * Data record for one sighting: coordinates, photo URL, informant details, time and address. Both
 * constructors fill every field except missingPerson. One also takes the numeric id; the other
 * leaves id at Java's default of 0. The related MissingPerson is attached afterwards through
 * setMissingPerson and stays null until then. Everything else goes through plain getters and
 * setters, which store and return values as given, with no checks.
 */
package com.dornevex.turase2.model;

import java.util.Date;

public class LocationSpotted {
    /**
     * Numeric id; stays 0 when built with the constructor that omits it, until setId is called.
     */
    private int id;
    /**
     * Latitude and longitude are kept exactly as passed; neither the constructors nor the setters
     * check their range.
     */
    private double lat;
    private double lng;
    private String personObjectId;
    private String objectId;
    private String imgUrl;
    private String informantName;
    private String informantContactNo;
    /**
     * The Date reference is stored as passed, not copied, so later changes to that Date object
     * show through getDateSpotted.
     */
    private Date dateSpotted;
    private String address;
    /**
     * Neither constructor sets this, so it is null until setMissingPerson is called.
     */
    private MissingPerson missingPerson;


    /**
     * Full constructor for a sighting whose numeric id is already known.
     */
    public LocationSpotted (int id, double lat, double lng, String personObjectId, String objectId, String imgUrl, String informantName, String informantContactNo, Date dateSpotted, String address) {
        this.id = id;
        this.lat = lat;
        this.lng = lng;
        // The link to the spotted person's objectId.
        this.personObjectId = personObjectId;
        this.objectId = objectId;
        this.imgUrl = imgUrl;
        this.informantName = informantName;
        this.informantContactNo = informantContactNo;
        this.dateSpotted = dateSpotted;
        this.address = address;
    }

    /**
     * Same as the full constructor but leaves id at 0, so a caller can assign it later with setId.
     */
    public LocationSpotted (double lat, double lng, String personObjectId, String objectId, String imgUrl, String informantName, String informantContactNo, Date dateSpotted, String address) {
        this.lat = lat;
        this.lng = lng;
        this.personObjectId = personObjectId;
        this.objectId = objectId;
        this.imgUrl = imgUrl;
        this.informantName = informantName;
        this.informantContactNo = informantContactNo;
        this.dateSpotted = dateSpotted;
        this.address = address;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getPersonObjectId() {
        return personObjectId;
    }

    public void setPersonObjectId(String personObjectId) {
        this.personObjectId = personObjectId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getInformantName() {
        return informantName;
    }

    public void setInformantName(String informantName) {
        this.informantName = informantName;
    }

    public String getInformantContactNo() {
        return informantContactNo;
    }

    public void setInformantContactNo(String informantContactNo) {
        this.informantContactNo = informantContactNo;
    }

    public Date getDateSpotted() {
        return dateSpotted;
    }

    public void setDateSpotted(Date dateSpotted) {
        this.dateSpotted = dateSpotted;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public MissingPerson getMissingPerson() {
        return missingPerson;
    }

    /**
     * Nothing here checks that the given person matches personObjectId; the two links are kept
     * independently.
     */
    public void setMissingPerson(MissingPerson missingPerson) {
        this.missingPerson = missingPerson;
    }
}
