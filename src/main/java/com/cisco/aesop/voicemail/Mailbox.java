/*
 * Mailbox gives one call's view of a mailboxes row: each getter re-reads the row, the capacity
 * methods turn stored second counts into limits, the folder methods walk message ids through a
 * cursor, and the greeting methods read and write greetings rows. Sending goes through deliver,
 * which expands lists, resolves each recipient to a local mailbox or a remote location, and
 * inserts messages or remote_messages rows. The in-use lock is the mailboxes.in_use column holding
 * the session id. valueBound records the HTTP session in a static map, and valueUnbound or either
 * logout clears the lock. The cursor and position fields are per-instance state, so a getFirst
 * call restarts the walk that getNextMessage continues.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.CollectionManager.AesopList;
import com.cisco.aesop.entity.AesopBlindAddress;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;
import com.cisco.aesop.entity.user.RemoteUser;
import com.cisco.aesop.voicemail.vmconfig.CallerCallflowEffective;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * A mailbox (a mailboxes row) as one call uses it: its messages and greetings, and the in-use lock that
 * the call's session id holds. Kept in the HTTP session, it remembers which session holds it, and the lock
 * goes when the session ends.
 */
public class Mailbox implements HttpSessionBindingListener, java.io.Serializable {

    /**
     * Shared by all instances: maps a call's session id to the HTTP session that bound a mailbox
     * under it. Entries leave in valueUnbound or in the static logout.
     */
    private static final ConcurrentHashMap<Long, HttpSession> sessions = new ConcurrentHashMap<Long, HttpSession>();
    /**
     * A process-wide count that this class only ever increments.
     */
    private static final AtomicLong messagesPlayed = new AtomicLong();

    private final String mailboxId;
    /**
     * The value written to and compared with mailboxes.in_use; setSessionId can change it.
     */
    private long sessionId;
    private long taskId;
    /**
     * Message ids of the folder last opened by first. position is the index of the message last
     * returned, and -1 before the first.
     */
    private List<Integer> cursor = new ArrayList<Integer>();
    private int position;

    Mailbox(String mailboxId, long sessionId) {
        this.mailboxId = mailboxId;
        this.sessionId = sessionId;
    }

    public void valueBound(HttpSessionBindingEvent event) {
        // Keyed by sessionId, so a later binding under the same id replaces the stored session.
        sessions.put(sessionId, event.getSession());
    }

    /** A session that has ended, or goes on without this mailbox for this call, releases it as logout does. */
    public void valueUnbound(HttpSessionBindingEvent event) {
        // Unbinding also happens when the attribute is replaced; heldBy then finds an equal
        // mailbox still in the session, and the lock stays. The two-argument remove drops the
        // entry only when it still maps to this session.
        if (!heldBy(event.getSession())) {
            logout();
            sessions.remove(sessionId, event.getSession());
        }
    }

    private boolean heldBy(HttpSession session) {
        try {
            // An equal mailbox means the same mailbox id and the same session id, not necessarily
            // the same object.
            for (Enumeration<?> names = session.getAttributeNames(); names.hasMoreElements();) {
                Object o = session.getAttribute((String) names.nextElement());
                if (o instanceof Mailbox && ((Mailbox) o).mailboxId.equals(mailboxId) && ((Mailbox) o).sessionId == sessionId) {
                    return true;
                }
            }
        } catch (IllegalStateException ended) {
            // Reached when an invalidated session throws IllegalStateException; falling through to
            // false makes valueUnbound release the lock.
            Debug.log(Mailbox.class, 3, "Session ended: " + sessionId);
        }
        return false;
    }

    private Map<String, Object> row() {
        // Queries afresh on each call, so every getter below costs one query and sees current
        // values.
        return VMDatabase.row("SELECT * FROM mailboxes WHERE mailbox_id = ?", mailboxId);
    }

    private boolean flag(String column) {
        // The column is read as a Boolean and unboxed, so it must hold true or false.
        return (Boolean) row().get(column);
    }

    public String getMailboxId() {
        return mailboxId;
    }

    /** users/{owner id} */
    public String getMailboxOwner() {
        return "users/" + row().get("owner_id");
    }

    /** 0 personal, 1 general delivery. */
    public int getType() {
        return (Integer) row().get("type");
    }

    public boolean isEnabled() {
        return flag("enabled");
    }

    public boolean playTutorial() {
        return flag("tutorial");
    }

    public boolean isAnnouncementOnly() {
        return flag("announcement_only");
    }

    public boolean isPinlessLoginEnabled() {
        return flag("pinless");
    }

    public boolean isPinlessLoginFromAnyPhoneEnabled() {
        return flag("pinless_any_phone");
    }

    public boolean isOwner(VMUser user) {
        // True only when the user's id equals owner_id in the current row.
        return user.getUserId().equals(row().get("owner_id"));
    }

    public static boolean isConfigDisabled() {
        // Delegates to the system-wide setting; nothing here depends on this mailbox.
        return MailboxManager.isConfigDisabled();
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public Mailbox getCachedMbx() {
        // Returns this instance itself.
        return this;
    }

    public SubscriberCascadeConfig getSubscriberCascadeConfig() {
        // Builds a new object on each call, from the mailbox id alone.
        return new SubscriberCascadeConfig(mailboxId);
    }

    public CallerCallflowEffective getCallerCallflowEffective() {
        return new CallerCallflowEffective(mailboxId);
    }

    /** Releases the mailbox that this call holds. */
    public void logout() {
        // The in_use = ? condition leaves the row alone when another session now holds it.
        VMDatabase.update("UPDATE mailboxes SET in_use = NULL WHERE mailbox_id = ? AND in_use = ?", mailboxId, sessionId);
    }

    /** Releases the mailboxes held under the session id; the HTTP session that held them, or null. */
    public static Object logout(long sessionId) {
        // Clears every mailbox locked under this id, whichever instance locked it, then drops the
        // map entry.
        VMDatabase.update("UPDATE mailboxes SET in_use = NULL WHERE in_use = ?", sessionId);
        return sessions.remove(sessionId);
    }

    public static void incrementMessagesPlayed() {
        messagesPlayed.incrementAndGet();
    }

    // ---- capacity, in seconds of audio

    static int seconds(int bytes) {
        // Rounds up at 8000 bytes to a second: 0 gives 0, 8000 gives 1, and 8001 gives (8001 +
        // 7999) / 8000 = 2.
        return (bytes + 7999) / 8000;
    }

    public int getMailboxSize() {
        return (Integer) row().get("size_secs");
    }

    public int getFreeSpace() {
        // Mailbox size less its messages outside folder 4 (broadcasts) and less all its greetings;
        // coalesce makes an empty set count as 0. Example: size 600, messages of 200 plus a
        // 50-second broadcast, and greetings of 30 give 600 - 200 - 30 = 370. The result can go
        // below zero.
        return getMailboxSize() - ((Number) VMDatabase.value("SELECT (SELECT coalesce(sum(length_secs), 0) FROM messages"
                + " WHERE mailbox_id = ? AND folder <> 4) + (SELECT coalesce(sum(length_secs), 0) FROM greetings WHERE mailbox_id = ?)",
                mailboxId, mailboxId)).intValue();
    }

    public static int getSystemFreeSpaceSecs() {
        // System capacity less every message, broadcasts included, and every greeting in all
        // mailboxes.
        return MailboxManager.intSetting("system_capacity_secs") - ((Number) VMDatabase.value("SELECT (SELECT coalesce(sum(length_secs), 0)"
                + " FROM messages) + (SELECT coalesce(sum(length_secs), 0) FROM greetings)")).intValue();
    }

    private int room(int limit) {
        // Clamps to the smallest of the limit, the mailbox free space and the system free space,
        // but never below zero. Example: limit 120, mailbox free 90 and system free 1000 give 90;
        // a mailbox free space of -10 gives 0.
        return Math.max(0, Math.min(limit, Math.min(getFreeSpace(), getSystemFreeSpaceSecs())));
    }

    public int getMaxMessageSize() {
        // Uses the mailbox's own max_message_secs column, whereas the caller and greeting limits
        // come from system settings.
        return room((Integer) row().get("max_message_secs"));
    }

    public int getMaxCallerMessageSize() {
        return room(MailboxManager.intSetting("max_caller_message_secs"));
    }

    public int getMaxSystemRecordingSeconds() {
        // Only system space bounds this; the mailbox's free space is not consulted.
        return Math.max(0, getSystemFreeSpaceSecs());
    }

    public int getMaxGreetingLength(int type) {
        // The same system limit applies to every greeting type.
        return room(MailboxManager.intSetting("max_greeting_secs"));
    }

    // ---- messages

    public MessageCounts getMessageCounts() {
        // MessageCounts builds the counts from the mailbox id on each call.
        return new MessageCounts(mailboxId);
    }

    private Message first(int state) {
        // Replaces the cursor, so any earlier walk is lost.
        cursor = new ArrayList<Integer>();
        // Filters message_state by state, which the methods below set as 1 new, 2 saved, 3
        // expired, 4 broadcast and 5 deleted. Urgent messages come first, then the earliest
        // delivery, then the lowest id.
        for (Map<String, Object> r : VMDatabase.rows("SELECT id FROM message_state WHERE mailbox_id = ? AND state = ?"
                + " ORDER BY urgent DESC, deliver_at, id", mailboxId, state)) {
            cursor.add((Integer) r.get("id"));
        }
        // Set to -1 so that the pre-increment in getNextMessage lands on index 0.
        position = -1;
        return getNextMessage();
    }

    public Message getFirstNewMessage() {
        return first(1);
    }

    public Message getFirstSavedMessage() {
        return first(2);
    }

    public Message getFirstExpiredMessage() {
        return first(3);
    }

    public Message getFirstBroadcastMessage() {
        return first(4);
    }

    public Message getFirstDeletedMessage() {
        return first(5);
    }

    /** The next message of the folder last opened, or null at its end. */
    public Message getNextMessage() {
        while (++position < cursor.size()) {
            // A message removed since the cursor was built loads as null and is skipped, and the
            // walk goes on to the next id.
            Message m = Message.load(cursor.get(position));
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    private void move(Message message, int folder, boolean newExpiry) {
        // Scoped by mailbox_id, so a message of another mailbox is not moved. With newExpiry, the
        // expiry is recomputed from the current setting.
        VMDatabase.update("UPDATE messages SET folder = ?" + (newExpiry ? ", expires_at = " + EXPIRY : "")
                + " WHERE id = ? AND mailbox_id = ?", folder, message.getId(), mailboxId);
    }

    /**
     * Yields now plus the configured days when message_expiry_days is positive. Otherwise the CASE
     * matches nothing and yields NULL, meaning no expiry, and so does a missing setting row.
     */
    private static final String EXPIRY = "(SELECT CASE WHEN value::int > 0 THEN now() + value::int * interval '1 day' END"
            + " FROM system_settings WHERE name = 'message_expiry_days')";

    public void saveMessage(Message message) {
        // Refused when the mailbox has no free space, checked before the move.
        if (getFreeSpace() <= 0) {
            throw new VMException("No space to save message");
        }
        // A broadcast saved into folder 2 gets a fresh expiry as it leaves the broadcast folder;
        // other saves keep their expiry.
        move(message, 2, message.isBroadcastMsg());
    }

    public void saveMessage(MsgInfo info) {
        // Updates answered by message id alone, not scoped to this mailbox.
        VMDatabase.update("UPDATE messages SET answered = ? WHERE id = ?", info.answered, info.msgUID);
    }

    public void saveMessageAsNew(Message message) {
        // Moves the message back to folder 1 with its expiry unchanged.
        move(message, 1, false);
    }

    public void saveExpiredMessage(Message message) {
        // Saving an expired message restarts its expiry, unlike saving a message that is not a
        // broadcast.
        move(message, 2, true);
    }

    /** A broadcast or a deleted message is gone; any other goes to the deleted folder. */
    public void deleteMessage(Message message) {
        // Folder 5 is the deleted folder, so deleting a message a second time erases its row.
        if (message.isBroadcastMsg() || (Integer) message.get("folder") == 5) {
            erase("id = ?", message.getId());
        } else {
            move(message, 5, false);
        }
    }

    public void eraseDeletedMessages() {
        // Empties folder 5 of this mailbox only.
        erase("folder = 5 AND mailbox_id = ?", mailboxId);
    }

    private static void erase(String where, Object arg) {
        // DELETE ... RETURNING yields the audio oid of each removed row, and each large object is
        // unlinked after its row is gone.
        for (Map<String, Object> r : VMDatabase.rows("DELETE FROM messages WHERE " + where + " RETURNING audio_oid", arg)) {
            VMDatabase.unlinkLargeObject(((Number) r.get("audio_oid")).longValue());
        }
    }

    // ---- greetings

    void createGreeting(int type) {
        // With no row, getGreeting supplies the defaults (recording type 2, standard greeting on,
        // others off), and those values are inserted.
        Greeting g = getGreeting(type);
        // ON CONFLICT DO NOTHING keeps an existing row, so this can run before any UPDATE to make
        // sure the row exists.
        VMDatabase.update("INSERT INTO greetings (mailbox_id, type, recording_type, enabled_till) VALUES (?, ?, ?, ?) ON CONFLICT DO NOTHING",
                mailboxId, type, g.getRecordingType(), g.getEnabledTillTime());
    }

    public Greeting getGreeting(int type) {
        return new Greeting(type, VMDatabase.row("SELECT * FROM greetings WHERE mailbox_id = ? AND type = ?", mailboxId, type));
    }

    /** Indexed by type minus 10. */
    public Greeting[] getAllGreetings() {
        // 13 slots cover types 10 to 22; slots 5 to 9 stay null.
        Greeting[] all = new Greeting[13];
        for (int type : new int[] {10, 11, 12, 13, 14, 20, 21, 22}) {
            all[type - 10] = getGreeting(type);
        }
        return all;
    }

    /** The first greeting that is on of extended absence, vacation, meeting and alternate; else the standard one. */
    public Greeting getCurrentGreeting() {
        // Checked from extended absence down to alternate, so when several are on, the first one
        // found on wins.
        for (int type : new int[] {14, 13, 12, 11}) {
            Greeting g = getGreeting(type);
            if (g.isOn()) {
                return g;
            }
        }
        return getGreeting(10);
    }

    /** For a caller: under the standard greeting, the busy greeting when the call was forwarded busy, the internal one for a local caller. */
    public Greeting getCurrentGreeting(String callingNumber, String redirectReason) {
        Greeting current = getCurrentGreeting();
        // The busy and internal greetings replace only the standard greeting, never an alternate
        // greeting that is on.
        if (current.getType() == 10) {
            Greeting busy = getGreeting(20);
            Greeting internal = getGreeting(22);
            // Busy is tried before internal, so a busy-forwarded call from a local extension gets
            // the busy greeting.
            if ("busy".equalsIgnoreCase(redirectReason) && busy.isOn()) {
                return busy;
            }
            // A local caller is one whose number matches some users.extension.
            if (internal.isOn() && callingNumber != null
                    && VMDatabase.value("SELECT 1 FROM users WHERE extension = ?", callingNumber) != null) {
                return internal;
            }
        }
        return current;
    }

    /** Makes the recording the greeting's; the recording type stays. */
    public void saveRecording(int oid, int type, int size) {
        // Refused on a full mailbox; the new recording's own length is not counted in this check.
        if (getFreeSpace() <= 0) {
            throw new VMException("Mailbox full");
        }
        // Read before the update, which overwrites the oid that must be unlinked afterwards. It is
        // "0" when the greeting had no row.
        String old = getGreeting(type).getAudioOid();
        // Makes sure the row exists so that the UPDATE takes effect.
        createGreeting(type);
        VMDatabase.update("UPDATE greetings SET audio_oid = ?, length_secs = ? WHERE mailbox_id = ? AND type = ?",
                (long) oid, seconds(size), mailboxId, type);
        VMDatabase.unlinkLargeObject(Long.parseLong(old));
    }

    public void deleteRecording(int type) {
        String old = getGreeting(type).getAudioOid();
        // A zero oid and length mark the greeting as having no recording; only these two columns
        // change.
        VMDatabase.update("UPDATE greetings SET audio_oid = 0, length_secs = 0 WHERE mailbox_id = ? AND type = ?", mailboxId, type);
        VMDatabase.unlinkLargeObject(Long.parseLong(old));
    }

    // ---- sending

    /** A new message from this mailbox's owner. */
    public VMNotification sendMessage(int oid, int length, Object[] recipients, boolean urgent, boolean priv, long deliverAt) {
        // The sender is the mailbox owner. A deliverAt of 0 or less means now, as deliver decides.
        return deliver(recipients, 0, oid, seconds(length), urgent, priv, owner(), null, null, deliverAt, null);
    }

    /** Forwards a message with an introduction (oid -1 for none). */
    public VMNotification sendMessage(int oid, int length, Message forwarded, Object[] recipients, boolean urgent, boolean priv, long deliverAt) {
        // A detached copy of the forwarded message, with a null mailbox and folder 0, so it
        // appears in no folder.
        Object original = copy(forwarded.getId(), null);
        // The introduction row is also detached; it carries the new recording and attaches the
        // copy. The delivered row carries the owner's spoken name and attaches this introduction,
        // so Message.getValidAudioOids yields the spoken name, the introduction, then the
        // original's chain.
        Object content = VMDatabase.value("INSERT INTO messages (mailbox_id, folder, kind, audio_oid, length_secs, attachment_id)"
                + " VALUES (NULL, 0, ?, ?, ?, ?) RETURNING id", forwarded.getType(), (long) oid, seconds(length), original);
        VMUser owner = new VMUser(VMDatabase.row("SELECT * FROM users WHERE user_id = ?", owner()));
        // Length 0 is passed already in seconds, not through seconds().
        return deliver(recipients, 5, (int) owner.spokenNameOid(), 0, urgent, priv, owner(), null, null, deliverAt, content);
    }

    /** Sends a message again, as it is, from its sender. */
    public VMNotification sendMessage(Message message, Object[] recipients) {
        // Keeps the original audio oid and attachment, so the recipients share them; a deliverAt
        // of 0 delivers now.
        return deliver(recipients, message.getType(), ((Number) message.get("audio_oid")).intValue(), message.getLength(),
                message.isUrgent(), message.isPrivate(), message.getSenderId(), (String) message.get("calling_number"),
                (String) message.get("caller_name"), 0, message.get("attachment_id"));
    }

    public VMNotification sendMessage(Message message, VMAddress[] recipients) {
        // The cast picks the Object[] overload instead of calling this method again.
        return sendMessage(message, (Object[]) recipients);
    }

    /** A message from an outside caller (type 1) or a live record (9). */
    public VMNotification sendMessage(int oid, int size, int msgType, boolean urgent, boolean priv, String callingNumber,
            String callerName, VMAddress[] recipients) {
        // No sender id is given; the caller's number and name identify the sender.
        return deliver(recipients, msgType, oid, seconds(size), urgent, priv, null, callingNumber, callerName, 0, null);
    }

    /** Throws when the message is not delivered, and removes the recording made for it. */
    public VMNotification sendMessage(int oid, int length, AesopEntity recipient, boolean urgent, boolean priv) {
        // A non-null result from deliver is treated as a failure.
        VMNotification failed = sendMessage(oid, length, new Object[] {recipient}, urgent, priv, 0);
        if (failed != null) {
            // The recording is unlinked before the throw, so the caller must not reuse oid.
            VMDatabase.unlinkLargeObject(oid);
            throw new VMException("Message not delivered: " + failed);
        }
        return null;
    }

    private String owner() {
        return (String) row().get("owner_id");
    }

    private static Object copy(Object id, String mailboxId) {
        // Copies the sender and caller fields, the times and the attachment into a new row with
        // folder 0 and the given mailbox, and returns the new id.
        return VMDatabase.value("INSERT INTO messages (mailbox_id, folder, kind, audio_oid, length_secs, urgent, private, fax, sender_id,"
                + " sender_location, calling_number, caller_name, sent_at, deliver_at, ndr_reason, attachment_id)"
                + " SELECT ?, 0, kind, audio_oid, length_secs, urgent, private, fax, sender_id, sender_location, calling_number,"
                + " caller_name, sent_at, deliver_at, ndr_reason, attachment_id FROM messages WHERE id = ? RETURNING id", mailboxId, id);
    }

    private VMNotification deliver(Object[] recipients, int kind, int oid, int seconds, boolean urgent, boolean priv, String sender,
            String callingNumber, String callerName, long deliverAt, Object attachment) {
        VMNotification notification = new VMNotification();
        // A deliverAt of 0 or less means now.
        Timestamp at = new Timestamp(deliverAt > 0 ? deliverAt : System.currentTimeMillis());
        // Mailbox ids already served, so a user reached twice, directly and through a list, gets
        // one copy.
        Set<String> mailboxes = new HashSet<String>();
        // A work queue: lists append their members, so nested lists are expanded too. seen stops
        // an equal recipient from being processed twice, which also ends cycles among lists.
        List<Object> todo = new ArrayList<Object>(java.util.Arrays.asList(recipients));
        Set<Object> seen = new HashSet<Object>();
        while (!todo.isEmpty()) {
            Object r = todo.remove(0);
            if (!seen.add(r)) {
                continue;
            }
            String mailboxId = null;
            String location = null;
            String extension = null;
            // The branches are tried in this order, so addresses, lists, remote users and blind
            // addresses are handled before the general AesopEntity case.
            if (r instanceof VMAddress) {
                VMAddress a = (VMAddress) r;
                // A VMAddress with a user goes to that user's personal mailbox; without one, its
                // location and extension make a remote delivery.
                mailboxId = a.getUser() == null ? null : a.getUser().getPersonalMailboxId();
                location = a.getLocation();
                extension = a.getExtn();
            } else if (r instanceof AesopList) {
                for (Map<String, Object> m : ((AesopList) r).getMembers()) {
                    todo.add(memberEntity((Integer) m.get("member_type"), (String) m.get("member_id")));
                }
                continue;
            } else if (r instanceof RemoteUser) {
                location = ((RemoteUser) r).getLocationId();
                extension = ((RemoteUser) r).getPrimaryExtension();
            } else if (r instanceof AesopBlindAddress) {
                AesopBlindAddress b = (AesopBlindAddress) r;
                // With no location, a non-zero default route gateway sends the message to location
                // "umg"; otherwise it fails below.
                location = b.getLocationId() != null ? b.getLocationId() : VMGatewayDirLookup.getDefaultRouteGateway() != 0 ? "umg" : null;
                extension = b.getPrimaryExtension();
            } else if (r instanceof AesopEntity) {
                AesopEntity e = (AesopEntity) r;
                // Entity type 1 or 64 matches by user id, and type 1024 matches by extension or
                // e164. ORDER BY m.type takes the personal mailbox (type 0) before general
                // delivery, and LIMIT 1 keeps one.
                mailboxId = (String) VMDatabase.value("SELECT m.mailbox_id FROM users u JOIN mailboxes m ON m.owner_id = u.user_id"
                        + " WHERE (u.user_id = ? AND ? IN (1, 64)) OR (? = 1024 AND (u.extension = ? OR u.e164 = ?))"
                        + " ORDER BY m.type, m.mailbox_id LIMIT 1", e.getId(), e.getType(), e.getType(), e.getId(), e.getId());
            }
            // Failures are named by the entity id, or else by the extension.
            String name = r instanceof AesopEntity ? ((AesopEntity) r).getId() : String.valueOf(extension);
            if (mailboxId != null) {
                if (!mailboxes.add(mailboxId)) {
                    continue;
                }
                // A temporary instance with session 0, used only to read that mailbox's free
                // space.
                if (new Mailbox(mailboxId, 0).getFreeSpace() <= 0) {
                    notification.addFailure(name, "mailbox full");
                    continue;
                }
                // Inserted as new (folder 1), with the expiry computed from the current setting.
                VMDatabase.update("INSERT INTO messages (mailbox_id, folder, kind, audio_oid, length_secs, urgent, private, sender_id,"
                        + " calling_number, caller_name, deliver_at, expires_at, attachment_id) VALUES (?, 1, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                        + EXPIRY + ", ?)", mailboxId, kind, (long) oid, seconds, urgent, priv, sender, callingNumber, callerName, at, attachment);
            } else if (location != null) {
                // Remote rows are stored for a location and extension without any free-space
                // check.
                VMDatabase.update("INSERT INTO remote_messages (location_id, extension, audio_oid, length, sender, deliver_at)"
                        + " VALUES (?, ?, ?, ?, ?, ?)", location, extension, (long) oid, seconds, sender, at);
            } else {
                // Reached by anything that resolved neither a mailbox nor a location, such as a
                // bare id string from memberEntity.
                notification.addFailure(name, "no such mailbox");
            }
        }
        return notification.orNull();
    }

    private static Object memberEntity(int type, String id) {
        // Type 2 and the default case both call UserHelper.getUsers, with 2 and 1 as the first
        // argument. Each returns the first match or, when there is none, the bare id.
        if (type == 2) {
            ArrayList users = com.cisco.aesop.entity.user.UserHelper.getUsers(2, id, 0, 4);
            return users.isEmpty() ? id : users.get(0);
        }
        // Types 16 and 32 are looked up by id among all collections of that type. A lookup error
        // is logged, and the bare id is returned.
        if (type == 16 || type == 32) {
            try {
                ArrayList lists = com.cisco.aesop.CollectionManager.AesopCollectionHelper.getCollectionByType(type, null);
                for (Object l : lists) {
                    if (((AesopEntity) l).getId().equals(id)) {
                        return l;
                    }
                }
            } catch (Exception e) {
                Debug.log(Mailbox.class, 1, e.getMessage());
            }
            return id;
        }
        ArrayList users = com.cisco.aesop.entity.user.UserHelper.getUsers(1, id, 0, 4);
        return users.isEmpty() ? id : users.get(0);
    }

    // ---- broadcasts

    /** Every local mailbox holds the broadcast between start and end (0: now, and no end). */
    public static VMNotification sendLocalBroadcastMessage(int oid, int length, long start, long end, String senderDn) {
        // Inserts one broadcast row per mailboxes row, with folder 4 and kind 0. A start of 0
        // means now, and an end of 0 stores NULL, meaning no expiry.
        VMDatabase.update("INSERT INTO messages (mailbox_id, folder, kind, audio_oid, length_secs, sender_id, deliver_at, expires_at)"
                + " SELECT mailbox_id, 4, 0, ?, ?, ?, ?, ? FROM mailboxes", (long) oid, seconds(length), senderId(senderDn),
                new Timestamp(start > 0 ? start : System.currentTimeMillis()), end > 0 ? new Timestamp(end) : null);
        // Always null, because the local insert reports no failures.
        return null;
    }

    /** This system, and every location that takes broadcasts. */
    public static VMNotification sendGlobalBroadcastMessage(int oid, int length, long start, long end, String senderDn) {
        return sendBroadcastMessage(oid, length, start, end, senderDn, new String[] {"global"});
    }

    /**
     * Keeps the broadcast for each location that takes broadcasts, "local" for this system and "global" for
     * this system and every location that takes broadcasts; the others are in the notification.
     */
    public static VMNotification sendBroadcastMessage(int oid, int length, long start, long end, String senderDn, String[] locationIds) {
        VMNotification notification = new VMNotification();
        // Keeps insertion order and drops duplicates, so ["global", "local"] sends locally once.
        Set<String> ids = new LinkedHashSet<String>();
        for (String id : locationIds) {
            if (id.equals("global")) {
                ids.add("local");
                // Uses the same test as below: enabled locations with a non-empty broadcast id.
                for (Map<String, Object> r : VMDatabase.rows("SELECT id FROM locations WHERE enabled AND vpim_broadcast_id <> '' ORDER BY id")) {
                    ids.add((String) r.get("id"));
                }
            } else {
                ids.add(id);
            }
        }
        for (String id : ids) {
            if (id.equals("local")) {
                sendLocalBroadcastMessage(oid, length, start, end, senderDn);
                continue;
            }
            AesopRemoteLocation l = null;
            try {
                // A lookup exception is logged and leaves l null, so that location counts as a
                // failure.
                l = AesopLocationHelper.getLocationById(id);
            } catch (Exception e) {
                Debug.log(Mailbox.class, 1, e.getMessage());
            }
            // Explicitly named locations are checked too, so an id that is disabled or lacks a
            // broadcast id fails.
            if (l == null || !l.isEnabled() || l.getVpimBroadcastId().isEmpty()) {
                notification.addFailure(id, "location takes no broadcasts");
                continue;
            }
            VMDatabase.update("INSERT INTO remote_messages (location_id, broadcast, audio_oid, length, sender, deliver_at, expires_at)"
                    + " VALUES (?, true, ?, ?, ?, ?, ?)", id, (long) oid, seconds(length), senderId(senderDn),
                    new Timestamp(start > 0 ? start : System.currentTimeMillis()), end > 0 ? new Timestamp(end) : null);
        }
        return notification.orNull();
    }

    /** The user id of a directory name cn={id},... */
    private static String senderId(String dn) {
        // Takes the text between the first '=' and the first ','; "cn=u7,o=x" gives "u7". A dn
        // without a comma makes substring throw.
        return dn == null ? null : dn.substring(dn.indexOf('=') + 1, dn.indexOf(','));
    }
}
