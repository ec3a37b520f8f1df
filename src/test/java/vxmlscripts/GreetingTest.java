/*
 * Checks the greeting pages for a logged-in subscriber. The tests cover playing recorded and
 * system greetings; recording, saving, deleting and choosing the type-11 greeting; a type-12
 * greeting with an end time; and the spoken name. Page state and greeting rows carry across the
 * requests in each test, so their order matters.
 */
package vxmlscripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GreetingTest extends WebTest {

    @Test
    public void hearsRecordedAndSystemGreetings() throws Exception {
        subscriber("alice", "1001", "1234");
        int oid = audio("standard greeting");
        // A recorded type-10 greeting with enabled_till 0, which play_all_greeting.jsp must play
        // alongside the link to the system default.
        sql("INSERT INTO greetings (mailbox_id, type, recording_type, audio_oid, enabled_till) VALUES ('alice', 10, 1, ?, 0)", oid);
        Call call = new Call();
        call.login("1001", "1234");
        String all = call.get("play_all_greeting.jsp");
        assertEquals("0", var(all, "error"));
        assertTrue(all, all.contains("<audio src =\"Message=" + oid + "\""));
        assertTrue(all, all.contains("systemDefaultGrts.jsp"));
        String busy = call.get("systemDefaultGrts.jsp", "grt_type", "20");
        // The system greeting for grt_type 20 speaks the extension 1001 between two prompts.
        assertTrue(busy, busy.contains("AvAesopCustomENU268.wav") && busy.contains("1001") && busy.contains("AvCUEGreetingsENU001.wav"));
    }

    @Test
    public void recordsAGreetingAndChoosesToPlayIt() throws Exception {
        subscriber("alice", "1001", "1234");
        Call call = new Call();
        call.login("1001", "1234");
        // Before anything is recorded, type 11 reports recordingType 2; after editRecordingType it
        // is 1.
        assertEquals("2", var(call.get("editGreeting.jsp", "edit_type", "11"), "recordingType"));
        assertTrue(call.get("recordgreeting.jsp", "edit_type", "11").contains("maxtime=\"120s\""));
        int oid = audio("alternate");
        String saved = call.get("saveGreeting.jsp", "greeting", String.valueOf(oid), "greeting$.size", "16000", "operation", "save", "type", "11");
        assertEquals("Message=" + oid, var(saved, "greetings"));
        // count returns the single selected value, here length_secs: 16000 bytes gives 2 seconds.
        assertEquals(2L, count("SELECT length_secs FROM greetings WHERE mailbox_id = 'alice' AND type = 11 AND audio_oid = ?", (long) oid));
        call.get("editRecordingType.jsp", "recordingType", "1");
        assertEquals(1, value("SELECT recording_type FROM greetings WHERE type = 11"));

        // Deleting reports greetings as null and removes the audio object.
        assertEquals("null", var(call.get("saveGreeting.jsp", "greeting", "0", "greeting$.size", "0", "operation", "delete", "type", "11"), "greetings"));
        assertFalse(audioExists(oid));

        // With size_secs 0, even a 100-byte save is sent back to the pre-greeting menu.
        sql("UPDATE mailboxes SET size_secs = 0");
        assertTrue(call.get("saveGreeting.jsp", "greeting", String.valueOf(audio("x")), "greeting$.size", "100", "operation", "save", "type", "11")
                .contains("setup_option_menu.vxml#pre_greeting"));
    }

    @Test
    public void meetingGreetingUntilTomorrowBecomesCurrent() throws Exception {
        subscriber("alice", "1001", "1234");
        Call call = new Call();
        call.login("1001", "1234");
        call.get("editGreeting.jsp", "edit_type", "12");
        // The end is set to 14:30 tomorrow. The review page then gives the resulting enabledTill
        // value, which is saved as is and makes 12 the current type.
        call.get("dateTime.jsp", "fn_type", "adddate", "field_value", "1");
        assertEquals("0", var(call.get("dateTime.jsp", "fn_type", "settime", "field_value", "1430"), "result"));
        String review = call.get("reviewGrtDate.jsp");
        assertTrue(review, review.contains("AvCommonENU003.wav"));
        String until = var(review, "enabledTill");
        assertEquals("false", var(call.get("set_greeting_type.jsp", "greeting_to_be_set", "12", "enabledTill", until), "config_disabled"));
        assertEquals(Long.parseLong(until), value("SELECT enabled_till FROM greetings WHERE type = 12"));
        assertEquals("12", var(call.get("root.jsp"), "grt_type"));
        // Asking to edit type 0 resolves to the current type, 12.
        assertEquals("12", var(call.get("editGreeting.jsp", "edit_type", "0"), "edit_type"));
        String system = call.get("systemDefaultGrts.jsp");
        assertTrue(system, system.contains("AvCUEGreetingsENU004.wav") && system.contains("AvCommonENU003.wav"));

        // Passing -1 for type 12 reverts to type 10, and passing -1 for type 10 stores
        // enabled_till 0.
        call.get("set_greeting_type.jsp", "greeting_to_be_set", "12", "enabledTill", "-1");
        assertEquals("10", var(call.get("root.jsp"), "grt_type"));
        call.get("set_greeting_type.jsp", "greeting_to_be_set", "10", "enabledTill", "-1");
        assertEquals(0L, value("SELECT enabled_till FROM greetings WHERE type = 10"));
    }

    @Test
    public void recordsTheSpokenName() throws Exception {
        subscriber("alice", "1001", "1234");
        Call call = new Call();
        call.login("1001", "1234");
        int oid = audio("alice");
        assertTrue(call.get("savespokenname.jsp", "spokenname", String.valueOf(oid), "spokenname$.size", "8000", "nextpage", "setup_option_menu.vxml#x")
                .contains("<goto next=\"setup_option_menu.vxml#x\""));
        // The saved oid becomes the user's spoken_name_oid, and root builds the spoken name URL
        // from cn=alice.
        assertEquals((long) oid, value("SELECT spoken_name_oid FROM users WHERE user_id = 'alice'"));
        assertTrue(var(call.get("root.jsp"), "spoken_name_url").startsWith("SpokenName=cn=alice"));
    }
}
