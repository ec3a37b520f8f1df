/*
 * Checks subscriber login and the pages around it: extension and PIN validation, mailbox counts on
 * the root page, lockout after failed PINs, expired and empty PINs, PIN-less access from the
 * subscriber's own phone, and freeing the mailbox at logout. Tests compare the return code of
 * login on a Call, or read variables from the validate and root pages. A logged-in session holds
 * its mailbox through the in_use column, which a second call sees as mbox_in_use.
 */
package vxmlscripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginTest extends WebTest {

    @Test
    public void subscriberLogsInHearsCountsAndLogsOut() throws Exception {
        subscriber("alice", "1001", "1234");
        // Folders 1 (one of them urgent), 2, 5 and 4 give 2 new messages with 1 urgent, and one
        // each of saved, deleted and broadcast below.
        sql("INSERT INTO messages (mailbox_id, folder, urgent) VALUES ('alice', 1, true), ('alice', 1, false), ('alice', 2, false),"
                + " ('alice', 5, false), ('alice', 4, false)");
        Call call = new Call();
        assertEquals("0", var(call.get("systemLangID.jsp"), "offline"));
        assertEquals("1", call.login("1001", "1234"));
        assertEquals("1", var(call.get("validate_owner.jsp"), "isowner"));
        String root = call.get("root.jsp");
        assertEquals("0", var(root, "error"));
        assertEquals("2", var(root, "numnewmsg"));
        assertEquals("1", var(root, "numnewurgentmsg"));
        assertEquals("1", var(root, "numsavedmsg"));
        assertEquals("1", var(root, "numdeletedmsg"));
        assertEquals("1", var(root, "numbroadcastmsg"));
        assertEquals("ENU", var(root, "promptlang"));

        
        Call second = new Call();
        second.get("extValidation.jsp", "ext_num", "1001");
        // While the first call is still logged in, a second caller who validates the same PIN is
        // told the mailbox is in use.
        String busy = second.get("validate_password.jsp", "ext_num", "1001", "passwd", "1234", "calling_num", "1", "called_num", "2");
        assertEquals("true", var(busy, "mbox_in_use"));

        // Logout returns from the subdialog; after it the old session's root page is an error, and
        // a new login succeeds again.
        assertTrue(call.get("logout.jsp").contains("<return/>"));
        assertTrue(call.get("root.jsp").contains("error.vxml"));
        assertEquals("1", new Call().login("1001", "1234"));
    }

    @Test
    public void aNameWithAnApostropheStaysOneScriptString() throws Exception {
        subscriber("o'brien", "1009", "1234");
        sql("UPDATE users SET spoken_name_oid = ?", audio("o'brien"));
        Call call = new Call();
        call.login("1009", "1234");
        // The apostrophe in the user id is backslash-escaped inside the single-quoted expr, so the
        // spoken name URL stays one script string.
        assertTrue(call.get("root.jsp").contains("expr=\"'SpokenName=cn=o\\'brien,ou=users,o=voicemail'\""));
    }

    @Test
    public void pinRulesAndLockout() throws Exception {
        subscriber("bob", "1002", "4321");
        setting("max_login_failures", "3");
        // With three allowed failures, the first two wrong PINs return 0 and the third locks the
        // mailbox with 3; the correct PIN is then still refused with 3.
        assertEquals("0", new Call().login("1002", "9999"));
        assertEquals("0", new Call().login("1002", "9999"));
        assertEquals("3", new Call().login("1002", "9999"));
        assertEquals("3", new Call().login("1002", "4321"));
        // Four failed attempts are audited, including the refused correct PIN, each carrying the
        // call's numbers.
        assertEquals(4L, count("SELECT count(*) FROM audit WHERE user_id = 'bob' AND status = 'failure' AND info LIKE '%30=5550000 31=5559999%'"));

        // Clearing the failures and moving pin_expires one day back makes the correct PIN return
        // 2; an empty stored PIN then accepts any input with 4.
        sql("UPDATE users SET failed_logins = 0, pin_expires = now() - interval '1 day' WHERE user_id = 'bob'");
        assertEquals("2", new Call().login("1002", "4321"));
        sql("UPDATE users SET pin = '' WHERE user_id = 'bob'");
        assertEquals("4", new Call().login("1002", "anything"));
    }

    @Test
    public void pinlessLoginFromOwnPhone() throws Exception {
        subscriber("carol", "1003", "1111");
        sql("UPDATE mailboxes SET pinless = true WHERE mailbox_id = 'carol'");
        Call call = new Call();
        call.get("extValidation.jsp", "ext_num", "1003");
        // An empty PIN is accepted (flag 1) because the calling number equals the mailbox's own
        // extension; an ordinary login with a wrong PIN still returns 0.
        assertEquals("1", var(call.get("validate_password.jsp", "ext_num", "1003", "passwd", "", "calling_num", "1003", "called_num", "1"), "flag"));
        assertEquals("0", new Call().login("1003", "0000"));
    }

    @Test
    public void unknownExtensionAndPinLength() throws Exception {
        subscriber("dave", "1004", "1234");
        assertEquals("false", var(new Call().get("extValidation.jsp", "ext_num", "7777"), "isvalid"));
        Call call = new Call();
        call.login("1004", "1234");
        // Two digits give flag 1, six give 0 and seventeen give 2, marking too short, accepted and
        // too long.
        assertEquals("1", var(call.get("validate_password_len.jsp", "password1", "12"), "flag"));
        assertEquals("0", var(call.get("validate_password_len.jsp", "password1", "123456"), "flag"));
        assertEquals("2", var(call.get("validate_password_len.jsp", "password1", "12345678901234567"), "flag"));
    }

    @Test
    public void mbxLogoutFreesTheMailboxOfThatSession() throws Exception {
        subscriber("erin", "1005", "1234");
        Call call = new Call();
        call.login("1005", "1234");
        Object sessionId = value("SELECT in_use FROM mailboxes WHERE mailbox_id = 'erin'");
        // The in_use value is the session id; mbxLogout with it sets the column to null and ends
        // that session.
        call.get("mbxLogout.jsp", "sessionid", String.valueOf(sessionId));
        assertEquals(null, value("SELECT in_use FROM mailboxes WHERE mailbox_id = 'erin'"));
        assertTrue(call.get("root.jsp").contains("error.vxml"));
        assertEquals("false", var(login(), "mbox_in_use"));
    }

    /**
     * Runs extension and PIN validation for erin on a fresh call and returns the page, whose
     * mbox_in_use shows whether the mailbox is still held.
     */
    private String login() throws Exception {
        Call call = new Call();
        call.get("extValidation.jsp", "ext_num", "1005");
        return call.get("validate_password.jsp", "ext_num", "1005", "passwd", "1234", "calling_num", "1", "called_num", "2");
    }
}
