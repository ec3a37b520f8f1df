package com.cisco.aesop.voicemail;

import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.RestrictionTable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A voice message, as a messages row. Kinds (getType): 0 from a subscriber, 1 from an outside caller,
 * 5 forward (own audio: the sender's spoken name; the content is in the attachment), 9 live record,
 * 3, 8, 10 non-delivery notices and 4, 6 delayed-delivery notices (the original is in the attachment).
 */
public class Message implements java.io.Serializable {

    /**
     * A snapshot of the row as loaded. Later changes to it are not seen.
     */
    private final Map<String, Object> row;
    private String senderId;

    Message(Map<String, Object> row) {
        this.row = row;
        // Held apart from the row so forceSender can replace it.
        senderId = (String) row.get("sender_id");
    }

    static Message load(Object id) {
        Map<String, Object> row = VMDatabase.row("SELECT * FROM messages WHERE id = ?", id);
        return row == null ? null : new Message(row);
    }

    /** The message with this id, or null. */
    public static Message getMessage(String id) {
        // A non-numeric id throws NumberFormatException.
        return load(Integer.parseInt(id));
    }

    /** Removes a recording's large object. */
    public static void deleteMsgOid(int oid) {
        VMDatabase.unlinkLargeObject(oid);
    }

    int getId() {
        return (Integer) row.get("id");
    }

    Object get(String column) {
        return row.get(column);
    }

    public int getMsgUID() {
        return getId();
    }

    public int getType() {
        return (Integer) row.get("kind");
    }

    public int getLength() {
        return (Integer) row.get("length_secs");
    }

    public String getAudioOid() {
        return String.valueOf(row.get("audio_oid"));
    }

    public Message getAttachment() {
        // Loaded fresh each call. Null when there is no attachment or its row has gone.
        return row.get("attachment_id") == null ? null : load(row.get("attachment_id"));
    }

    /** The audio parts: this message's own, then its attachment's. "0" a missing part, "-1" none. */
    public String[] getValidAudioOids() {
        List<String> oids = new ArrayList<String>();
        // Follows the attachment chain. For a forward this gives spoken name, introduction, then
        // original.
        for (Message m = this; m != null; m = m.getAttachment()) {
            oids.add(m.getAudioOid());
        }
        return oids.toArray(new String[0]);
    }

    public boolean isBroadcastMsg() {
        return (Integer) row.get("folder") == 4;
    }

    public boolean isNetworkBctMsg() {
        // A broadcast from another location carries a sender_location.
        return isBroadcastMsg() && row.get("sender_location") != null;
    }

    public boolean isPrivate() {
        return (Boolean) row.get("private");
    }

    public boolean isUrgent() {
        return (Boolean) row.get("urgent");
    }

    public boolean hasFaxAttachment() {
        return (Boolean) row.get("fax");
    }

    public boolean hasAudioAttachment() {
        // An oid of 0 or less means no audio.
        return ((Number) row.get("audio_oid")).longValue() > 0;
    }

    public int getNdrReason() {
        return (Integer) row.get("ndr_reason");
    }

    public String getSender() {
        return senderId != null ? senderId : (String) row.get("calling_number");
    }

    public VMAddress getSenderAddress() {
        return new VMAddress(senderId, (String) row.get("sender_location"), (String) row.get("calling_number"));
    }

    /** The sender is the owner of the mailbox given (its path ends in the user id). */
    public void forceSender(String owner) {
        // Keeps what follows the last '/': "users/u42" gives "u42". A string with no '/' is kept
        // whole.
        senderId = owner.substring(owner.lastIndexOf('/') + 1);
    }

    String getSenderId() {
        return senderId;
    }

    public MessageTime getMessageTime() {
        return new MessageTime((Timestamp) row.get("sent_at"));
    }

    public MessageTime getReceiveTime() {
        return new MessageTime((Timestamp) row.get("deliver_at"));
    }

    public boolean isTimeDiff(int minutes) {
        // Multiplying by 60000L keeps the product in long. For 5 minutes, a gap of 300000 ms or
        // more gives true.
        return Math.abs(((Timestamp) row.get("deliver_at")).getTime() - ((Timestamp) row.get("sent_at")).getTime()) >= minutes * 60000L;
    }

    /** The number to call the sender back: code 1 when there is none, 4 when the restriction table blocks it. */
    public String getCallingNumber() throws VMOutcallException {
        VMAddress sender = getSenderAddress();
        // A known user is called back on their phone number. Otherwise the recorded calling number
        // is used.
        String number = sender.getUser() != null ? sender.getPhoneno() : (String) row.get("calling_number");
        if (number == null || number.isEmpty()) {
            throw new VMOutcallException(1, "The sender has no number");
        }
        try {
            if (RestrictionTable.isRestricted(MailboxManager.getMsgNotifRestrictionTable(), number)) {
                throw new VMOutcallException(4, "Restricted number " + number);
            }
        } catch (ConfigManagerException e) {
            throw new VMOutcallException(1, e.getMessage());
        }
        return number;
    }
}
