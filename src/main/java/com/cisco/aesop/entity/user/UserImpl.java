/*
 * Abstract base for directory users that passes identity to AesopEntity and adds a last-access
 * time, stamped in epoch milliseconds by setLastAccessedTime.
 */
package com.cisco.aesop.entity.user;

import com.cisco.aesop.entity.AesopEntity;

/** A user of the directory, local or remote. */
public abstract class UserImpl extends AesopEntity {

    private long lastAccessedTime;

    protected UserImpl(int type, String id, String primaryExtension, String commonName) {
        super(type, id, primaryExtension, commonName);
    }

    public void setLastAccessedTime() {
        lastAccessedTime = System.currentTimeMillis();
    }
}
