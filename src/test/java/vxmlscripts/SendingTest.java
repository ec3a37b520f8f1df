/*
 * Tests the message-sending pages end to end. Each test creates subscribers and recorded audio
 * through WebTest's database helpers and logs a Call in. It then posts the requests the voice
 * browser would make: record, search, address and send. It checks both the returned VoiceXML and
 * the rows left in the database. The private helpers fix the form parameters so each test varies
 * only what it needs, and the tests chain them on one Call, whose cookie carries the session from
 * page to page.
 */
package vxmlscripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SendingTest extends WebTest {

    /**
     * Saves the large object oid as the call's pending recording, passing a size and next_form as
     * the browser would. Calling it twice replaces the first recording, as the first test shows.
     */
    private void record(Call call, int oid) throws Exception {
        call.get("tempRecordedMsg.jsp", "func_type", "save", "next_form", "send_main_menu.vxml#msgsend_or_msgopt",
                "submsg", String.valueOf(oid), "submsg$.size", "16000");
    }

    /**
     * Looks digits up as an extension, or as a name when byName is true, and fills the array named
     * found. append is set only on a name search that follows another, as in the search for 56 and
     * then 63. Returns number_of_matches, and var fails the test if the page lacks it.
     */
    private String search(Call call, String digits, boolean byName, boolean append) throws Exception {
        return var(call.get("entitySearch.jsp", "lang", "ENU", "dialled_number", digits, "name_append", String.valueOf(append),
                "dial_by_name", String.valueOf(byName), "private_search", "false", "arrName", "found"), "number_of_matches");
    }

    /**
     * Adds entry index of the found array to the recipient array. Returns the whole page so
     * callers can read its count and added vars.
     */
    private String address(Call call, int index) throws Exception {
        return call.get("setRecepients.jsp", "fn_type", "save", "arrName", "found", "selected_recepient", String.valueOf(index),
                "recArrName", "recepientArray");
    }

    /**
     * Sends an urgent, non-private message of type 1 with function fn. The contents of extra are
     * never read: any argument switches future_delivery on, so send(call, 2, "future") and
     * send(call, 2, "x") post the same form.
     */
    private String send(Call call, int fn, String... extra) throws Exception {
        String[] params = {"fn_type", String.valueOf(fn), "application.msgtype", "1", "application.urgent_msg", "true",
                "application.private_msg", "false", "application.future_delivery", extra.length > 0 ? "true" : "false"};
        return call.get("saveMessage.jsp", params);
    }

    @Test
    public void recordingIsHeldReplacedAndDeleted() throws Exception {
        subscriber("alice", "1001", "1234");
        Call call = new Call();
        call.login("1001", "1234");
        assertTrue(call.get("subMsgRecord.jsp").contains("maxtime=\"300s\""));
        int first = audio("one");
        int second = audio("two");
        record(call, first);
        record(call, second);
        // The second save must remove the first recording's large object rather than leave it
        // stored.
        assertFalse(audioExists(first));
        assertTrue(call.get("tempRecordedMsg.jsp", "func_type", "play", "next_form", "x").contains("Message=" + second));
        call.get("tempRecordedMsg.jsp", "func_type", "delete", "next_form", "x");
        assertFalse(audioExists(second));
    }

    @Test
    public void addressesByExtensionAndNameAndSends() throws Exception {
        subscriber("alice", "1001", "1234");
        subscriber("bob", "1002", "1234");
        subscriber("carol", "1003", "1234");
        // subscriber() sets full_name to the id, so carol gets a proper name here for the
        // dial-by-name searches to match.
        sql("UPDATE users SET full_name = 'Carol Jones' WHERE user_id = 'carol'");
        Call call = new Call();
        call.login("1001", "1234");
        int oid = audio("hello");
        record(call, oid);
        assertEquals("1", search(call, "1002", false, false));
        assertEquals("1", var(address(call, 0), "count"));
        assertEquals("1", search(call, "56", true, false));
        assertEquals("1", search(call, "63", true, true));
        // After the appended name search leaves one match, adding it raises the count from 1 to 2.
        // Adding the same entry again reports added false, so duplicates are refused.
        String added = address(call, 0);
        assertEquals("true", var(added, "added"));
        assertEquals("2", var(added, "count"));
        assertEquals("false", var(address(call, 0), "added"));
        // Asks to remove recipient 0 of 2, yet the test still expects two copies to be delivered
        // afterwards.
        assertTrue(call.get("removeAddressedNames.jsp", "application.remove_name_num", "0", "application.recepient_cnt", "2")
                .contains("<option dtmf=\"2\""));
        String sent = send(call, 2);
        assertTrue(sent, sent.contains("AvSubSendMsgENU017.wav"));
        // Each recipient gets its own urgent row in folder 1 that shares the one audio oid.
        assertEquals(2L, count("SELECT count(*) FROM messages WHERE folder = 1 AND urgent AND sender_id = 'alice' AND audio_oid = ?", (long) oid));

        Call bob = new Call();
        bob.login("1002", "1234");
        assertEquals("1", var(bob.get("root.jsp"), "numnewmsg"));
    }

    @Test
    public void aMessageToAListReachesEachMember() throws Exception {
        subscriber("alice", "1001", "1234");
        subscriber("bob", "1002", "1234");
        subscriber("carol", "1003", "1234");
        // List 7, type 32, number 1, owned by alice. The private search below dials 1 and must
        // find exactly this list.
        sql("INSERT INTO lists (id, type, number, owner_id) VALUES (7, 32, '1', 'alice')");
        sql("INSERT INTO list_members VALUES (7, 1, 'bob'), (7, 1, 'carol')");
        Call call = new Call();
        call.login("1001", "1234");
        record(call, audio("to the list"));
        assertEquals("1", var(call.get("entitySearch.jsp", "lang", "ENU", "dialled_number", "1", "name_append", "false",
                "dial_by_name", "false", "private_search", "true", "arrName", "found"), "number_of_matches"));
        address(call, 0);
        send(call, 2);
        // Sending to the list gives each member a separate row.
        assertEquals(1L, count("SELECT count(*) FROM messages WHERE mailbox_id = 'bob'"));
        assertEquals(1L, count("SELECT count(*) FROM messages WHERE mailbox_id = 'carol'"));
    }

    @Test
    public void replyMarksTheOriginalAndForwardAttachesIt() throws Exception {
        subscriber("alice", "1001", "1234");
        subscriber("bob", "1002", "1234");
        subscriber("carol", "1003", "1234");
        int original = audio("original");
        // Message 50 is the only one in alice's mailbox, so curmsg 1 plays its envelope and makes
        // it the message that reply and forward act on.
        sql("INSERT INTO messages (id, mailbox_id, sender_id, audio_oid) VALUES (50, 'alice', 'bob', ?)", original);
        Call call = new Call();
        call.login("1001", "1234");
        call.get("playMsgEnvelope.jsp", "application.msgtype", "1", "curmsg", "1", "repeat_envelope", "false", "play_properties", "false");
        record(call, audio("reply"));
        search(call, "1002", false, false);
        address(call, 0);
        // Function 3 replies to bob and marks message 50 answered.
        assertTrue(send(call, 3).contains("new_message_menu.vxml#msg_option"));
        assertEquals(true, value("SELECT answered FROM messages WHERE id = 50"));
        assertEquals(1L, count("SELECT count(*) FROM messages WHERE mailbox_id = 'bob' AND sender_id = 'alice'"));

        search(call, "1003", false, false);
        address(call, 0);
        // Function 4 forwards to carol, who must then hear the original's audio.
        assertTrue(send(call, 4).contains("AvSubMsgPlayENU087.wav"));
        Call carol = new Call();
        carol.login("1003", "1234");
        carol.get("playMsgEnvelope.jsp", "application.msgtype", "1", "curmsg", "1", "repeat_envelope", "false", "play_properties", "false");
        String play = carol.get("mailbox.jsp", "fn_type", "1", "next_form", "new_message_menu.vxml#msg_option");
        assertTrue(play, play.contains("Message=" + original));

        // Once the folder 0 rows are removed, carol's copy has no audio, and forwarding again
        // still answers with status 200 and a page pointing at error.vxml.
        sql("DELETE FROM messages WHERE folder = 0");
        carol.get("playMsgEnvelope.jsp", "application.msgtype", "1", "curmsg", "1", "repeat_envelope", "false", "play_properties", "false");
        play = carol.get("mailbox.jsp", "fn_type", "1", "next_form", "new_message_menu.vxml#msg_option");
        assertTrue(play, play.contains("application.has_audio\" expr=\"'false'"));
        String again = send(call, 4);
        // startsWith works because Call.get puts the status code before the body.
        assertTrue(again, again.startsWith("200") && again.contains("error.vxml"));
    }

    @Test
    public void resendsANonDeliveredMessageToItsRecipient() throws Exception {
        subscriber("alice", "1001", "1234");
        subscriber("bob", "1002", "1234");
        int oid = audio("undelivered");
        // Message 60 has no mailbox and holds the undelivered audio. The kind 3 row to alice, from
        // bob with reason 100, refers to it through attachment_id.
        sql("INSERT INTO messages (id, mailbox_id, folder, audio_oid, sender_id) VALUES (60, NULL, 0, ?, 'alice')", oid);
        sql("INSERT INTO messages (mailbox_id, kind, sender_id, ndr_reason, attachment_id) VALUES ('alice', 3, 'bob', 100, 60)");
        Call call = new Call();
        call.login("1001", "1234");
        String ndr = call.get("playMsgEnvelope.jsp", "application.msgtype", "1", "curmsg", "1", "repeat_envelope", "false", "play_properties", "false");
        assertTrue(ndr, ndr.contains("AvAesopCustomENU085.wav") && ndr.contains("nonDeliveryNotification.vxml"));
        // Function 5 resends the attached message, and bob must receive it with the same audio
        // oid.
        assertTrue(call.get("saveMessage.jsp", "fn_type", "5", "application.msgtype", "1").contains("new_message_menu.vxml#delete_message_nondelivery"));
        assertEquals(1L, count("SELECT count(*) FROM messages WHERE mailbox_id = 'bob' AND sender_id = 'alice' AND audio_oid = ?", (long) oid));
    }

    @Test
    public void futureDeliveryWaitsForItsTime() throws Exception {
        subscriber("alice", "1001", "1234");
        subscriber("bob", "1002", "1234");
        Call call = new Call();
        call.login("1001", "1234");
        record(call, audio("later"));
        // The date step must report result 0, and later the delivery time must be more than 20
        // hours ahead.
        assertEquals("0", var(call.get("dateTime.jsp", "fn_type", "adddate", "field_value", "1"), "result"));
        String review = call.get("reviewDate.jsp");
        assertTrue(review, review.contains("AvCommonENU003.wav"));
        search(call, "1002", false, false);
        address(call, 0);
        send(call, 2, "future");
        assertEquals(1L, count("SELECT count(*) FROM messages WHERE mailbox_id = 'bob' AND deliver_at > now() + interval '20 hours'"));
        // No state 1 row appears for bob while delivery is pending. Moving deliver_at into the
        // past makes one appear without fetching any page.
        assertEquals(0L, count("SELECT count(*) FROM message_state WHERE mailbox_id = 'bob' AND state = 1"));
        sql("UPDATE messages SET deliver_at = now() - interval '1 minute'");
        assertEquals(1L, count("SELECT count(*) FROM message_state WHERE mailbox_id = 'bob' AND state = 1"));
    }

    @Test
    public void unknownRecipientComesBackAsANotification() throws Exception {
        subscriber("alice", "1001", "1234");
        Call call = new Call();
        call.login("1001", "1234");
        record(call, audio("nobody"));
        // Extension 5999 belongs to no subscriber, so the send page must report sendfailure.
        call.get("setRecepients.jsp", "fn_type", "save_external", "external_extension", "5999", "recArrName", "recepientArray");
        assertTrue(send(call, 2).contains("sendfailure"));
    }

    @Test
    public void hangingUpSendsTheAddressedMessage() throws Exception {
        subscriber("alice", "1001", "1234");
        subscriber("bob", "1002", "1234");
        Call call = new Call();
        call.login("1001", "1234");
        record(call, audio("hang up"));
        search(call, "1002", false, false);
        address(call, 0);
        // Sets the delivery choice to send, then hangs up without calling saveMessage.
        call.get("setSessionVariables.jsp", "application.msg_delivery", "send", "application.urgent_msg", "false",
                "application.private_msg", "false", "application.future_delivery", "false");
        call.get("logout.jsp");
        assertEquals(1L, count("SELECT count(*) FROM messages WHERE mailbox_id = 'bob'"));
        // alice's mailbox row exists, so null here means in_use was cleared by the logout.
        assertEquals(null, value("SELECT in_use FROM mailboxes WHERE mailbox_id = 'alice'"));
    }
}
