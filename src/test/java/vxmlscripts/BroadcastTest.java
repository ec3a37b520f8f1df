/*
 * Exercises the broadcast-message pages through a logged-in Call session: recording, choosing
 * start and end dates through dateTime.jsp, choosing recipient locations through
 * bctRecipients.jsp, and sending. Each test then checks the messages, remote_messages and audit
 * rows. Page state carries from one request to the next in the same Call, so the steps in each
 * test must run in the order written. A last test builds small WAV files and checks that the
 * backup status page joins prompts into one stored message.
 */
package vxmlscripts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.aesop.voicemail.MailboxManager;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import org.junit.Test;

public class BroadcastTest extends WebTest {

    /**
     * Sends func_type=fn followed by the extra name and value pairs, and returns the page's result
     * variable. For example, recipients(call, "add", "location", "2000") sends func_type, add,
     * location, 2000.
     */
    private String recipients(Call call, String fn, String... more) throws Exception {
        String[] params = new String[2 + more.length];
        params[0] = "func_type";
        params[1] = fn;
        System.arraycopy(more, 0, params, 2, more.length);
        return var(call.get("bctRecipients.jsp", params), "result");
    }

    /**
     * Two subscribers are needed: 1000 sends the broadcast, and 1002 is the other mailbox that a
     * local broadcast must reach.
     */
    private Call broadcaster() throws Exception {
        subscriber("admin", "1000", "1234");
        subscriber("bob", "1002", "1234");
        Call call = new Call();
        call.login("1000", "1234");
        return call;
    }

    @Test
    public void recordsSetsDatesAndSendsALocalBroadcast() throws Exception {
        Call call = broadcaster();
        assertTrue(call.get("bctMsgRecord.jsp").contains("maxtime=\"300s\""));
        int first = audio("first take");
        int oid = audio("broadcast");
        // Saving a second take replaces the first. The asserts that follow check that the first
        // recording's audio is gone and that play returns the second.
        call.get("bctMsgTemp.jsp", "func_type", "save", "next_form", "x", "bctmsg", String.valueOf(first), "bctmsg$.size", "8000");
        call.get("bctMsgTemp.jsp", "func_type", "save", "next_form", "x", "bctmsg", String.valueOf(oid), "bctmsg$.size", "8000");
        assertFalse(audioExists(first));
        assertTrue(call.get("bctMsgTemp.jsp", "func_type", "play", "next_form", "x").contains("Message=" + oid));

        // The start date is saved at the current chosen time. The chosen time then moves one day
        // ahead and is saved as the end date; a result of 0 means each save was accepted.
        assertEquals("0", var(call.get("bctSetDates.jsp", "time_type", "bctstarttime", "func_type", "save"), "result"));
        call.get("dateTime.jsp", "fn_type", "adddate", "field_value", "1");
        assertEquals("0", var(call.get("bctSetDates.jsp", "time_type", "bctendtime", "func_type", "save"), "result"));
        String review = call.get("bctReviewDates.jsp");
        assertTrue(review, review.contains("BMAdminENU012") && review.contains("BMAdminENU015") && review.contains("AvCommonENU003.wav"));

        assertEquals("0", recipients(call, "add", "location", "local"));
        assertTrue(call.get("bctMsgSend.jsp").contains("broadcast_msg_send.vxml#message_sent"));
        // A local broadcast lands once in each of the two mailboxes, hence 2. With the end about
        // one day out, the expiry must lie more than 20 hours ahead.
        assertEquals(2L, count("SELECT count(*) FROM messages WHERE folder = 4 AND audio_oid = ? AND expires_at > now() + interval '20 hours'", (long) oid));
        assertEquals(1L, count("SELECT count(*) FROM audit WHERE status = 'success' AND info = 'send local broadcast message'"));

        Call bob = new Call();
        bob.login("1002", "1234");
        // Bob's own session counts the broadcast and reads it through the envelope and mailbox
        // pages with message type 4, matching folder 4 in the table.
        assertEquals("1", var(bob.get("root.jsp"), "numbroadcastmsg"));
        assertTrue(bob.get("playMsgEnvelope.jsp", "application.msgtype", "4", "curmsg", "1", "repeat_envelope", "false", "play_properties", "false")
                .contains("application.msg_broadcast\" expr=\"'true'"));
        assertTrue(bob.get("mailbox.jsp", "fn_type", "31", "next_form", "playBroadcastMsgs.vxml#msg_option").contains("Message=" + oid));
    }

    @Test
    public void endBeforeStartIsRefusedAndNoEndTakesTheDefaultLifetime() throws Exception {
        Call call = broadcaster();
        // The start is set three days ahead and the end one day ahead, so the end lies before the
        // start. That save returns 1 with the refusal prompt, and after the end is deleted the
        // review page is expected to carry BMAdminENU015.
        call.get("dateTime.jsp", "fn_type", "adddate", "field_value", "3");
        call.get("bctSetDates.jsp", "time_type", "bctstarttime", "func_type", "save");
        call.get("dateTime.jsp", "fn_type", "adddate", "field_value", "1");
        String refused = call.get("bctSetDates.jsp", "time_type", "bctendtime", "func_type", "save");
        assertEquals("1", var(refused, "result"));
        assertTrue(refused.contains("BMAdminENU011"));
        call.get("bctSetDates.jsp", "time_type", "bctendtime", "func_type", "delete");
        assertTrue(call.get("bctReviewDates.jsp").contains("BMAdminENU015"));
    }

    @Test
    public void aChosenMonthKeepsItsDaysAndItsYear() throws Exception {
        Call call = broadcaster();
        // December 31 in UTC is stored as both the original and the current chosen time. Each is
        // its own copy, so the page's changes cannot reach now, which the asserts below read.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        now.set(now.get(Calendar.YEAR), Calendar.DECEMBER, 31);
        store(call, "current_set_time_orig", now.clone());
        store(call, "current_set_time", now.clone());
        // Month 2 chosen from December lies in the next year, so the expected day count is
        // February's in year plus one: 28, or 29 when that year is a leap year.
        call.get("dateTime.jsp", "fn_type", "setmonth", "field_value", "2");
        int days = new GregorianCalendar(now.get(Calendar.YEAR) + 1, Calendar.FEBRUARY, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        assertEquals(String.valueOf(days), var(call.get("dateTime.jsp", "fn_type", "getdaysinmon"), "result"));
        // A second day-count request must not move the chosen date; the stored calendar is read
        // afterwards and must still be February of the next year.
        call.get("dateTime.jsp", "fn_type", "getdaysinmon");
        Calendar chosen = (Calendar) stored(call, "current_set_time");
        assertEquals(now.get(Calendar.YEAR) + 1, chosen.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, chosen.get(Calendar.MONTH));
    }

    @Test
    public void chosenLocationsKeepTheBroadcast() throws Exception {
        Call call = broadcaster();
        // Location 2000 has an abbreviation and a broadcast id, while 3000 has both empty. The
        // test expects 3000 to fail both validation and adding, and 2000 to pass.
        sql("INSERT INTO locations (id, abbreviation, vpim_broadcast_id) VALUES ('2000', 'SJ', 'bcast-sj'), ('3000', '', '')");
        assertEquals("0", recipients(call, "validate", "location", "2000"));
        assertEquals("1", recipients(call, "validate", "location", "3000"));
        assertEquals("1", recipients(call, "add", "location", "3000"));
        assertEquals("0", recipients(call, "add", "location", "2000"));
        // The count of 1 shows that the refused add left no entry; getrecipient counts from 1.
        assertEquals("1", recipients(call, "getcount"));
        assertEquals("2000", recipients(call, "getrecipient", "recipient_num", "1"));
        assertEquals("0", recipients(call, "rcptexists", "location", "2000"));
        call.get("bctMsgTemp.jsp", "func_type", "save", "next_form", "x", "bctmsg", String.valueOf(audio("remote")), "bctmsg$.size", "8000");
        call.get("bctMsgSend.jsp");
        // With only a remote location chosen, sending writes one remote_messages row flagged
        // broadcast and no local message.
        assertEquals(1L, count("SELECT count(*) FROM remote_messages WHERE location_id = '2000' AND broadcast"));
        assertEquals(0L, count("SELECT count(*) FROM messages"));
        assertEquals("0", recipients(call, "remove", "location", "2000"));
        assertEquals("0", recipients(call, "isempty"));

        // Addressing 3000 blindly through the lookup page puts in the location that was refused
        // above. Sending then plays the failure item, yet the subdialog that follows must still
        // lead on to message_sent.
        call.get("umgLookup.jsp", "dialled_number", "3000", "isLocationLookup", "true", "blindlyAddress", "true");
        call.get("bctMsgTemp.jsp", "func_type", "save", "next_form", "x", "bctmsg", String.valueOf(audio("refused")), "bctmsg$.size", "8000");
        String failed = call.get("bctMsgSend.jsp");
        assertTrue(failed.contains("nextitem=\"playfailure\""));
        assertTrue(failed, failed.substring(failed.indexOf("<subdialog")).contains("broadcast_msg_send.vxml#message_sent"));
    }

    @Test
    public void theLocalSystemAndALocationTogetherBothKeepTheBroadcast() throws Exception {
        Call call = broadcaster();
        sql("INSERT INTO locations (id, abbreviation, vpim_broadcast_id) VALUES ('2000', 'SJ', 'bcast-sj')");
        // Local plus 2000 gives two local copies, one per mailbox, and one remote row.
        assertEquals("0", recipients(call, "add", "location", "local"));
        assertEquals("0", recipients(call, "add", "location", "2000"));
        call.get("bctMsgTemp.jsp", "func_type", "save", "next_form", "x", "bctmsg", String.valueOf(audio("both")), "bctmsg$.size", "8000");
        assertFalse(call.get("bctMsgSend.jsp").contains("nextitem=\"playfailure\""));
        assertEquals(2L, count("SELECT count(*) FROM messages WHERE folder = 4"));
        assertEquals(1L, count("SELECT count(*) FROM remote_messages WHERE location_id = '2000' AND broadcast"));

        // Counts are cumulative. Replacing local with global adds another two local copies and
        // another remote row, giving 4 and 2, so global reaches both local mailboxes and location
        // 2000.
        assertEquals("0", recipients(call, "remove", "location", "local"));
        assertEquals("0", recipients(call, "add", "location", "global"));
        call.get("bctMsgTemp.jsp", "func_type", "save", "next_form", "x", "bctmsg", String.valueOf(audio("all")), "bctmsg$.size", "8000");
        assertFalse(call.get("bctMsgSend.jsp").contains("nextitem=\"playfailure\""));
        assertEquals(4L, count("SELECT count(*) FROM messages WHERE folder = 4"));
        assertEquals(2L, count("SELECT count(*) FROM remote_messages WHERE location_id = '2000' AND broadcast"));
    }

    /**
     * Builds a 44-byte little-endian RIFF/WAVE header followed by the data bytes. The RIFF size is
     * 36 plus the data length, and a 16-byte fmt chunk gives format code 7, one channel, 8000
     * samples a second, 8000 bytes a second, block align 1 and 8 bits; the data chunk follows. For
     * example, wav(1, 2) is 46 bytes with RIFF size 38 and data size 2.
     */
    private static byte[] wav(byte... data) {
        ByteBuffer b = ByteBuffer.allocate(44 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 7).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(data.length).put(data);
        return b.array();
    }

    @Test
    public void backupStatusLeavesTheOwnerTheJoinedPrompts() throws Exception {
        subscriber("admin", "1000", "1234");
        File base = new File("target/voicemail");
        // The static base directory is set here and never reset, so it stays changed after this
        // test.
        MailboxManager.baseDirectory = base.getAbsolutePath();
        File status = new File(base, "prompts/ENU/AvAesopCustom/AvAesopCustomENU277.wav");
        status.getParentFile().mkdirs();
        Files.write(status.toPath(), wav((byte) 1, (byte) 2));
        // The letter and number prompts are written under an absolute system path, so the test
        // needs write access there.
        File gen = new File("/usr/wfavvid/Prompts/system/en_US/gen");
        new File(gen, "char").mkdirs();
        new File(gen, "number").mkdirs();
        Files.write(new File(gen, "char/a.wav").toPath(), wav((byte) 3));
        Files.write(new File(gen, "number/7.wav").toPath(), wav((byte) 4));

        // For hostname A7 the expected audio is one header over the data 1, 2, 3, 4: the status
        // prompt, then the letter prompt a.wav, then the number prompt 7.wav. These are joined
        // under a single header whose sizes cover all four bytes, and lo_get reads the large
        // object behind the new message's audio_oid.
        assertTrue(new Call().get("sendBackupStatusMessage.jsp", "owner", "admin", "status", "success", "hostname", "A7")
                .contains("Voice Message Successfully processed"));
        Object oid = value("SELECT audio_oid FROM messages WHERE mailbox_id = 'admin' AND folder = 1");
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(wav((byte) 1, (byte) 2, (byte) 3, (byte) 4));
        assertArrayEquals(expected.toByteArray(), (byte[]) value("SELECT lo_get(?::oid)", oid));

        // An unknown owner gets no voice-message reply at all.
        assertFalse(new Call().get("sendBackupStatusMessage.jsp", "owner", "nobody", "status", "success", "hostname", "a").contains("Voice Message"));
        // With every mailbox's size_secs at 0 the message is refused. The large-object count taken
        // before and after shows that no audio object is left behind.
        sql("UPDATE mailboxes SET size_secs = 0");
        long objects = count("SELECT count(*) FROM pg_largeobject_metadata");
        assertTrue(new Call().get("sendBackupStatusMessage.jsp", "owner", "admin", "status", "success", "hostname", "a")
                .contains("Error during Voice Message processing"));
        assertEquals(objects, count("SELECT count(*) FROM pg_largeobject_metadata"));
        // A failed status also yields the error text.
        assertTrue(new Call().get("sendBackupStatusMessage.jsp", "owner", "admin", "status", "failed", "hostname", "a")
                .contains("Error during Voice Message processing"));
    }
}
