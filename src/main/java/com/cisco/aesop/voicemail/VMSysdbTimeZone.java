package com.cisco.aesop.voicemail;

import java.util.TimeZone;

/** The time zone of the voicemail system (setting time_zone). */
public class VMSysdbTimeZone {

    public static TimeZone getTimeZone() {
        // TimeZone.getTimeZone gives GMT for an unknown id, so an unrecognized setting quietly
        // means GMT.
        return TimeZone.getTimeZone(MailboxManager.setting("time_zone"));
    }
}
