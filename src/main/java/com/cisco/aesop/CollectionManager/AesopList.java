/*
 * Maps a lists row to a list entity and keeps its membership in list_members, keyed by the numeric
 * list id. The static of method picks the subclass for each row. Member changes and spoken names
 * go straight to the database; only the spoken-name flag is cached in the object.
 */
package com.cisco.aesop.CollectionManager;

import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.voicemail.VMDatabase;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A distribution list, as a lists row: its id, its number (primary extension) and its members. */
public abstract class AesopList extends AesopEntity {

    static final int MAX_MEMBERS = 100;

    protected final String ownerId;
    private boolean spokenName;

    protected AesopList(Map<String, Object> row) {
        // The number serves as both primary extension and common name; the id is kept as text and
        // parsed back with Integer.parseInt for every query.
        super((Integer) row.get("type"), String.valueOf(row.get("id")), (String) row.get("number"), (String) row.get("number"));
        ownerId = (String) row.get("owner_id");
        spokenName = Boolean.TRUE.equals(row.get("spoken_name"));
    }

    static AesopList of(Map<String, Object> row) {
        // The everyone flag is tested before the type, so an everyone row becomes an
        // AesopEveryoneList whatever its type.
        if (Boolean.TRUE.equals(row.get("everyone"))) {
            return new AesopEveryoneList(row);
        }
        return (Integer) row.get("type") == 32 ? new AesopPrivateList(row) : new AesopPublicList(row);
    }

    public int getMemberCount() {
        return ((Number) VMDatabase.value("SELECT count(*) FROM list_members WHERE list_id = ?", Integer.parseInt(id))).intValue();
    }

    /** The member rows: member_type and member_id. */
    public List<Map<String, Object>> getMembers() {
        return VMDatabase.rows("SELECT member_type, member_id FROM list_members WHERE list_id = ? ORDER BY member_type, member_id", Integer.parseInt(id));
    }

    public void addMembers(ArrayList members) throws AesopCollectionException {
        for (Object o : members) {
            AesopEntity e = (AesopEntity) o;
            if (e.getType() != 1 && e.getType() != 2 && e.getType() != 16 && e.getType() != 32 && e.getType() != 64) {
                throw new AesopCollectionException(158, "Restricted member " + e.getId());
            }
            // Capacity is checked before each insert, so earlier members stay added: with 99
            // members, adding two inserts the first and then throws 19.
            if (getMemberCount() >= MAX_MEMBERS) {
                throw new AesopCollectionException(19, "List at capacity");
            }
            // A duplicate member is skipped silently by ON CONFLICT, unless the list is already
            // full, in which case the capacity check throws first.
            VMDatabase.update("INSERT INTO list_members (list_id, member_type, member_id) VALUES (?, ?, ?) ON CONFLICT DO NOTHING",
                    Integer.parseInt(id), e.getType(), e.getId());
        }
    }

    public void removeMembers(ArrayList members) throws AesopCollectionException {
        for (Object o : members) {
            AesopEntity e = (AesopEntity) o;
            // Stops at the first entity that matched no row; entities handled before it remain
            // removed.
            if (VMDatabase.update("DELETE FROM list_members WHERE list_id = ? AND member_type = ? AND member_id = ?",
                    Integer.parseInt(id), e.getType(), e.getId()) == 0) {
                throw new AesopCollectionException(2, e.getId() + " is not a member");
            }
        }
    }

    public boolean hasSpokenName() {
        return spokenName;
    }

    public void setSpokenName(byte[] audio) {
        VMDatabase.update("UPDATE lists SET spoken_name = ? WHERE id = ?", audio, Integer.parseInt(id));
        spokenName = true;
    }
}
