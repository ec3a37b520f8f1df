package com.cisco.aesop.entity;

/**
 * A directory search: the entity types (a mask of AesopEntity types), the attribute (id, primaryExtension
 * or keypadMapping), the value, the owner of private lists, and the match mode (1 prefix, 4 exact).
 */
public class AesopQuery {

    public final int typeMask;
    public final String attribute;
    public final String value;
    public final String owner;
    public final int mode;

    public AesopQuery(int typeMask, String attribute, String value, String owner, int mode) {
        this.typeMask = typeMask;
        this.attribute = attribute;
        this.value = value;
        this.owner = owner;
        this.mode = mode;
    }

    /** The telephone keys that spell a name. */
    public static String keypad(String name) {
        StringBuilder sb = new StringBuilder();
        for (char c : name.toLowerCase().toCharArray()) {
            int i = "abcdefghijklmnopqrstuvwxyz".indexOf(c);
            if (i >= 0) {
                sb.append("22233344455566677778889999".charAt(i));
            }
        }
        return sb.toString();
    }

    /** Does the entity's value of the attribute match? A name matches from the start of any of its words. */
    public boolean matches(String id, String primaryExtension, String name) {
        if (attribute.equals("keypadMapping")) {
            if (name == null) {
                return false;
            }
            // Each rotation of the words is tried. "Ann Lee" also gives 533266, so a value of 533
            // matches from "Lee".
            String[] words = name.trim().split("\\s+");
            for (int i = 0; i < words.length; i++) {
                StringBuilder rotated = new StringBuilder();
                for (int j = 0; j < words.length; j++) {
                    rotated.append(words[(i + j) % words.length]);
                }
                if (matches(keypad(rotated.toString()))) {
                    return true;
                }
            }
            return false;
        }
        // Any attribute but id compares the primary extension.
        return matches(attribute.equals("id") ? id : primaryExtension);
    }

    private boolean matches(String s) {
        // Any mode but 1 is exact. A null value never matches.
        return s != null && value != null && (mode == 1 ? s.startsWith(value) : s.equals(value));
    }
}
