/*
 * Wraps one remote_users row; the location id and a spoken-name flag sit beside the common user
 * fields.
 */
package com.cisco.aesop.entity.user;

import com.cisco.aesop.voicemail.VMDatabase;
import java.util.Map;

/** A user of another location (type 2), as a remote_users row. */
public class RemoteUser extends UserImpl {

    private final String locationId;
    private boolean spokenName;

    public RemoteUser(Map<String, Object> row) {
        super(2, (String) row.get("id"), (String) row.get("extension"), (String) row.get("full_name"));
        locationId = (String) row.get("location_id");
        // Anything but Boolean TRUE, including a missing column, reads as no recorded name.
        spokenName = Boolean.TRUE.equals(row.get("spoken_name"));
    }

    public String getLocationId() {
        return locationId;
    }

    public boolean hasSpokenName() {
        return spokenName;
    }

    public void setSpokenName(byte[] audio) {
        // Only the flag is cached, so the audio bytes are not kept in the object.
        VMDatabase.update("UPDATE remote_users SET spoken_name = ? WHERE id = ?", audio, id);
        spokenName = true;
    }
}
