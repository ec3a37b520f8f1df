/*
 * Looks up local or remote users by id or extension, turning each result row into a LocalUser or
 * RemoteUser in query order. Type 2 selects remote_users. Any other type reads users, where group
 * rows become type 64 entities.
 */
package com.cisco.aesop.entity.user;

import com.cisco.aesop.voicemail.VMDatabase;
import java.util.ArrayList;
import java.util.Map;

public class UserHelper {

    private static final String REMOTE = "SELECT id, location_id, extension, full_name, spoken_name IS NOT NULL AS spoken_name FROM remote_users ";

    /** The local users (type 1) or remote users (type 2) with this id. */
    public static ArrayList getUsers(int type, String id, int start, int mode) {
        return type == 2 ? remote(REMOTE + "WHERE id = ?", id)
                : local("SELECT * FROM users WHERE user_id = ?", id);
    }

    public static ArrayList getUsersByExtension(int type, String extension, int start, int mode) {
        return type == 2 ? remote(REMOTE + "WHERE extension = ? ORDER BY id", extension)
                : local("SELECT * FROM users WHERE extension = ? ORDER BY user_id", extension);
    }

    /** Remote users by their location id followed by their extension. */
    public static ArrayList getRemoteUsersByExtension(String locationAndExtension, int start) {
        // Matches the concatenated text, so location "12" with extension "345" is found by
        // "12345".
        return remote(REMOTE + "WHERE location_id || extension = ? ORDER BY id", locationAndExtension);
    }

    /**
     * Returns an empty list when no row matches, never null.
     */
    private static ArrayList local(String sql, Object arg) {
        ArrayList users = new ArrayList();
        for (Map<String, Object> row : VMDatabase.rows(sql, arg)) {
            users.add(new LocalUser(row));
        }
        return users;
    }

    private static ArrayList remote(String sql, Object arg) {
        ArrayList users = new ArrayList();
        for (Map<String, Object> row : VMDatabase.rows(sql, arg)) {
            users.add(new RemoteUser(row));
        }
        return users;
    }
}
