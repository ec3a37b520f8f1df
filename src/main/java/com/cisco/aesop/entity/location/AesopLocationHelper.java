/*
 * Loads a single location row by id into an AesopRemoteLocation, selecting a spoken-name flag
 * rather than the audio itself.
 */
package com.cisco.aesop.entity.location;

import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.voicemail.VMDatabase;
import java.util.Map;

public class AesopLocationHelper {

    static final String LOCATION = "SELECT id, abbreviation, enabled, vpim_broadcast_id, phone_prefix, domain,"
            + " spoken_name IS NOT NULL AS spoken_name FROM locations ";

    /** The location with this id, or null. */
    public static AesopRemoteLocation getLocationById(String id) throws AesopEntityException {
        Map<String, Object> row = VMDatabase.row(LOCATION + "WHERE id = ?", id);
        return row == null ? null : new AesopRemoteLocation(row);
    }

    /**
     * The type argument is not consulted; the lookup is the same as by id alone.
     */
    public static AesopRemoteLocation getLocationById(String id, int type) throws AesopEntityException {
        return getLocationById(id);
    }
}
