package com.cisco.aesop.voicemail;

import com.cisco.aesop.entity.AesopBlindAddress;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.location.AesopRemoteLocation;
import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.entity.user.RemoteUser;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The directory of the messaging gateway, asked over HTTP at getUmgHttpIP(getActiveUmg()) and the port
 * umg_http_port: GET /directory?lookup=location|number|dialpad&value=...&max=... answers one tab-separated
 * line per entry, "location id abbreviation prefix domain broadcast-id" or "user id location extension name".
 * What it answers is temporary until setTempToCached keeps it in this system's locations and remote users;
 * whether this system holds a spoken name for an entry is read from those.
 */
public class VMGatewayDirLookup {

    /** 1 lookup with prompts, 0 lookup only, else none. */
    public static int getConfig() {
        return MailboxManager.intSetting("umg_config");
    }

    public static int getDefaultRouteGateway() {
        return MailboxManager.intSetting("umg_default_route");
    }

    /** The number of the active gateway, 0 when there is none. */
    public static int getActiveUmg() {
        return MailboxManager.intSetting("umg_active");
    }

    public static String getUmgHttpIP(int umg) {
        return MailboxManager.setting("umg_http_ip_" + umg);
    }

    public static boolean hasUmgFunctionality() {
        return getActiveUmg() > 0;
    }

    public static String getLocalLocationId() {
        return MailboxManager.setting("local_location_id");
    }

    public static LinkedList lookupLocation(String number) throws IOException {
        return lookup("location", number, 0);
    }

    public static LinkedList lookupUserByNumber(String number) throws IOException {
        return lookup("number", number, 0);
    }

    public static LinkedList lookupUserByDialPad(String digits, boolean exact, int max) throws IOException {
        return lookup("dialpad", digits, max);
    }

    private static LinkedList lookup(String kind, String value, int max) throws IOException {
        // Only value is URL-encoded. kind and max are built here.
        URL url = new URL("http://" + getUmgHttpIP(getActiveUmg()) + ":" + MailboxManager.setting("umg_http_port")
                + "/directory?lookup=" + kind + "&value=" + URLEncoder.encode(value, "UTF-8") + "&max=" + max);
        LinkedList result = new LinkedList();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null;) {
                // The padding tabs make a short line still have f[0] to f[5], and -1 keeps empty
                // fields. "user\tu1\tloc" gives empty f[3] and f[4].
                String[] f = (line + "\t\t\t\t\t").split("\t", -1);
                Map<String, Object> row = new HashMap<String, Object>();
                // Lines of any other kind are skipped.
                if (f[0].equals("location")) {
                    row.put("id", f[1]);
                    row.put("abbreviation", f[2]);
                    row.put("phone_prefix", f[3]);
                    row.put("domain", f[4]);
                    row.put("vpim_broadcast_id", f[5]);
                    // Every location from the gateway counts as enabled.
                    row.put("enabled", true);
                    // Null when this system has no row for the id, false when it has a row without
                    // a spoken name.
                    row.put("spoken_name", VMDatabase.value("SELECT spoken_name IS NOT NULL FROM locations WHERE id = ?", f[1]));
                    result.add(new AesopRemoteLocation(row));
                } else if (f[0].equals("user")) {
                    row.put("id", f[1]);
                    row.put("location_id", f[2]);
                    row.put("extension", f[3]);
                    row.put("full_name", f[4]);
                    // Same rule as for locations: null without a remote_users row, false without a
                    // name.
                    row.put("spoken_name", VMDatabase.value("SELECT spoken_name IS NOT NULL FROM remote_users WHERE id = ?", f[1]));
                    result.add(new RemoteUser(row));
                }
            }
        }
        return result;
    }

    /** The local user whose number the gateway found as a user of this location. */
    public static LocalUser getPhoneNumberMatchedLocalUser(String number, RemoteUser user) {
        // The number is matched as an E.164 number, or the remote user's extension as a local
        // extension. The first row wins, with no order.
        Map<String, Object> row = VMDatabase.row("SELECT * FROM users WHERE e164 = ? OR extension = ? LIMIT 1", number, user.getPrimaryExtension());
        return row == null ? null : new LocalUser(row);
    }

    public static void setTempToCached(AesopRemoteLocation l) {
        // An existing location keeps its vpim_broadcast_id. Only abbreviation, prefix and domain
        // are replaced.
        VMDatabase.update("INSERT INTO locations (id, abbreviation, vpim_broadcast_id, phone_prefix, domain) VALUES (?, ?, ?, ?, ?)"
                + " ON CONFLICT (id) DO UPDATE SET abbreviation = EXCLUDED.abbreviation, phone_prefix = EXCLUDED.phone_prefix,"
                + " domain = EXCLUDED.domain", l.getId(), l.getAbbreviation(), l.getVpimBroadcastId(), l.getPhonePrefix(), l.getDomain());
    }

    /** Keeps the locations and remote users of the list. */
    public static void setTempToCached(ArrayList entities, boolean users) {
        // Anything that is not a location goes to setTempUserToCached, which stores only
        // RemoteUsers.
        for (Object o : entities) {
            if (o instanceof AesopRemoteLocation) {
                setTempToCached((AesopRemoteLocation) o);
            } else {
                setTempUserToCached((AesopEntity) o, null, users);
            }
        }
    }

    /** Keeps a remote user, and the locations given with it; other entities are already this system's. */
    public static void setTempUserToCached(AesopEntity user, ArrayList locations, boolean withSpokenName) {
        if (user instanceof RemoteUser) {
            RemoteUser u = (RemoteUser) user;
            // A null list counts as empty. Only the location of this user is stored, and each
            // element must be an AesopRemoteLocation.
            for (Object l : locations == null ? new ArrayList() : locations) {
                if (((AesopRemoteLocation) l).getId().equals(u.getLocationId())) {
                    setTempToCached((AesopRemoteLocation) l);
                }
            }
            cacheRemoteUser(u.getId(), u.getLocationId(), u.getPrimaryExtension(), u.getCommonName());
        }
    }

    /** A blind address at a known location becomes a remote user of that location. */
    public static void convertCachedLocationInfoToRemoteUser(AesopEntity entity) {
        // A blind address with no location is left alone. The new remote user gets an empty name.
        if (entity instanceof AesopBlindAddress && ((AesopBlindAddress) entity).getLocationId() != null) {
            AesopBlindAddress b = (AesopBlindAddress) entity;
            cacheRemoteUser(b.getId(), b.getLocationId(), b.getPrimaryExtension(), "");
        }
    }

    private static void cacheRemoteUser(String id, String locationId, String extension, String name) {
        // A second call with the same id overwrites location, extension and name.
        VMDatabase.update("INSERT INTO remote_users (id, location_id, extension, full_name) VALUES (?, ?, ?, ?)"
                + " ON CONFLICT (id) DO UPDATE SET location_id = EXCLUDED.location_id, extension = EXCLUDED.extension,"
                + " full_name = EXCLUDED.full_name", id, locationId, extension, name);
    }
}
