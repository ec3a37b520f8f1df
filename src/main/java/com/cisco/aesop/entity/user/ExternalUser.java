package com.cisco.aesop.entity.user;

import com.cisco.aesop.entity.AesopEntity;

/** A number outside the directory, addressed by its digits (type 1024). */
public class ExternalUser extends AesopEntity {

    public ExternalUser(String extension) {
        // Id, extension and name are all the given extension.
        super(1024, extension, extension, extension);
    }
}
