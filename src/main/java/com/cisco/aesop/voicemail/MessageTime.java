package com.cisco.aesop.voicemail;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** A time as the envelope speaks it, in the system time zone. */
public class MessageTime {

    private final Date date;

    public MessageTime(Date date) {
        this.date = date;
    }

    /**
     * Both the message time and the current time are put in the system zone, so "today" means the
     * day in that zone.
     */
    private Calendar calendar(Date d) {
        Calendar c = Calendar.getInstance(VMSysdbTimeZone.getTimeZone());
        c.setTime(d);
        return c;
    }

    /** "Today", "Yesterday", "Tomorrow", or the date (yyyy-MM-dd). */
    public String getDay() {
        Calendar c = calendar(date);
        Calendar now = calendar(new Date());
        // Checks yesterday, today and tomorrow. Year and day of year are both compared, so a
        // message on Dec 31 is "Yesterday" on Jan 1 of the next year.
        for (int offset = -1; offset <= 1; offset++) {
            Calendar day = (Calendar) now.clone();
            day.add(Calendar.DATE, offset);
            if (day.get(Calendar.YEAR) == c.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)) {
                return offset == 0 ? "Today" : offset < 0 ? "Yesterday" : "Tomorrow";
            }
        }
        return format("yyyy-MM-dd");
    }

    /** 1 Sunday to 7 Saturday. */
    public int getDayOfWeek() {
        return calendar(date).get(Calendar.DAY_OF_WEEK);
    }

    /** The date and time for the voice browser's say-as date and time: yyyy-MM-dd HH:mm. */
    public String getRhinoFormat() {
        return format("yyyy-MM-dd HH:mm");
    }

    private String format(String pattern) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe to share.
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(VMSysdbTimeZone.getTimeZone());
        return f.format(date);
    }
}
