package com.cisco.aesop.entity;

import java.util.Comparator;

/** Orders entities by primary extension (by number when both are digits), then by name. */
public class AesopEntityComparator implements Comparator<AesopEntity> {

    public AesopEntityComparator(int mode) {
    }

    public int compare(AesopEntity a, AesopEntity b) {
        String x = String.valueOf(a.getPrimaryExtension());
        String y = String.valueOf(b.getPrimaryExtension());
        // Both must be 1 to 18 digits to fit a long. Then 9 sorts before 10; otherwise "10" sorts
        // before "9".
        int c = x.matches("[0-9]{1,18}") && y.matches("[0-9]{1,18}")
                ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
        // Ties go to the name, ignoring case. A null name compares as "null".
        return c != 0 ? c : String.valueOf(a.getCommonName()).compareToIgnoreCase(String.valueOf(b.getCommonName()));
    }
}
