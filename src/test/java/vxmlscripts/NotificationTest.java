/*
 * Checks message notification settings as the call pages read them: a subscriber's devices, a
 * device's weekly schedule spoken for one day, extra pager digits, number restrictions and cascade
 * rules. Data is seeded straight into the devices, restricted_numbers and cascade_rules tables,
 * then read back as page variables or prompt files.
 */
package vxmlscripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NotificationTest extends WebTest {

    @Test
    public void devicesAndTheScheduleOfADay() throws Exception {
        subscriber("alice", "1001", "1234");
        // Each day string has 48 half-hour slots, so 18 inactive, 18 active and 12 inactive slots
        // mark 09:00 to 18:00.
        String nineToSix = "I".repeat(18) + "A".repeat(18) + "I".repeat(12);
        String[] week = {"I".repeat(48), nineToSix, "A".repeat(48), "I".repeat(48), "I".repeat(48), "I".repeat(48), "I".repeat(48)};
        // Device 2 becomes the enabled cell entry and device 3 the disabled pager with extra
        // digits; the week array is passed as an SQL text array literal.
        sql("INSERT INTO devices (user_id, device, enabled, preference, contact, extra_text, schedule) VALUES"
                + " ('alice', 2, true, 'U', '4085550100', '', ?::text[]), ('alice', 3, false, '', '5551234', '+12#', NULL)",
                "{" + String.join(",", week) + "}");
        Call call = new Call();
        call.login("1001", "1234");
        String devices = call.get("getDevices.jsp");
        assertEquals("true", var(devices, "cell"));
        assertEquals("4085550100", var(devices, "cellNumber"));
        assertEquals("false", var(devices, "pager"));
        assertEquals("+12#", var(devices, "pagerExtra"));

        // Day 2 reads the second array entry; day 1 reads the first, all-inactive entry, which
        // plays a fixed prompt instead of times.
        String monday = call.get("getDeviceScheduleForDay.jsp", "lang", "ENU", "device", "4", "day", "2");
        assertTrue(monday, monday.contains(" 09:00'") && monday.contains(" 18:00'"));
        String sunday = call.get("getDeviceScheduleForDay.jsp", "lang", "ENU", "device", "4", "day", "1");
        assertTrue(sunday, sunday.contains("AvSubMsgNotificationENU048.wav"));

        String digits = call.get("playExtraDigits.jsp", "initial", "true", "play_digits", "+12#");
        assertTrue(digits, digits.contains("AvSubMsgNotificationENU014.wav") && digits.contains("AvSubSetupMenuENU107.wav"));
    }

    @Test
    public void restrictionTableAndCascadeRules() throws Exception {
        subscriber("alice", "1001", "1234");
        subscriber("bob", "1002", "1234");
        sql("INSERT INTO restricted_numbers VALUES ('1900')");
        sql("INSERT INTO cascade_rules VALUES ('alice', 1, 30, 'nobody'), ('alice', 2, 60, 'bob')");
        Call call = new Call();
        call.login("1001", "1234");
        // The restricted prefix 1900 matches 19005550000 but not 4085550000.
        assertEquals("true", var(call.get("isRestricted.jsp", "new_number", "19005550000"), "retval"));
        assertEquals("false", var(call.get("isRestricted.jsp", "new_number", "4085550000"), "retval"));
        String cascade = call.get("getCascadingSettings.jsp");
        // The rule that targets nobody, who is not a subscriber, is left out, so bob's rule with
        // 60 becomes the only target, numbered 1.
        assertEquals("1", var(cascade, "numTargets"));
        assertEquals("60", var(cascade, "time1"));
    }
}
