/*
 * Wraps one devices row in immutable, serializable objects. The constructor reads enabled,
 * preference, contact, extra_text and a schedule array out of the map once, and the getters hand
 * back those values. Absent keys fall back to false, to empty strings, or to a schedule with no
 * days.
 */
package com.cisco.aesop.voicemail.vmconfig;

import java.sql.Array;
import java.sql.SQLException;
import java.util.Map;

/** A notification device of a subscriber, as a devices row (all off and empty when there is none). */
public class VMDevice implements java.io.Serializable {

    /** The number to call, its extra digits and its schedule. */
    public static class Device implements java.io.Serializable {
        private final String contact;
        private final String extraText;
        private final Schedule schedule;

        Device(String contact, String extraText, Schedule schedule) {
            this.contact = contact;
            this.extraText = extraText;
            this.schedule = schedule;
        }

        public String getContact() {
            return contact;
        }

        public String getExtraText() {
            return extraText;
        }

        public Schedule getSchedule() {
            return schedule;
        }
    }

    /** For each day from Sunday, 48 half hours from 00:00: A active, I inactive. */
    public static class Schedule implements java.io.Serializable {
        private final String[] days;

        Schedule(String[] days) {
            this.days = days;
        }

        public String getScheduleForDay(int day) {
            // A null array or a null entry for the day reads as 48 'I' characters, inactive all
            // day. A day outside the array's bounds throws ArrayIndexOutOfBoundsException.
            return days == null || days[day] == null ? "I".repeat(48) : days[day];
        }
    }

    private final boolean enabled;
    private final String preference;
    private final Device device;

    VMDevice(Map<String, Object> row) {
        // A missing, null or non-Boolean value gives false.
        enabled = Boolean.TRUE.equals(row.get("enabled"));
        // A key that is present with a null value gives null, not the empty string; contact and
        // extra_text below behave the same way.
        preference = row.containsKey("preference") ? (String) row.get("preference") : "";
        String[] days = null;
        try {
            // The schedule column is read as a java.sql.Array whose elements must be strings. An
            // SQLException from getArray is rethrown unchecked, so the constructor declares no
            // checked exception.
            days = row.get("schedule") == null ? null : (String[]) ((Array) row.get("schedule")).getArray();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        device = new Device(row.containsKey("contact") ? (String) row.get("contact") : "",
                row.containsKey("extra_text") ? (String) row.get("extra_text") : "", new Schedule(days));
    }

    public boolean getEnabled() {
        return enabled;
    }

    public String getPreference() {
        return preference;
    }

    public Device getDevice() {
        return device;
    }
}
