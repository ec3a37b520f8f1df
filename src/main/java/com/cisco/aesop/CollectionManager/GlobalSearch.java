/*
 * Collects directory entities of every type selected in the query's mask, scanning one table per
 * type family and filtering rows in Java with AesopQuery.matches. Results are appended in this
 * order: local users and groups, remote users, lists, then locations. When a comparator is given,
 * it reorders the combined list.
 */
package com.cisco.aesop.CollectionManager;

import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityComparator;
import com.cisco.aesop.entity.AesopQuery;
import com.cisco.aesop.entity.location.AesopRemoteLocation;
import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.entity.user.RemoteUser;
import com.cisco.aesop.voicemail.VMDatabase;
import java.util.ArrayList;
import java.util.Map;

/** Searches users (1), remote users (2), public (16) and private (32) lists, groups (64) and locations (8192). */
public class GlobalSearch {

    public static ArrayList<AesopEntity> getMatchingEntities(AesopQuery q, AesopEntityComparator comparator) {
        ArrayList<AesopEntity> result = new ArrayList<AesopEntity>();
        // 65 covers users (1) and groups (64), which share the users table; each row's own type is
        // tested again, so a mask of 1 skips groups.
        if ((q.typeMask & 65) != 0) {
            for (Map<String, Object> row : VMDatabase.rows("SELECT * FROM users ORDER BY user_id")) {
                LocalUser u = new LocalUser(row);
                if ((q.typeMask & u.getType()) != 0 && q.matches(u.getId(), u.getPrimaryExtension(), u.getCommonName())) {
                    result.add(u);
                }
            }
        }
        if ((q.typeMask & 2) != 0) {
            for (Map<String, Object> row : VMDatabase.rows("SELECT id, location_id, extension, full_name,"
                    + " spoken_name IS NOT NULL AS spoken_name FROM remote_users ORDER BY id")) {
                RemoteUser u = new RemoteUser(row);
                if (q.matches(u.getId(), u.getPrimaryExtension(), u.getCommonName())) {
                    result.add(u);
                }
            }
        }
        // 48 covers public (16) and private (32) lists; the SQL applies the mask to each type and
        // limits private lists to q.owner.
        if ((q.typeMask & 48) != 0) {
            for (AesopList l : AesopCollectionHelper.lists(null, "WHERE (type = 16 AND ? & 16 <> 0) OR (type = 32 AND ? & 32 <> 0 AND owner_id = ?) ORDER BY id",
                    q.typeMask, q.typeMask, q.owner)) {
                // Lists pass no name, so a keypadMapping search never matches a list.
                if (q.matches(l.getId(), l.getPrimaryExtension(), null)) {
                    result.add(l);
                }
            }
        }
        if ((q.typeMask & 8192) != 0) {
            for (Map<String, Object> row : VMDatabase.rows("SELECT id, abbreviation, enabled, vpim_broadcast_id, phone_prefix, domain,"
                    + " spoken_name IS NOT NULL AS spoken_name FROM locations ORDER BY id")) {
                AesopRemoteLocation l = new AesopRemoteLocation(row);
                // The location id is passed as both id and extension, and the abbreviation as the
                // name for keypad searches.
                if (q.matches(l.getId(), l.getId(), l.getAbbreviation())) {
                    result.add(l);
                }
            }
        }
        if (comparator != null) {
            result.sort(comparator);
        }
        return result;
    }
}
