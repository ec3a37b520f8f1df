/*
 * Exercises group mailbox access over the JSP call flow. A subscriber who belongs to group
 * mailboxes hears a summary, picks a group from a menu, logs into it, and later returns to the
 * personal mailbox. Each test seeds rows with sql and the subscriber and group helpers, drives a
 * Call through pages in order, then checks page output and the mailboxes, audit and messages
 * tables. A mailbox's in_use column marks it as held by a session, so other callers see it as busy
 * until logout or call expiry clears it.
 */
package vxmlscripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GroupMailboxTest extends WebTest {

    /**
     * Creates a group user whose full name equals its id, plus a type 1 mailbox owned by it, and
     * adds alice as a member; every caller first creates alice with subscriber.
     */
    private void group(String id, String extension) throws Exception {
        sql("INSERT INTO users (user_id, extension, full_name, is_group) VALUES (?, ?, ?, true)", id, extension, id);
        sql("INSERT INTO mailboxes (mailbox_id, owner_id, type) VALUES (?, ?, 1)", id, id);
        sql("INSERT INTO gdm_members VALUES (?, 'alice')", id);
    }

    @Test
    public void summaryLoginCountsAndLogoutToThePersonalMailbox() throws Exception {
        subscriber("alice", "1001", "1234");
        group("sales", "2001");
        group("support", "2002");
        // Only support gets messages, so the summary is expected to name extension 2002 and leave
        // out 2001.
        sql("INSERT INTO messages (mailbox_id, urgent) VALUES ('support', true), ('support', false), ('alice', false)");
        Call call = new Call();
        call.login("1001", "1234");
        String summary = call.get("playGDMSummary.jsp");
        assertTrue(summary, summary.contains("AvAesopCustomENU179.wav") && summary.contains("'2002'") && !summary.contains("'2001'"));

        String menu = call.get("gdmSelection.jsp");
        // Alice belongs to exactly two groups, so the menu stops at option 2.
        assertTrue(menu, menu.contains("<option dtmf=\"2\"") && !menu.contains("<option dtmf=\"3\""));
        // Option 2 selects support here, as the audit row containing 1=support confirms, and the
        // new-message count switches to support's two messages.
        assertTrue(call.get("gdmLogin.jsp", "gdm_option", "2", "gdm_menu", "0").contains("main.vxml"));
        assertEquals(1L, count("SELECT count(*) FROM audit WHERE event = 4 AND info LIKE '%1=support%'"));
        assertEquals("2", var(call.get("root.jsp"), "numnewmsg"));

        Call other = new Call();
        subscriber("bob", "1002", "1234");
        // Bob joins support while alice holds it, so his login to his only group (option 1) is
        // sent toward gdmLogout.jsp.
        sql("INSERT INTO gdm_members VALUES ('support', 'bob')");
        other.login("1002", "1234");
        assertTrue(other.get("gdmLogin.jsp", "gdm_option", "1", "gdm_menu", "0").contains("gdmLogout.jsp"));

        // Leaving the group mailbox returns alice to the selection page, writes one event 5 audit
        // row and restores her personal count of one message.
        assertTrue(call.get("gdmLogout.jsp").contains("gdmSelection.jsp"));
        assertEquals(1L, count("SELECT count(*) FROM audit WHERE event = 5"));
        assertEquals("1", var(call.get("root.jsp"), "numnewmsg"));
        // Once bob's refused session has logged out and alice has released support, bob's retry
        // reaches main.vxml.
        other.get("gdmLogout.jsp");
        assertTrue(other.get("gdmLogin.jsp", "gdm_option", "1", "gdm_menu", "0").contains("<goto next=\"main.vxml\""));
    }

    /**
     * Logs alice into sales; two held mailboxes, her own and the group's, show that a group login
     * keeps the personal mailbox held as well.
     */
    private Call inGroupMailbox() throws Exception {
        subscriber("alice", "1001", "1234");
        group("sales", "2001");
        Call call = new Call();
        call.login("1001", "1234");
        call.get("gdmLogin.jsp", "gdm_option", "1", "gdm_menu", "0");
        assertEquals(2L, count("SELECT count(*) FROM mailboxes WHERE in_use IS NOT NULL"));
        return call;
    }

    /**
     * Starts a fresh call for alice's extension and returns the mbox_in_use flag from password
     * validation, which shows whether her personal mailbox is still held.
     */
    private String nextLoginFindsInUse() throws Exception {
        Call call = new Call();
        call.get("extValidation.jsp", "ext_num", "1001");
        return var(call.get("validate_password.jsp", "ext_num", "1001", "passwd", "1234", "calling_num", "1", "called_num", "2"), "mbox_in_use");
    }

    @Test
    public void aCallThatEndsWithoutLogoutFreesItsMailboxes() throws Exception {
        // Expiring the call without any logout page must release both held mailboxes.
        expire(inGroupMailbox());
        assertEquals(0L, count("SELECT count(*) FROM mailboxes WHERE in_use IS NOT NULL"));
        assertEquals("false", nextLoginFindsInUse());
    }

    @Test
    public void mbxLogoutEndsTheCallAfterAGroupMailboxRoundTrip() throws Exception {
        Call call = inGroupMailbox();
        call.get("gdmLogout.jsp");
        // The session id is read from alice's in_use column and posted from a separate call, so
        // the session is ended by its id; the original call then gets error.vxml from root.jsp.
        new Call().get("mbxLogout.jsp", "sessionid", String.valueOf(value("SELECT in_use FROM mailboxes WHERE mailbox_id = 'alice'")));
        assertTrue(call.get("root.jsp").contains("error.vxml"));
        assertEquals("false", nextLoginFindsInUse());
    }

    @Test
    public void aDisabledGroupMailboxIsRefused() throws Exception {
        subscriber("alice", "1001", "1234");
        group("sales", "2001");
        sql("UPDATE mailboxes SET enabled = false WHERE mailbox_id = 'sales'");
        Call call = new Call();
        call.login("1001", "1234");
        String refused = call.get("gdmLogin.jsp", "gdm_option", "1", "gdm_menu", "0");
        // With the sales mailbox disabled, the login goes toward gdmLogout.jsp with a refusal
        // prompt and leaves one event 6 audit row.
        assertTrue(refused, refused.contains("gdmLogout.jsp") && refused.contains("AvAesopCustomENU020.wav"));
        assertEquals(1L, count("SELECT count(*) FROM audit WHERE event = 6"));
    }
}
