package com.cisco.aesop.entity;

import java.io.Serializable;

/**
 * An addressable thing of the directory. Types: 1 user, 2 remote user, 16 public list, 32 private list,
 * 64 group, 512 blind address, 1024 external user, 8192 location. Two entities are equal when their type
 * and id are.
 */
public abstract class AesopEntity implements Serializable {

    protected int type;
    protected String id;
    protected String primaryExtension;
    protected String commonName;

    protected AesopEntity(int type, String id, String primaryExtension, String commonName) {
        this.type = type;
        this.id = id;
        this.primaryExtension = primaryExtension;
        this.commonName = commonName;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getPrimaryExtension() {
        return primaryExtension;
    }

    public String getCommonName() {
        return commonName;
    }

    /** Hands back what the entity holds of the directory; the entity stays usable. */
    public void release() {
    }

    public boolean equals(Object o) {
        // String.valueOf makes two null ids equal. The subclass does not count, only type and id.
        return o instanceof AesopEntity && ((AesopEntity) o).type == type && String.valueOf(id).equals(String.valueOf(((AesopEntity) o).id));
    }

    public int hashCode() {
        // Matches equals: built from type and the id's string.
        return type * 31 + String.valueOf(id).hashCode();
    }

    public static String getTypeString(int type) {
        switch (type) {
        case 1: return "user";
        case 2: return "remote user";
        case 16: return "public list";
        case 32: return "private list";
        case 64: return "group";
        case 512: return "blind address";
        case 1024: return "external user";
        case 8192: return "location";
        // Any other value, including a combined mask such as 65, gives "entity".
        default: return "entity";
        }
    }
}
