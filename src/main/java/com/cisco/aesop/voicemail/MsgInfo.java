package com.cisco.aesop.voicemail;

/** Flags to store for a message: Mailbox.saveMessage(MsgInfo). */
public class MsgInfo {

    /**
     * The flags apply to the message with this uid. answered is false until it is set.
     */
    final int msgUID;
    boolean answered;

    public MsgInfo(int msgUID) {
        this.msgUID = msgUID;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }
}
