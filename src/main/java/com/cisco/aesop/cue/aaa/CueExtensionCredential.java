/*
 * Carries the entered extension and, after associatedLocalUser, the user whose PIN
 * CueAaaSession.login checks.
 */
package com.cisco.aesop.cue.aaa;

import com.cisco.aesop.entity.user.LocalUser;

public class CueExtensionCredential {

    final String extension;
    LocalUser user;

    public CueExtensionCredential(String extension) {
        this.extension = extension;
    }

    public void associatedLocalUser(LocalUser user) {
        this.user = user;
    }
}
