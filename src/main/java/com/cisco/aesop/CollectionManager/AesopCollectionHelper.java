package com.cisco.aesop.CollectionManager;

import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityComparator;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.voicemail.VMDatabase;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes lists rows. Every list comes back built by AesopList.of, so the everyone flag
 * and type pick the subclass.
 */
public class AesopCollectionHelper {

    static final int MAX_LISTS = 100;
    /**
     * Ends with a space so a WHERE clause can be appended. spoken_name is read only as a flag,
     * never the audio.
     */
    static final String LIST = "SELECT id, type, number, owner_id, everyone, spoken_name IS NOT NULL AS spoken_name FROM lists ";

    /**
     * sql is appended to LIST, and args bind its placeholders in order. With a null comparator the
     * database order is kept.
     */
    static ArrayList<AesopList> lists(AesopEntityComparator comparator, String sql, Object... args) {
        ArrayList<AesopList> result = new ArrayList<AesopList>();
        for (Map<String, Object> row : VMDatabase.rows(LIST + sql, args)) {
            result.add(AesopList.of(row));
        }
        if (comparator != null) {
            result.sort(comparator);
        }
        return result;
    }

    /** The lists of this type (32) that the user owns. */
    public static ArrayList getCollectionByOwner(String userId, int type, AesopEntityComparator comparator) throws AesopCollectionException {
        return lists(comparator, "WHERE type = ? AND owner_id = ?", type, userId);
    }

    public static ArrayList getCollectionByType(int type, AesopEntityComparator comparator) throws AesopCollectionException {
        return lists(comparator, "WHERE type = ?", type);
    }

    /** The list with this number: a private list of the user, or a public list. */
    public static ArrayList getCollectionByNumber(String number, int type, String userId, AesopEntityComparator comparator, int mode) throws AesopCollectionException {
        // A private list number is unique only per owner, so type 32 also filters on userId. Other
        // types ignore userId. No match gives an empty list.
        return type == 32 ? lists(comparator, "WHERE type = 32 AND number = ? AND owner_id = ?", number, userId)
                : lists(comparator, "WHERE type = ? AND number = ?", type, number);
    }

    /** Creates a list with the attribute primaryExtension; a private list belongs to the first owner, who may hold MAX_LISTS of them. */
    public static AesopEntity create(String id, int type, HashMap<String, Object> attributes, ArrayList members, ArrayList owners) throws AesopCollectionException {
        // With no owners the owner is null. Then owner_id = ? never matches, so a type-32 count is
        // 0 and the list is stored without an owner.
        String owner = owners == null || owners.isEmpty() ? null : ((AesopEntity) owners.get(0)).getId();
        // Private lists count per owner; other types count across the system. With 99 counted the
        // create goes through, and at 100 it throws 19.
        if (((Number) VMDatabase.value("SELECT count(*) FROM lists WHERE type = ? AND (type <> 32 OR owner_id = ?)", type, owner)).intValue() >= MAX_LISTS) {
            throw new AesopCollectionException(19, "Maximum number of lists reached");
        }
        // attributes must not be null. A missing primaryExtension stores a null number.
        Object listId = VMDatabase.value("INSERT INTO lists (type, number, owner_id) VALUES (?, ?, ?) RETURNING id",
                type, attributes.get("primaryExtension"), owner);
        // Re-reads the row so the returned object is the same subclass lists() builds.
        return lists(null, "WHERE id = ?", listId).get(0);
    }

    /** Deletes a public list, or a private list of the user. */
    public static boolean delete(String listId, int type, String userId) throws AesopEntityException {
        // The everyone list is never deleted, and a private list only by its owner. Either
        // mismatch reads as not existing. A non-numeric listId throws NumberFormatException.
        if (VMDatabase.update("DELETE FROM lists WHERE id = ? AND type = ? AND NOT everyone AND (type = 16 OR owner_id = ?)",
                Integer.parseInt(listId), type, userId) == 0) {
            throw new AesopEntityException(24, "List " + listId + " does not exist");
        }
        return true;
    }

    /** The bytes of a recording the voice browser stored as a large object. */
    public static byte[] getAudioStream(int oid) {
        return VMDatabase.readLargeObject(oid);
    }
}
