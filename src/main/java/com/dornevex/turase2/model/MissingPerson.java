/*
 * Holds one missing person's fields, read from the Parse class "MissingPerson"; it is passed
 * between fragments in a Bundle, so it implements Serializable. Height is in feet and weight in
 * pounds, as stored.
 */
package com.dornevex.turase2.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A missing person as read from the Parse class "MissingPerson"; passed between fragments in a
 * Bundle, so it is Serializable. Height is in feet and weight in lbs, as they are stored.
 */
public class MissingPerson implements Serializable {
    private String objectId;
    private String name;
    private String description;
    /**
     * A remote URL when built from a Parse file; MissingDetailsFragment loads any value not
     * starting with "http" as a local file path.
     */
    private String imgUrl;
    private int age;
    private float height;
    private float weight;
    private String lastLocSeen;
    /**
     * "missing" hides the details badge, and "found" is left out of the home list unless the
     * include-found setting is on; both checks ignore case.
     */
    private String status;
    private Date createdAt;
    private Date updatedAt;
    private String createdBy;

    /**
     * The twelve arguments are positional and several share a type, so swapping two strings, or
     * height and weight, compiles without error; HomeFragment passes them in this order.
     */
    public MissingPerson(String objectId, String name, String description, String imgUrl, int age, float height, float weight, String lastLocSeen, String status, Date createdAt, Date updatedAt, String createdBy) {
        this.objectId = objectId;
        this.name = name;
        this.description = description;
        this.imgUrl = imgUrl;
        this.age = age;
        this.height = height;
        this.weight = weight;
        this.lastLocSeen = lastLocSeen;
        this.status = status;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.createdBy = createdBy;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getAge() {
        return age;
    }

    public float getHeight() {
        return height;
    }

    public float getWeight() {
        return weight;
    }

    public String getLastLocSeen() {
        return lastLocSeen;
    }

    public String getStatus() {
        return status;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
