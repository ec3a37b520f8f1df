/*
 * Resolves who a voicemail party is and keeps it in one of three forms: a local user (user set), a
 * user at another location (location set), or a bare number (only phoneno). Each constructor fills
 * the fields from a different source: the users table, a directory entity, or the sender fields of
 * a message. The getters tell the form apart by which fields are null.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.entity.user.RemoteUser;
import com.cisco.aesop.entity.user.UserHelper;
import java.util.ArrayList;
import java.util.Map;

/** An address: a local user, a user at another location (extension@location), or an outside number. */
public class VMAddress implements java.io.Serializable {

    private VMUser user;
    private String extn;
    private String location;
    private String phoneno;

    /** The local user whose extension or E.164 number this is; else an unknown number. */
    public VMAddress(String number, boolean searchExtension, boolean searchE164) {
        // The boolean flags switch each match on or off. When both match, ORDER BY extension = ?
        // DESC puts the extension match first. For number 1234 with both flags true, a user with
        // extension 1234 wins over one whose e164 is 1234.
        Map<String, Object> row = VMDatabase.row("SELECT * FROM users WHERE (? AND extension = ?) OR (? AND e164 = ?)"
                + " ORDER BY extension = ? DESC LIMIT 1", searchExtension, number, searchE164, number, number);
        if (row != null) {
            user = new VMUser(row);
            extn = user.getUserPhoneNo();
            // phoneno keeps the number as given, while extn takes the matched user's own
            // extension.
            phoneno = number;
        } else {
            phoneno = number;
        }
    }

    public VMAddress(AesopEntity entity) {
        if (entity instanceof LocalUser) {
            user = new VMUser(entity);
        } else if (entity instanceof RemoteUser) {
            location = ((RemoteUser) entity).getLocationId();
        }
        extn = entity.getPrimaryExtension();
        // A remote user or other entity uses its extension as its number; a local user uses its
        // E.164 number.
        phoneno = user != null ? user.getUserE164No() : extn;
    }

    public VMAddress(VMUser user) {
        this.user = user;
        extn = user.getUserPhoneNo();
        // An empty E.164 value falls back to the extension.
        phoneno = user.getUserE164No().isEmpty() ? extn : user.getUserE164No();
    }

    /** The sender of a message: a local user id, else an extension at a location, else the calling number. */
    VMAddress(String userId, String senderLocation, String callingNumber) {
        // A sender location wins over the user id, and userId is then taken as the extension at
        // that location. A user id with no users row leaves every field null.
        if (senderLocation != null) {
            location = senderLocation;
            extn = userId;
        } else if (userId != null) {
            Map<String, Object> row = VMDatabase.row("SELECT * FROM users WHERE user_id = ?", userId);
            if (row != null) {
                user = new VMUser(row);
                extn = user.getUserPhoneNo();
                phoneno = user.getUserE164No().isEmpty() ? extn : user.getUserE164No();
            }
        } else {
            phoneno = callingNumber;
        }
    }

    public VMUser getUser() {
        return user;
    }

    public AesopEntity getEntity() {
        if (user != null) {
            return user.getEntity();
        }
        // A remote entity is looked up by the location id followed by the extension, and the first
        // match is returned; no location or no match gives null.
        ArrayList remote = location == null ? null : UserHelper.getRemoteUsersByExtension(location + extn, 0);
        return remote == null || remote.isEmpty() ? null : (AesopEntity) remote.get(0);
    }

    public boolean hasMailbox() {
        return user != null && user.getPersonalMailbox() != null;
    }

    public boolean hasRemoteMailbox() {
        return location != null;
    }

    public boolean isUnknownCaller() {
        return user == null && location == null;
    }

    /** extension@location for a remote user, the extension of a local one, else the number. */
    public String getAddress() {
        // For extension 1234 at location L this gives 1234@L; a local user gives 1234; an unknown
        // caller gives the calling number.
        return location != null ? extn + "@" + location : extn != null ? extn : phoneno;
    }

    public String getLocation() {
        return location;
    }

    public String getExtn() {
        return extn;
    }

    public String getPhoneno() {
        return phoneno;
    }
}
