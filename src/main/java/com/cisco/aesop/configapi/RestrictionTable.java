package com.cisco.aesop.configapi;

import com.cisco.aesop.voicemail.VMDatabase;

/** The numbers the system may not call: a number is restricted when it starts with a prefix of restricted_numbers. */
public class RestrictionTable {

    public static boolean isRestricted(RestrictionTable table, String number) throws ConfigManagerException {
        try {
            // A null number is never restricted. A prefix of 900 restricts 9005551234.
            return number != null && VMDatabase.value("SELECT 1 FROM restricted_numbers WHERE ? LIKE prefix || '%'", number) != null;
        } catch (RuntimeException e) {
            throw new ConfigManagerException("Cannot read the restriction table", e);
        }
    }
}
