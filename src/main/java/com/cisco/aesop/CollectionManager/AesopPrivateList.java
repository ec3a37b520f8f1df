package com.cisco.aesop.CollectionManager;

import java.util.Map;

/** A subscriber's own list (type 32). */
public class AesopPrivateList extends AesopList {

    /**
     * Adds nothing. AesopList.of picks it for type-32 rows not flagged everyone.
     */
    AesopPrivateList(Map<String, Object> row) {
        super(row);
    }
}
