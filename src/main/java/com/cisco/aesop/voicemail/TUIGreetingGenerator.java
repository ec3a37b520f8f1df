/*
 * Builds the list of audio sources for a mailbox's system greeting and renders that list as a
 * VoiceXML prompt. Callers fill the optional fields through the setters, call getPrompts, then
 * pass its list to generateVXML. getPrompts reads the fields on each call, so the setters must
 * come first. Prompt numbers map to wave file paths by numeric range, and items marked digits,
 * date or time become say-as elements instead of audio.
 */
package com.cisco.aesop.voicemail;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The system greeting of a mailbox: who (spoken name, subscriber or general delivery mailbox, and the
 * extension) and the greeting's wording, with the end date of a meeting, vacation or extended absence.
 */
public class TUIGreetingGenerator {

    private final String lang;
    private final int type;
    private final String userId;
    private boolean gdm;
    private String extension;
    private String spokenNameDN;
    private long enabledTill;

    public TUIGreetingGenerator(String lang, int type, String userId) {
        this.lang = lang;
        this.type = type;
        this.userId = userId;
    }

    public void setGDM(boolean gdm) {
        this.gdm = gdm;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setSpokenNameDN(String spokenNameDN) {
        this.spokenNameDN = spokenNameDN;
    }

    public void setEnabledTill(long enabledTill) {
        this.enabledTill = enabledTill;
    }

    /** A prompt file by its number: 2xxx AvAesopCustom, 3xxx AvCommon/DateTime, 7xxx AvPHGreet, 10xxx AvSubGreetings, 31xxx AvCUEGreetings. */
    private String prompt(int id) {
        // The ranges are checked from the highest down, so 31002 picks AvCUEGreetings, 7018 picks
        // AvPHGreet, and anything under 3000 falls to AvAesopCustom.
        String set = id >= 31000 ? "AvCUEGreetings" : id >= 10000 ? "AvSubGreetings" : id >= 7000 ? "AvPHGreet"
                : id >= 3000 ? "AvCommon" : "AvAesopCustom";
        String folder = set.equals("AvCommon") ? "AvCommon/DateTime" : set;
        // The file name takes the last three digits, zero padded. For lang KOR, 31002 gives
        // prompt=voicemail/prompts/KOR/AvCUEGreetings/AvCUEGreetingsKOR002.wav, and 3002 gives
        // .../AvCommon/DateTime/AvCommonKOR002.wav.
        return "prompt=voicemail/prompts/" + lang + "/" + folder + "/" + set + lang + String.format("%03d", id % 1000) + ".wav";
    }

    /** Audio sources; "digits:", "date:" and "time:" items are spoken values. */
    public List<String> getPrompts() {
        List<String> p = new ArrayList<String>();
        // Type 21 skips the part that says who: no name and no extension are spoken.
        if (type != 21) {
            if (spokenNameDN != null) {
                // Spaces in the directory name become '+' so the item can be used as a source
                // value.
                p.add("SpokenName=" + spokenNameDN.replace(' ', '+'));
            } else {
                p.add(prompt(gdm ? 2114 : 2268));
            }
            if (extension != null && !extension.isEmpty()) {
                p.add(prompt(2161));
                p.add("digits:" + extension);
            }
        }
        switch (type) {
        case 20:
            p.add(prompt(31001));
            break;
        case 21:
            p.add(prompt(7018));
            p.add(prompt(31002));
            break;
        case 12:
        case 13:
        case 14:
            // With an end time, the greeting says 'Today' or 'Tomorrow' by prompt, otherwise it
            // speaks the full date, then plays prompt 2160 and the time. Without an end time, it
            // uses a wording that has no end.
            if (enabledTill > 0) {
                p.add(prompt(type == 12 ? 31004 : 31003));
                MessageTime until = new MessageTime(new Date(enabledTill));
                String day = until.getDay();
                p.add(day.equals("Today") ? prompt(3002) : day.equals("Tomorrow") ? prompt(3003) : "date:" + until.getRhinoFormat());
                p.add(prompt(2160));
                p.add("time:" + until.getRhinoFormat());
            } else {
                p.add(prompt(type == 12 ? 31044 : 31045));
            }
            break;
        default:
            p.add(prompt(10018));
        }
        // Korean and Japanese add one closing prompt after the wording.
        if (lang.equals("KOR")) {
            p.add(prompt(2100));
        } else if (lang.equals("JPN")) {
            p.add(prompt(31066));
        }
        return p;
    }

    public void generateVXML(Writer out, List<String> prompts) throws IOException {
        out.write("<prompt>");
        for (String s : prompts) {
            int colon = s.indexOf(':');
            // The text before the first colon picks the kind. A string with no colon, or with the
            // colon at index 0, has an empty kind and is played as audio.
            String kind = colon > 0 ? s.substring(0, colon) : "";
            if (kind.equals("digits") || kind.equals("date") || kind.equals("time")) {
                out.write("<say-as interpret-as=\"vxml:" + kind + "\">" + s.substring(colon + 1) + "</say-as>");
            } else {
                out.write("<audio src=\"" + s + "\"/>");
            }
        }
        out.write("</prompt>");
    }
}
