/*
 * Returns VMGatewayDirLookup.hasUmgFunctionality unchanged, for callers in the entity package.
 */
package com.cisco.aesop.entity;

import com.cisco.aesop.voicemail.VMGatewayDirLookup;

public class AesopUmgSettings {

    public static boolean hasUmgFunctionality() {
        return VMGatewayDirLookup.hasUmgFunctionality();
    }
}
