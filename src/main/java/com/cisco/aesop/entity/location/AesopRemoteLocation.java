/*
 * Wraps one locations row, copying its columns into fields at construction. Afterwards only the
 * spoken-name flag changes, through setSpokenName.
 */
package com.cisco.aesop.entity.location;

import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.voicemail.VMDatabase;
import java.util.Map;

/** Another voicemail location of the network (type 8192), as a locations row. */
public class AesopRemoteLocation extends AesopEntity {

    private final boolean enabled;
    private final String vpimBroadcastId;
    private final String phonePrefix;
    private final String domain;
    private boolean spokenName;

    public AesopRemoteLocation(Map<String, Object> row) {
        // The id fills both id and primary extension, and the abbreviation becomes the common
        // name, so extension searches and sorting use the id.
        super(8192, (String) row.get("id"), (String) row.get("id"), (String) row.get("abbreviation"));
        enabled = Boolean.TRUE.equals(row.get("enabled"));
        vpimBroadcastId = (String) row.get("vpim_broadcast_id");
        phonePrefix = (String) row.get("phone_prefix");
        domain = (String) row.get("domain");
        // spoken_name holds the result of an IS NOT NULL test, so the audio itself is never loaded
        // here.
        spokenName = Boolean.TRUE.equals(row.get("spoken_name"));
    }

    public String getAbbreviation() {
        return commonName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getVpimBroadcastId() {
        return vpimBroadcastId;
    }

    public String getPhonePrefix() {
        return phonePrefix;
    }

    public String getDomain() {
        return domain;
    }

    public boolean hasSpokenName() {
        return spokenName;
    }

    public void setSpokenName(byte[] audio) {
        // Setting the flag only after the update returns keeps hasSpokenName false when the write
        // throws.
        VMDatabase.update("UPDATE locations SET spoken_name = ? WHERE id = ?", audio, id);
        spokenName = true;
    }
}
