/*
 * Reads message-notification settings from the database through static lookups: two system-wide
 * values in an untyped map, a per-user on/off flag, and a fixed array of four devices built from
 * devices rows.
 */
package com.cisco.aesop.voicemail.vmconfig;

import com.cisco.aesop.voicemail.VMDatabase;
import java.util.HashMap;
import java.util.Map;

/** Message notification: the system settings, and each subscriber's devices. */
public class MsgNotificationConfig {

    public static HashMap getMsgNotificationAttributes() {
        HashMap attributes = new HashMap();
        // Boolean.valueOf gives true only for the text "true" in any letter case, so a missing
        // setting reads as false; the preference is put in the map as returned, which may be null.
        attributes.put("msgNotifEnabled", Boolean.valueOf((String) VMDatabase.value("SELECT value FROM system_settings WHERE name = 'msg_notif_enabled'")));
        attributes.put("msgNotifPreference", VMDatabase.value("SELECT value FROM system_settings WHERE name = 'msg_notif_preference'"));
        return attributes;
    }

    public static boolean getUserMsgNotifEnabled(String userId) {
        // Boolean.TRUE.equals makes a missing user or a null column read as false.
        return Boolean.TRUE.equals(VMDatabase.value("SELECT notif_enabled FROM users WHERE user_id = ?", userId));
    }

    /** The devices home, work, cell and pager, in that order. */
    public static VMDevice[] getVMDevicesByOwner(String userId) {
        VMDevice[] devices = new VMDevice[4];
        for (int i = 0; i < 4; i++) {
            Map<String, Object> row = VMDatabase.row("SELECT * FROM devices WHERE user_id = ? AND device = ?", userId, i);
            // Each index 0 to 3 is passed as the device value. A missing row becomes an empty map,
            // so every slot still holds a VMDevice that is off and empty, never null.
            devices[i] = new VMDevice(row == null ? new HashMap<String, Object>() : row);
        }
        return devices;
    }
}
