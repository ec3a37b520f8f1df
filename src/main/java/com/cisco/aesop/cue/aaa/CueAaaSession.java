/*
 * Authenticates a telephone user against the users row and records each attempt in the audit
 * table. Callers set credentials and audit attributes first, then call login. Only a login that
 * passes the PIN step stores the user that authorize and the audit methods attach to later
 * records. The failure counter lives in the database, so lockouts persist across sessions.
 */
package com.cisco.aesop.cue.aaa;

import com.cisco.aesop.cue.aaa.intf.AccountLockedException;
import com.cisco.aesop.cue.aaa.intf.AuthorizationException;
import com.cisco.aesop.cue.aaa.intf.CueAVPair;
import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;
import com.cisco.aesop.cue.aaa.intf.LoginException;
import com.cisco.aesop.cue.aaa.intf.PasswordBlankException;
import com.cisco.aesop.cue.aaa.intf.PasswordExpiredException;
import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.voicemail.VMDatabase;
import java.sql.Timestamp;
import java.util.Map;

/**
 * The PIN check of this system. Method "local-pin" compares the PIN stored for the user, counts failures
 * and locks the account at the setting max_login_failures; "local-pinless" checks only the lock.
 */
public class CueAaaSession implements CueAaaIntf {

    private final String method;
    private final String ui;
    private CuePinCredential pin;
    private CueExtensionCredential extension;
    /**
     * Collects attribute=value pairs that every login audit record includes in its info text.
     */
    private final StringBuilder auditData = new StringBuilder();
    private LocalUser localUser;

    public CueAaaSession(String method, String ui) {
        this.method = method;
        this.ui = ui;
    }

    /**
     * Credentials of any other class, such as a calling number, are ignored; a later credential of
     * the same class replaces the earlier one.
     */
    public void setCredential(Object credential) {
        if (credential instanceof CuePinCredential) {
            pin = (CuePinCredential) credential;
        } else if (credential instanceof CueExtensionCredential) {
            extension = (CueExtensionCredential) credential;
        }
    }

    public void addAuthenticationAuditData(int attribute, String value) {
        auditData.append(new CueAVPair(attribute, value)).append(' ');
    }

    public void login() throws LoginException {
        LocalUser user = extension == null ? null : extension.user;
        Map<String, Object> row = user == null ? null
                : VMDatabase.row("SELECT u.pin, u.pin_expires, u.failed_logins, s.value::int AS max_failures"
                        + " FROM users u, system_settings s WHERE u.user_id = ? AND s.name = 'max_login_failures'", user.getId());
        // No row comes back when no extension credential or associated user was set, the user id
        // is not in users, or the max_login_failures setting is absent.
        if (row == null) {
            record(null, "failure", "unknown user");
            throw new LoginException("Unknown user");
        }
        int failures = (Integer) row.get("failed_logins");
        int maxFailures = (Integer) row.get("max_failures");
        // A locked account is refused before the PIN is compared, so even a correct PIN fails.
        if (failures >= maxFailures) {
            record(user, "failure", "account locked");
            throw new AccountLockedException("Account locked");
        }
        String stored = (String) row.get("pin");
        // A blank stored PIN, or the local-pinless method, skips the comparison.
        if (method.equals("local-pin") && stored != null && !stored.isEmpty() && (pin == null || !stored.equals(pin.pin))) {
            VMDatabase.update("UPDATE users SET failed_logins = failed_logins + 1 WHERE user_id = ?", user.getId());
            record(user, "failure", "wrong PIN");
            // With a maximum of 3 and 2 prior failures, the third wrong PIN raises the count to 3
            // and reports the lock at once.
            if (failures + 1 >= maxFailures) {
                throw new AccountLockedException("Account locked");
            }
            throw new LoginException("Wrong PIN");
        }
        // The counter is reset and the user stored before the blank and expiry checks, so those
        // exceptions still leave a logged-in session.
        VMDatabase.update("UPDATE users SET failed_logins = 0 WHERE user_id = ?", user.getId());
        localUser = user;
        record(user, "success", method);
        if (method.equals("local-pin") && (stored == null || stored.isEmpty())) {
            throw new PasswordBlankException("PIN is blank");
        }
        Timestamp expires = (Timestamp) row.get("pin_expires");
        if (method.equals("local-pin") && expires != null && expires.getTime() < System.currentTimeMillis()) {
            throw new PasswordExpiredException("PIN expired");
        }
    }

    /**
     * A failure for an unknown user is recorded with a null user id.
     */
    private void record(LocalUser user, String status, String detail) {
        VMDatabase.update("INSERT INTO audit (user_id, event, status, info, detail) VALUES (?, 0, ?, ?, ?)",
                user == null ? null : user.getId(), status, ui + " login " + auditData.toString().trim(), detail);
    }

    /** The user once logged in (also with an expired or blank PIN), else null. */
    public LocalUser getLocalUser() {
        return localUser;
    }

    /**
     * Fails when no login has stored a user, or when no permissions row pairs that user with the
     * permission.
     */
    public void authorize(String permission) throws AuthorizationException {
        if (localUser == null || VMDatabase.value("SELECT 1 FROM permissions WHERE user_id = ? AND permission = ?",
                localUser.getId(), permission) == null) {
            throw new AuthorizationException("Not permitted: " + permission);
        }
    }

    public void authorizeAudit(String status, String info, String detail, int category) {
        VMDatabase.update("INSERT INTO audit (user_id, event, status, info, detail) VALUES (?, ?, ?, ?, ?)",
                localUser == null ? null : localUser.getId(), category, status, info, detail);
    }

    /**
     * Attributes are joined with spaces; the user id is null before a successful login.
     */
    public void audit(int event, CueAVPair[] attributes) {
        StringBuilder info = new StringBuilder();
        for (CueAVPair p : attributes) {
            info.append(p).append(' ');
        }
        VMDatabase.update("INSERT INTO audit (user_id, event, info) VALUES (?, ?, ?)",
                localUser == null ? null : localUser.getId(), event, info.toString().trim());
    }
}
