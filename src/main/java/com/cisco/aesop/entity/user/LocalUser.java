package com.cisco.aesop.entity.user;

import java.util.Map;

/** A user of this system (type 1), or a group (type 64), as a users row. */
public class LocalUser extends UserImpl {

    public LocalUser(Map<String, Object> row) {
        // is_group true makes a group (64). False or null makes a user (1).
        super(Boolean.TRUE.equals(row.get("is_group")) ? 64 : 1, (String) row.get("user_id"),
                (String) row.get("extension"), (String) row.get("full_name"));
    }
}
