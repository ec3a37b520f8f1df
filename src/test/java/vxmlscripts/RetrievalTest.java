/*
 * Tests message retrieval in the call flow: the envelope heard before each message, the mailbox
 * actions that move messages between folders, erasure and quota, expiry, and live reply. Each
 * mailbox.jsp action is preceded by an envelope request for the message it acts on. Results are
 * read from page output, from the messages table and from stored audio.
 */
package vxmlscripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RetrievalTest extends WebTest {

    /**
     * Requests the envelope of message curmsg in the given folder, with properties played and no
     * repeat, and returns the page.
     */
    private String envelope(Call call, int folder, int curmsg) throws Exception {
        return call.get("playMsgEnvelope.jsp", "application.msgtype", String.valueOf(folder), "curmsg", String.valueOf(curmsg),
                "repeat_envelope", "false", "play_properties", "true");
    }

    @Test
    public void hearsTheNewMessagesInOrderAndTheirAudio() throws Exception {
        subscriber("alice", "1001", "1234");
        subscriber("bob", "1002", "1234");
        // audio returns an id that is stored as the message's audio_oid and expected later in
        // Message= play URLs.
        int first = audio("first");
        int second = audio("second");
        // Bob's message is two hours old and the anonymous one is current, so bob's is expected at
        // position 1.
        sql("INSERT INTO messages (mailbox_id, sender_id, audio_oid, sent_at, deliver_at) VALUES"
                + " ('alice', 'bob', ?, now() - interval '2 hours', now() - interval '2 hours'), ('alice', NULL, ?, now(), now())", first, second);
        sql("UPDATE messages SET calling_number = '4085550000' WHERE audio_oid = ?", (long) second);
        Call call = new Call();
        call.login("1001", "1234");
        String env = envelope(call, 1, 1);
        assertTrue(env, env.contains("new_message_menu.vxml#msg_option"));
        // Reply is offered for bob's message, whose sender is a subscriber.
        assertTrue(env, env.contains("application.msg_reply\" expr=\"'true'"));
        assertTrue(call.get("mailbox.jsp", "fn_type", "1", "next_form", "new_message_menu.vxml#msg_option").contains("Message=" + first));
        env = envelope(call, 1, 2);
        // The second message has no sender but shows its calling number.
        assertTrue(env, env.contains("4085550000"));
        assertTrue(call.get("mailbox.jsp", "fn_type", "1", "next_form", "new_message_menu.vxml#msg_option").contains("Message=" + second));
        // After both messages have been played, position 2 leads to the end of new messages.
        assertTrue(envelope(call, 1, 2).contains("new_message_menu.vxml#end_of_messages"));
    }

    @Test
    public void savesDeletesAndErasesForTheNextLogin() throws Exception {
        subscriber("alice", "1001", "1234");
        int oid = audio("kept");
        sql("INSERT INTO messages (mailbox_id, audio_oid) VALUES ('alice', ?)", oid);
        Call call = new Call();
        call.login("1001", "1234");
        envelope(call, 1, 1);
        // fn_type 3 moves the message to folder 2, and the page updates numsavedmsg.
        assertTrue(call.get("mailbox.jsp", "fn_type", "3", "next_form", "new_message_menu.vxml#next_message").contains("numsavedmsg"));
        assertEquals("1", count("SELECT count(*) FROM messages WHERE folder = 2") + "");
        envelope(call, 2, 1);
        // fn_type 16 on the saved message puts it back in folder 1.
        call.get("mailbox.jsp", "fn_type", "16", "next_form", "x#y");
        assertEquals(1L, count("SELECT count(*) FROM messages WHERE folder = 1"));
        envelope(call, 1, 1);
        call.get("mailbox.jsp", "fn_type", "4", "next_form", "x#y");
        // fn_type 4 followed by 101 leaves one deleted message, shown in numdeletedmsg.
        assertTrue(call.get("mailbox.jsp", "fn_type", "101", "next_form", "x#y").contains("application.numdeletedmsg\" expr=\"1"));
        call.get("logout.jsp");

        Call next = new Call();
        next.login("1001", "1234");
        // The deleted message survives logout and is heard in folder 5 at the next login.
        assertEquals("1", var(next.get("root.jsp"), "numdeletedmsg"));
        assertTrue(envelope(next, 5, 1).contains("deleted_message_menu.vxml#msg_option"));
        // fn_type 102 removes the message row and its stored audio, after which folder 5 is empty.
        next.get("mailbox.jsp", "fn_type", "102", "next_form", "x#y");
        assertEquals(0L, count("SELECT count(*) FROM messages"));
        assertFalse(audioExists(oid));
        assertTrue(envelope(next, 5, 1).contains("deleted_message_menu.vxml#end_of_deleted_msgs"));
    }

    @Test
    public void fullMailboxCannotSave() throws Exception {
        subscriber("alice", "1001", "1234");
        // A 10 second mailbox that already holds a 20 second message is over quota, so saving is
        // refused.
        sql("UPDATE mailboxes SET size_secs = 10");
        sql("INSERT INTO messages (mailbox_id, length_secs) VALUES ('alice', 20)");
        Call call = new Call();
        call.login("1001", "1234");
        envelope(call, 1, 1);
        assertTrue(call.get("mailbox.jsp", "fn_type", "3", "next_form", "new_message_menu.vxml#next").contains("new_message_menu.vxml#cannot_save_message"));
    }

    @Test
    public void expiredMessagesAreKeptOnlyWhenSaved() throws Exception {
        subscriber("alice", "1001", "1234");
        // A message whose expiry passed a minute ago counts as expired, and its envelope in folder
        // 3 leads to playExpiredMsgs.vxml.
        sql("INSERT INTO messages (mailbox_id, expires_at) VALUES ('alice', now() - interval '1 minute')");
        Call call = new Call();
        call.login("1001", "1234");
        assertEquals("1", var(call.get("root.jsp"), "numexpiredmsg"));
        assertTrue(envelope(call, 3, 1).contains("playExpiredMsgs.vxml"));
        // fn_type 23 keeps it as saved, which drops the expired count to 0.
        call.get("mailbox.jsp", "fn_type", "23", "next_form", "x#y");
        assertEquals("0", var(call.get("root.jsp"), "numexpiredmsg"));
        assertEquals("1", var(call.get("root.jsp"), "numsavedmsg"));
    }

    @Test
    public void receiveDateIsSpokenWithItsOwnWeekday() throws Exception {
        subscriber("alice", "1001", "1234");
        setting("msg_properties_dofw", "true");
        sql("INSERT INTO messages (mailbox_id, sent_at, deliver_at) VALUES ('alice', now() - interval '5 days', now() - interval '3 days')");
        Call call = new Call();
        call.login("1001", "1234");
        String env = envelope(call, 1, 1);
        // With msg_properties_dofw on, each UTC weekday number from 0 to 6 is offset by 50 to form
        // the prompt name; a weekday of 3 gives AvSubMsgNotificationENU053.wav. Sent and delivery
        // dates are two days apart, so two different weekday prompts are expected.
        int sent = ((Number) value("SELECT extract(dow FROM (now() - interval '5 days') AT TIME ZONE 'UTC')")).intValue() + 50;
        int received = ((Number) value("SELECT extract(dow FROM (now() - interval '3 days') AT TIME ZONE 'UTC')")).intValue() + 50;
        assertTrue(env, env.contains("AvSubMsgNotificationENU0" + sent + ".wav"));
        assertTrue(env, env.contains("AvSubMsgNotificationENU0" + received + ".wav"));
    }

    @Test
    public void liveReplyCallsTheSenderUnlessRestricted() throws Exception {
        subscriber("alice", "1001", "1234");
        // The 900 prefix restricts only the second message's number.
        sql("INSERT INTO messages (mailbox_id, calling_number) VALUES ('alice', '4085551234'), ('alice', '9005550000')");
        sql("INSERT INTO restricted_numbers VALUES ('900')");
        Call call = new Call();
        call.login("1001", "1234");
        envelope(call, 1, 1);
        String reply = call.get("LiveReply.jsp", "application.msgtype", "1");
        // The first message's calling number becomes the transfer destination.
        assertTrue(reply, reply.contains("dest=\"tel:4085551234\""));
        envelope(call, 1, 2);
        reply = call.get("LiveReply.jsp", "application.msgtype", "1");
        // The restricted number gets no transfer; a prompt plays and the caller returns to the
        // message options.
        assertFalse(reply, reply.contains("<transfer"));
        assertTrue(reply, reply.contains("221.wav") && reply.contains("new_message_menu.vxml#msg_option"));
    }
}
