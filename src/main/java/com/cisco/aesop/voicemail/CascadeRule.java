package com.cisco.aesop.voicemail;

/** After cascadeTime minutes unheard, a new message is also announced to the target user. */
public class CascadeRule {

    private final int cascadeTime;
    private final String targetId;

    /**
     * Only this package can build a rule, and both fields are fixed once it is built.
     */
    CascadeRule(int cascadeTime, String targetId) {
        this.cascadeTime = cascadeTime;
        this.targetId = targetId;
    }

    public int getCascadeTime() {
        return cascadeTime;
    }

    public String getTargetId() {
        return targetId;
    }
}
