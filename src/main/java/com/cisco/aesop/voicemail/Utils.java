package com.cisco.aesop.voicemail;

public class Utils {

    /**
     * Null or empty gives false. Only ASCII digits pass.
     */
    public static boolean isDigits(String s) {
        return s != null && s.matches("[0-9]+");
    }

    /** An E.164 number: an optional '+', then 1 to 15 digits, with spaces, dashes, dots or brackets between. */
    public static boolean validE164Number(String s) {
        // "+1 (408) 555-0100" passes with 11 digits. '+' is allowed only first, and a string with
        // no digits fails.
        return s != null && s.matches("\\+?[0-9 ().-]+") && trimNonDigits(s).matches("[0-9]{1,15}");
    }

    /**
     * Keeps only ASCII digits: "+1 (408)" gives "1408".
     */
    public static String trimNonDigits(String s) {
        return s.replaceAll("[^0-9]", "");
    }
}
