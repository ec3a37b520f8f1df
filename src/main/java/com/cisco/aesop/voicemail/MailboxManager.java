/*
 * Reads voicemail system settings as name/value rows of system_settings, one query per call. Three
 * helpers convert them: setting returns the raw string, intSetting parses it as an int, and flag
 * parses it as a boolean. The language lookups add the languages table, falling back from a
 * trigger locale to the system default and from a locale to the default prompt language. Nothing
 * is cached, so a changed setting takes effect on the next call.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.configapi.RestrictionTable;

/** The system settings of the voicemail system, read from the system_settings table. */
public class MailboxManager {

    /** The voicemail folder that holds prompts/{lang}/...; setting voicemail.base.dir. */
    public static String baseDirectory = System.getProperty("voicemail.base.dir", "/usr/wfavvid/voicemail");

    /**
     * Holds no state; every method is static, so the instance serves only getInstance.
     */
    private static final MailboxManager instance = new MailboxManager();

    public static MailboxManager getInstance() {
        return instance;
    }

    static String setting(String name) {
        return (String) VMDatabase.value("SELECT value FROM system_settings WHERE name = ?", name);
    }

    static int intSetting(String name) {
        // Surrounding spaces are trimmed; a value that is not a whole number makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(setting(name).trim());
    }

    static boolean flag(String name) {
        // Only "true", in any letter case, gives true; any other text, or null, gives false.
        return Boolean.parseBoolean(setting(name));
    }

    public static boolean isVMDisabled() {
        // Offline is checked first and throws, so callers never get a disabled answer from an
        // offline system.
        if (flag("system_offline")) {
            throw new VMException("VM System currently offline");
        }
        return flag("vm_disabled");
    }

    public static boolean isConfigDisabled() {
        return flag("config_disabled");
    }

    public static boolean isSystemOffline() {
        return flag("system_offline");
    }

    public static int getMinPasswordLength() {
        return intSetting("min_pin_length");
    }

    public static int getMaxPasswordLength() {
        return intSetting("max_pin_length");
    }

    public static String getDefaultLanguageId() {
        return setting("default_language");
    }

    /** The triggering language when it is installed, else the system default. */
    public static String getDefaultLanguageId(String trigger) {
        // A trigger is used only when the languages table lists that locale.
        if (trigger != null && VMDatabase.value("SELECT locale FROM languages WHERE locale = ?", trigger) != null) {
            return trigger;
        }
        return getDefaultLanguageId();
    }

    public static String getDefaultPromptLanguageId() {
        return setting("default_prompt_language");
    }

    public static String getDefaultPromptLanguageId(String trigger) {
        // Resolves the locale first, then maps it to a prompt code.
        return getPromptLanguageId(getDefaultLanguageId(trigger));
    }

    public static String getPromptLanguageId(String locale) {
        String code = (String) VMDatabase.value("SELECT prompt_code FROM languages WHERE locale = ?", locale);
        // A locale with no prompt_code row falls back to the default prompt language.
        return code != null ? code : getDefaultPromptLanguageId();
    }

    public static boolean mandatoryMsgExpiry() {
        return flag("mandatory_msg_expiry");
    }

    public static boolean playGDMSummary() {
        return flag("play_gdm_summary");
    }

    public static boolean liveReplyEnabled() {
        return flag("live_reply_enabled");
    }

    public static boolean getMsgPropertiesBrief() {
        return flag("msg_properties_brief");
    }

    public static boolean getMsgPropertiesDofw() {
        return flag("msg_properties_dofw");
    }

    public static boolean playCallerId() {
        return flag("play_caller_id");
    }

    /** 0 dial by name, 1 dial by number. */
    public static int getAddressingMode() {
        return intSetting("addressing_mode");
    }

    public static int getMaxMsgRecordingLength() {
        return intSetting("max_msg_recording_secs");
    }

    public static int getMaxBroadcastLength() {
        return intSetting("max_broadcast_secs");
    }

    /** Days a broadcast lasts when no end is set. */
    public static int getDefaultBroadcastExpiryTime() {
        return intSetting("broadcast_expiry_days");
    }

    public static String getLiveRecordPilotNumber() {
        return setting("live_record_pilot_number");
    }

    public static int getLiveRecordBeepInterval() {
        return intSetting("live_record_beep_interval");
    }

    public static int getLiveRecordBeepDuration() {
        return intSetting("live_record_beep_duration");
    }

    public static String getOperatorNumber() {
        return setting("operator_number");
    }

    public static String getMailboxSelection() {
        return setting("mailbox_selection");
    }

    public static boolean playCallerRecordingPrompt() {
        return flag("play_caller_recording_prompt");
    }

    public static RestrictionTable getMsgNotifRestrictionTable() {
        // Built with the no-argument constructor on each call; nothing ties it to a setting.
        return new RestrictionTable();
    }
}
