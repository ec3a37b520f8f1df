/*
 * Represents a system list that still records the owner_id of its row.
 */
package com.cisco.aesop.CollectionManager;

import com.cisco.aesop.entity.AesopEntity;
import java.util.Map;

/** A list of the system (type 16). */
public class AesopPublicList extends AesopList {

    AesopPublicList(Map<String, Object> row) {
        super(row);
    }

    /**
     * A null owner_id never matches.
     */
    public boolean isOwner(AesopEntity user) {
        return user != null && user.getId().equals(ownerId);
    }
}
