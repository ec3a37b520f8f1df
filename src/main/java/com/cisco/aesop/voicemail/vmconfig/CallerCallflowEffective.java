package com.cisco.aesop.voicemail.vmconfig;

import com.cisco.aesop.configapi.RestrictionTable;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voicemail.VMDatabase;
import com.cisco.aesop.voicemail.VMOutcallException;
import java.util.Map;

/**
 * The caller menu of a mailbox (caller_callflow rows): per key, 1 ignore, 2 record, 3 replay the greeting,
 * 4 transfer to the key's number, 5 operator, 6 hang up, 7 subscriber login. A key with no row is ignored.
 */
public class CallerCallflowEffective {

    private final String mailboxId;

    public CallerCallflowEffective(String mailboxId) {
        this.mailboxId = mailboxId;
    }

    private Map<String, Object> row(char key) {
        // The key is matched as a one-character string. A null result is read as a key with no
        // row.
        return VMDatabase.row("SELECT action, transfer_number FROM caller_callflow WHERE mailbox_id = ? AND key = ?", mailboxId, String.valueOf(key));
    }

    public byte getCallflowAction(char key) {
        Map<String, Object> row = row(key);
        // A key with no row means action 1, ignore. A row whose action column is null fails here
        // when the Integer is unboxed.
        return row == null ? 1 : ((Integer) row.get("action")).byteValue();
    }

    /** The key's transfer number; a missing or restricted one fails with a VMOutcallException (code 4) as cause. */
    public String getTransferNumber(char key) throws CallerCallflowException {
        Map<String, Object> row = row(key);
        String number = row == null ? null : (String) row.get("transfer_number");
        try {
            // A missing, empty or restricted number is refused. Numbers are checked against the
            // message notification restriction table.
            if (number == null || number.isEmpty() || RestrictionTable.isRestricted(MailboxManager.getMsgNotifRestrictionTable(), number)) {
                throw new VMOutcallException(4, "Cannot transfer to " + number);
            }
        } catch (Exception e) {
            // The catch below takes this VMOutcallException and any failure of the restriction
            // lookup. Both reach the caller as a CallerCallflowException, with the original as
            // cause.
            throw new CallerCallflowException("No transfer for key " + key, e);
        }
        return number;
    }
}
