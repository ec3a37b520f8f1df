package com.cisco.aesop.voicemail;

import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.user.LocalUser;
import java.util.List;
import java.util.Map;

/** A subscriber or a group of this system, as a users row, for one call (its session id). */
public class VMUser implements java.io.Serializable {

    private final Map<String, Object> row;
    private final LocalUser entity;
    /**
     * Each new VMUser draws a new session id from the sequence session_ids, one query per object.
     */
    private long sessionId = ((Number) VMDatabase.value("SELECT nextval('session_ids')")).longValue();
    private long taskId;
    private LocalUser authenticatedUser;

    VMUser(Map<String, Object> row) {
        this.row = row;
        entity = new LocalUser(row);
    }

    public VMUser(AesopEntity entity) {
        this(VMDatabase.row("SELECT * FROM users WHERE user_id = ?", entity.getId()));
    }

    public String getUserId() {
        return (String) row.get("user_id");
    }

    public String getUserPhoneNo() {
        return (String) row.get("extension");
    }

    public String getUserE164No() {
        return (String) row.get("e164");
    }

    public boolean isGroup() {
        return entity.getType() == 64;
    }

    public AesopEntity getEntity() {
        return entity;
    }

    /** The directory name of the user. */
    public String getUserDN() {
        // User "u1" gives "cn=u1,ou=users,o=voicemail".
        return "cn=" + getUserId() + ",ou=users,o=voicemail";
    }

    /** The directory name that plays the spoken name, or null when there is none. */
    public String getSpokenNameDN() {
        return spokenNameOid() > 0 ? getUserDN() : null;
    }

    long spokenNameOid() {
        // Read from the database on each call, not from the row given at construction.
        return ((Number) VMDatabase.value("SELECT spoken_name_oid FROM users WHERE user_id = ?", getUserId())).longValue();
    }

    public void setSpokenName(int oid, String codec) {
        long old = spokenNameOid();
        // The new oid is stored first, so the old object is no longer named by this user when
        // unlinkLargeObject checks references. The same oid is never unlinked.
        VMDatabase.update("UPDATE users SET spoken_name_oid = ? WHERE user_id = ?", (long) oid, getUserId());
        if (old != oid) {
            VMDatabase.unlinkLargeObject(old);
        }
    }

    /** The user's language, else the system's for the triggering language. */
    public String getLanguageId(String triggerLang) {
        String language = (String) row.get("language");
        return language != null ? language : MailboxManager.getDefaultLanguageId(triggerLang);
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public void authenticatedLocalUser(LocalUser user) {
        authenticatedUser = user;
    }

    public String getPersonalMailboxId() {
        // Ordering by type, then id, makes the choice fixed when the user owns several mailboxes.
        return (String) VMDatabase.value("SELECT mailbox_id FROM mailboxes WHERE owner_id = ? ORDER BY type, mailbox_id LIMIT 1", getUserId());
    }

    /** The user's own mailbox, without taking it; null when there is none. */
    public Mailbox getPersonalMailbox() {
        String id = getPersonalMailboxId();
        // Does not set in_use, so another call may still take this mailbox.
        return id == null ? null : new Mailbox(id, sessionId);
    }

    /** The user's own mailbox, taken for this call. */
    public Mailbox getPersonalMailbox(int newEntry) {
        return getMailbox(getPersonalMailboxId());
    }

    /** Takes the mailbox for this call; another call holding it gives "Mailbox already in use.". */
    public Mailbox getMailbox(String mailboxId) {
        // Succeeds when the mailbox is free or already held by this session, so taking it twice in
        // one call works. Zero rows also results when no mailbox has this id.
        if (VMDatabase.update("UPDATE mailboxes SET in_use = ? WHERE mailbox_id = ? AND (in_use IS NULL OR in_use = ?)",
                sessionId, mailboxId, sessionId) == 0) {
            throw new VMException("Mailbox already in use.");
        }
        return new Mailbox(mailboxId, sessionId);
    }

    /** The groups whose mailboxes the user belongs to, by mailbox id; null when none. */
    public VMUser[] getGDMInfo() {
        List<Map<String, Object>> rows = VMDatabase.rows("SELECT u.* FROM gdm_members g JOIN mailboxes m USING (mailbox_id)"
                + " JOIN users u ON u.user_id = m.owner_id WHERE g.user_id = ? ORDER BY m.mailbox_id", getUserId());
        if (rows.isEmpty()) {
            return null;
        }
        VMUser[] groups = new VMUser[rows.size()];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = new VMUser(rows.get(i));
            // Groups share this call's session id, so their getMailbox counts as this call and
            // release() frees their mailboxes too.
            groups[i].sessionId = sessionId;
        }
        return groups;
    }

    public boolean hasGDMs() {
        return getGDMInfo() != null;
    }

    /** Frees every mailbox this call holds. */
    public void release() {
        // Frees everything held under the session id, including mailboxes taken through group
        // users from getGDMInfo.
        VMDatabase.update("UPDATE mailboxes SET in_use = NULL WHERE in_use = ?", sessionId);
    }
}
