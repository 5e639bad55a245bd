/*
 * A Serializable holder for a postal address: country, region, locality, postal code and street
 * address. Each field is a plain string with a getter and setter and no validation, so any field
 * may be null.
 */
package com.galratix.asdk.api;

import java.io.Serializable;

/**
 * An address of a person JSON.
 */
public class DmmAddress implements Serializable {

    /**
     * The fixed UID lets addresses written by one build be read by another; changing it makes
     * earlier serialized addresses fail with InvalidClassException.
     */
    private static final long serialVersionUID = -3911938146839713085L;

    private String country;

    private String region;

    private String locality;

    private String postalCode;

    private String streetAddress;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }
}
