package com.cisco.aesop.entity;

/** A number addressed without a directory entry: sent through the gateway's location, or the default route. */
public class AesopBlindAddress extends AesopEntity {

    private String locationId;
    private String cachedLocationPhonePrefix;
    private String cachedLocationDomain;

    /** A number for the default route. */
    public AesopBlindAddress(String number, boolean verified) {
        // Id, extension and name are all the number. locationId stays null.
        super(512, number, number, number);
    }

    /** An extension at a location the gateway knows. */
    public AesopBlindAddress(String locationId, String extension) {
        // Id is location id plus extension: 12 and 3456 give 123456, the form
        // getRemoteUsersByExtension takes.
        super(512, locationId + extension, extension, extension);
        this.locationId = locationId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setCachedLocationPhonePrefix(String prefix) {
        cachedLocationPhonePrefix = prefix;
    }

    public void setCachedLocationDomain(String domain) {
        cachedLocationDomain = domain;
    }
}
