/*
 * Holds only a mailbox id and reads that mailbox's cascade rules from the database on every call
 * to getCascadeRules, so each call sees the current rows, ordered by their position column.
 */
package com.cisco.aesop.voicemail;

import java.util.ArrayList;
import java.util.Map;

/** The cascade rules of a mailbox, in order. */
public class SubscriberCascadeConfig implements java.io.Serializable {

    private final String mailboxId;

    SubscriberCascadeConfig(String mailboxId) {
        this.mailboxId = mailboxId;
    }

    public ArrayList getCascadeRules() {
        ArrayList rules = new ArrayList();
        for (Map<String, Object> r : VMDatabase.rows("SELECT cascade_time, target_id FROM cascade_rules WHERE mailbox_id = ? ORDER BY position", mailboxId)) {
            rules.add(new CascadeRule((Integer) r.get("cascade_time"), (String) r.get("target_id")));
        }
        return rules;
    }
}
