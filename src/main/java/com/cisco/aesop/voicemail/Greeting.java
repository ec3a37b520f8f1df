package com.cisco.aesop.voicemail;

import java.util.Map;

/**
 * A greeting of a mailbox. Types: 10 standard, 11 alternate, 12 meeting, 13 vacation, 14 extended absence,
 * 20 busy, 21 closed, 22 internal. Recording type: 0 none, 1 recording, 2 system. Enabled till: -1 off,
 * 0 on, else on until that time (epoch ms).
 */
public class Greeting implements java.io.Serializable {

    private final int type;
    private int recordingType;
    private final String audioOid;
    private final int length;
    private long enabledTill;

    Greeting(int type, Map<String, Object> row) {
        this.type = type;
        // With no stored row the greeting has system recording type, audio "0" and length 0. Only
        // the standard greeting (10) starts on.
        recordingType = row == null ? 2 : (Integer) row.get("recording_type");
        audioOid = row == null ? "0" : String.valueOf(row.get("audio_oid"));
        length = row == null ? 0 : (Integer) row.get("length_secs");
        enabledTill = row == null ? (type == 10 ? 0 : -1) : (Long) row.get("enabled_till");
    }

    /** Is the greeting on now? */
    boolean isOn() {
        // 0 means on with no end. -1, or a time already past, means off.
        return enabledTill == 0 || enabledTill > System.currentTimeMillis();
    }

    public int getType() {
        return type;
    }

    public int getRecordingType() {
        return recordingType;
    }

    public String getAudioOid() {
        return audioOid;
    }

    public int getLength() {
        return length;
    }

    public long getEnabledTillTime() {
        return enabledTill;
    }

    /**
     * Types 11 to 14: alternate, meeting, vacation and extended absence.
     */
    public boolean isMultipleAlternateGreeting() {
        return type >= 11 && type <= 14;
    }

    public void updateRecordingType(Mailbox mailbox, int recordingType) {
        store(mailbox, "recording_type", recordingType);
        this.recordingType = recordingType;
    }

    /** The standard greeting stays on. */
    public void updateEnabledTillTime(Mailbox mailbox, long enabledTill) {
        // Type 10 is forced to 0 (on, no end), whatever time is passed.
        if (type == 10) {
            enabledTill = 0;
        }
        store(mailbox, "enabled_till", enabledTill);
        this.enabledTill = enabledTill;
    }

    private void store(Mailbox mailbox, String column, Object value) {
        // The row may not exist yet, so it is inserted first to give the UPDATE a row to change.
        mailbox.createGreeting(type);
        VMDatabase.update("UPDATE greetings SET " + column + " = ? WHERE mailbox_id = ? AND type = ?", value, mailbox.getMailboxId(), type);
    }
}
