/*
 * Represents the list flagged everyone, whose membership is computed from the users table rather
 * than stored in list_members.
 */
package com.cisco.aesop.CollectionManager;

import com.cisco.aesop.voicemail.VMDatabase;
import java.util.List;
import java.util.Map;

/** The public list that holds every local user. */
public class AesopEveryoneList extends AesopPublicList {

    AesopEveryoneList(Map<String, Object> row) {
        super(row);
    }

    /**
     * Groups come back as member_type 64 and users as 1, matching the columns that list_members
     * rows carry.
     */
    public List<Map<String, Object>> getMembers() {
        return VMDatabase.rows("SELECT CASE WHEN is_group THEN 64 ELSE 1 END AS member_type, user_id AS member_id FROM users ORDER BY user_id");
    }

    public int getMemberCount() {
        return getMembers().size();
    }
}
