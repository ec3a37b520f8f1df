/*
 * Counts a mailbox's messages per folder state with one grouped query, run once in the
 * constructor, and keeps the totals in an array indexed by state number. The getters only read
 * those stored totals, so the counts do not change after construction.
 */
package com.cisco.aesop.voicemail;

import java.util.Map;

/** The number of messages of a mailbox in each folder. */
public class MessageCounts {

    /**
     * Indexed by state number 1 to 5; slot 0 stays zero because the query skips state 0, and a
     * state with no rows also stays zero.
     */
    private final int[] counts = new int[6];
    private int newUrgent;

    MessageCounts(String mailboxId) {
        for (Map<String, Object> row : VMDatabase.rows("SELECT state, count(*) AS n, count(*) FILTER (WHERE urgent) AS urgent"
                + " FROM message_state WHERE mailbox_id = ? AND state > 0 GROUP BY state", mailboxId)) {
            int state = (Integer) row.get("state");
            counts[state] = ((Number) row.get("n")).intValue();
            // Urgent messages are counted only for state 1, the new folder.
            if (state == 1) {
                newUrgent = ((Number) row.get("urgent")).intValue();
            }
        }
    }

    public int getNew() {
        return counts[1];
    }

    public int getSaved() {
        return counts[2];
    }

    public int getNewUrgent() {
        return newUrgent;
    }

    public int getExpired(Mailbox mailbox) {
        return counts[3];
    }

    public int getBroadcast() {
        return counts[4];
    }

    public int getDeleted() {
        return counts[5];
    }
}
