package com.cisco.aesop.cue.aaa.intf;

import com.cisco.aesop.entity.user.LocalUser;

/** A login of the telephone user interface: credentials, login, permissions and audit. */
public interface CueAaaIntf {

    void setCredential(Object credential);

    void addAuthenticationAuditData(int attribute, String value);

    /**
     * Subclasses of LoginException tell locked, blank and expired apart. Catching LoginException
     * catches them all.
     */
    void login() throws LoginException;

    LocalUser getLocalUser();

    void authorize(String permission) throws AuthorizationException;

    void authorizeAudit(String status, String info, String detail, int category);

    void audit(int event, CueAVPair[] attributes);
}
