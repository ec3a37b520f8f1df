/*
 * Drives the caller-facing pages with a Call session that never logs in. The tests cover reaching
 * an extension through callerExtValidation.jsp, hearing the greeting, recording and sending a
 * message, the caller menu's transfers, unknown and disabled extensions, a call with no mailbox, a
 * remote directory pick, live record, and replay for a non-subscriber. Each test seeds rows first,
 * and the pages after reach depend on the session state that reach leaves.
 */
package vxmlscripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.aesop.entity.user.UserHelper;
import org.junit.Test;

public class CallerTest extends WebTest {

    /**
     * Fixed caller details for a no-answer redirect; only the called and calling numbers vary
     * between tests.
     */
    private String reach(Call call, String called, String calling) throws Exception {
        return call.get("callerExtValidation.jsp", "called_number", called, "calling_number", calling, "caller_name", "Pat Caller",
                "redirect_reason", "noanswer", "session_id", "77", "task_id", "5", "trigger_language", "en_US");
    }

    @Test
    public void callerHearsTheGreetingAndLeavesAnUrgentMessage() throws Exception {
        subscriber("alice", "1001", "1234");
        int greeting = audio("hello, this is alice");
        sql("INSERT INTO greetings (mailbox_id, type, recording_type, audio_oid, enabled_till) VALUES ('alice', 10, 1, ?, 0)", greeting);
        Call caller = new Call();
        String valid = reach(caller, "1001", "4085550199");
        assertEquals("true", var(valid, "isvalid"));
        assertEquals("true", var(valid, "isenabled"));
        // The 300 here matches the 300-second maxtime on the record page further down.
        assertEquals("300", var(valid, "caller_recording_size"));
        // Redirecting to 1005 is what root then reports as redirect_number.
        caller.get("callerRedirect.jsp", "extnId", "1005");
        String root = caller.get("callerRoot.jsp");
        assertEquals("true", var(root, "dial_by_name"));
        assertEquals("1005", var(root, "redirect_number"));
        String heard = caller.get("callerGreeting.jsp", "calling_number", "4085550199", "redirect_reason", "noanswer");
        assertTrue(heard, heard.contains("Message=" + greeting));

        // The calling number is given with a plus, spaces, parentheses and a dash. The row checked
        // below stores only its digits, 14085550199.
        String record = caller.get("callerMsgRecord.jsp", "calling_number", "+1 (408) 555-0199", "caller_name", "Pat Caller");
        assertTrue(record.contains("maxtime=\"300s\"") && record.contains("<elseif cond = \"callermsg$.maxtime\"/>"));
        int oid = audio("please call me");
        // A size of 24000 is stored as length_secs 3, that is, 8000 bytes a second.
        caller.get("callerMsg.jsp", "fn_type", "save", "next_doc", "callerMsgRecord.jsp#msg_option", "callermsg", String.valueOf(oid),
                "callermsg$.size", "24000");
        assertTrue(caller.get("callerMsg.jsp", "fn_type", "play", "next_doc", "x").contains("Message=" + oid));
        assertTrue(caller.get("callerMsg.jsp", "fn_type", "send", "next_doc", "goodbye", "urgent", "true").contains("AvPHGreetENU008.wav"));

        assertEquals(1L, count("SELECT count(*) FROM messages WHERE mailbox_id = 'alice' AND kind = 1 AND urgent AND audio_oid = ?"
                + " AND calling_number = '14085550199' AND caller_name = 'Pat Caller' AND length_secs = 3", (long) oid));
        Call owner = new Call();
        owner.login("1001", "1234");
        // Sending with urgent=true makes the message count as new and urgent in the owner's own
        // session.
        assertEquals("1", var(owner.get("root.jsp"), "numnewurgentmsg"));
        owner.get("playMsgEnvelope.jsp", "application.msgtype", "1", "curmsg", "1", "repeat_envelope", "false", "play_properties", "true");
        assertTrue(owner.get("mailbox.jsp", "fn_type", "1", "next_form", "new_message_menu.vxml#msg_option").contains("Message=" + oid));
    }

    @Test
    public void callerMenuTransfersWhereAKeySays() throws Exception {
        subscriber("alice", "1001", "1234");
        setting("operator_number", "0");
        // Key 4 transfers to 4085550123, key 5 to 19005550000, and key 0 goes to the operator.
        // Because of the restricted 1900 entry, the test expects key 5's number to be left out of
        // the greeting while key 4's number appears.
        sql("INSERT INTO caller_callflow VALUES ('alice', '4', 4, '4085550123'), ('alice', '5', 4, '19005550000'), ('alice', '0', 5, NULL)");
        sql("INSERT INTO restricted_numbers VALUES ('1900')");
        Call caller = new Call();
        reach(caller, "1001", "4085550199");
        String greeting = caller.get("callerGreeting.jsp", "calling_number", "4085550199", "redirect_reason", "noanswer");
        assertTrue(greeting, greeting.contains("systemDefaultGrts.jsp"));
        assertTrue(greeting, greeting.contains("dest=\"tel:4085550123\""));
        assertFalse(greeting, greeting.contains("tel:19005550000"));
        assertTrue(greeting, greeting.contains("AvAesopCustomENU221.wav"));
        assertTrue(greeting, greeting.contains("transfer_operatot"));
        assertTrue(caller.get("systemDefaultGrts.jsp").contains("AvSubGreetingsENU018.wav"));
    }

    @Test
    public void unknownAndDisabledExtensions() throws Exception {
        subscriber("alice", "1001", "1234");
        // Every mailbox is disabled. So 1999, which has no mailbox, is invalid, while 1001 exists
        // but is disabled.
        sql("UPDATE mailboxes SET enabled = false");
        assertEquals("false", var(reach(new Call(), "1999", "1"), "isvalid"));
        assertEquals("false", var(reach(new Call(), "1001", "1"), "isenabled"));
    }

    @Test
    public void aCallWithoutAMailboxGoesToTheErrorPage() throws Exception {
        Call caller = new Call();
        // Only the language is set, so no mailbox is in the session. The greeting page answers
        // with status 200 and error 1, and the record page sends the caller to error.vxml.
        caller.get("defaultLangID.jsp", "trigger_language", "en_US");
        String greeting = caller.get("callerGreeting.jsp", "calling_number", "4085550199", "redirect_reason", "noanswer");
        assertTrue(greeting, greeting.startsWith("200") && var(greeting, "error").equals("1"));
        assertTrue(caller.get("callerMsgRecord.jsp").contains("<block><goto next=\"error.vxml\"/></block>"));
    }

    @Test
    public void aRemoteUserChosenFromTheDirectoryIsAValidRecipient() throws Exception {
        sql("INSERT INTO remote_users (id, location_id, extension, full_name) VALUES ('sj-dana', '2000', '1234', 'Dana Lee')");
        Call caller = new Call();
        caller.get("defaultLangID.jsp", "trigger_language", "en_US");
        // The directory lookup result is stored under found and entry 0 is chosen. Validation
        // reads them through arrName and accepts the remote user as a recipient.
        store(caller, "found", UserHelper.getUsersByExtension(2, "1234", 0, 4));
        store(caller, "selected_recepient", "0");
        assertEquals("true", var(caller.get("callerExtValidation.jsp", "arrName", "found", "session_id", "77"), "isvalid"));
    }

    @Test
    public void liveRecordGoesToTheSubscribersOwnMailbox() throws Exception {
        subscriber("alice", "1001", "1234");
        setting("live_record_pilot_number", "3000");
        Call call = new Call();
        // Calling the live record pilot 3000 from subscriber extension 1001 marks the call as live
        // record. The recording lands in alice's own mailbox with kind 9.
        assertEquals("true", var(reach(call, "3000", "1001"), "isliverecord"));
        // In VoiceXML, dtmfterm false keeps key presses from ending the recording.
        assertTrue(call.get("callerMsgRecord.jsp", "live_record", "true").contains("dtmfterm=\"false\""));
        call.get("callerMsg.jsp", "fn_type", "live_record", "next_doc", "disconnect", "urgent", "false",
                "callermsg", String.valueOf(audio("recorded call")), "callermsg$.size", "8000");
        assertEquals(1L, count("SELECT count(*) FROM messages WHERE mailbox_id = 'alice' AND kind = 9"));
    }

    @Test
    public void nonSubscriberHearsAMessageTwice() throws Exception {
        subscriber("alice", "1001", "1234");
        int oid = audio("for you");
        sql("INSERT INTO messages (id, mailbox_id, audio_oid) VALUES (42, 'alice', ?)", oid);
        Call call = new Call();
        call.get("defaultLangID.jsp", "trigger_language", "en_US");
        // The first play offers replay and the second plays the message again. The third request
        // gets goodbye, so the message is heard twice.
        String first = call.get("playNonSubscriberMsg.jsp", "messageId", "42", "next_form", "nonsub.vxml#start");
        assertTrue(first, first.contains("Message=" + oid) && first.contains("nonsub.vxml#replay_message"));
        call.get("playNonSubscriberMsg.jsp", "messageId", "42", "next_form", "nonsub.vxml#start");
        assertTrue(call.get("playNonSubscriberMsg.jsp", "messageId", "42", "next_form", "nonsub.vxml#start").contains("nonsub.vxml#goodbye"));
        // An unknown id leads to error.vxml, and the regex checks that the page has no block
        // nested directly inside another.
        String unknown = call.get("playNonSubscriberMsg.jsp", "messageId", "43", "next_form", "nonsub.vxml#start");
        assertTrue(unknown, unknown.contains("error.vxml") && !unknown.matches("(?s).*<block>\\s*<block>.*"));
    }
}
