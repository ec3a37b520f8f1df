-- Voicemail schema, applied by VMDatabase when the tables are missing.

CREATE TABLE system_settings (
    name  text PRIMARY KEY,
    value text
);

INSERT INTO system_settings (name, value) VALUES
    ('default_language', 'en_US'),
    ('default_prompt_language', 'ENU'),
    ('min_pin_length', '4'),
    ('max_pin_length', '16'),
    ('max_login_failures', '5'),
    ('addressing_mode', '0'),
    ('time_zone', 'UTC'),
    ('vm_disabled', 'false'),
    ('config_disabled', 'false'),
    ('system_offline', 'false'),
    ('mandatory_msg_expiry', 'false'),
    ('message_expiry_days', '0'),
    ('play_gdm_summary', 'true'),
    ('live_reply_enabled', 'true'),
    ('msg_properties_brief', 'false'),
    ('msg_properties_dofw', 'false'),
    ('play_caller_id', 'true'),
    ('max_msg_recording_secs', '300'),
    ('max_caller_message_secs', '300'),
    ('max_greeting_secs', '120'),
    ('max_broadcast_secs', '300'),
    ('broadcast_expiry_days', '7'),
    ('system_capacity_secs', '360000'),
    ('live_record_pilot_number', ''),
    ('live_record_beep_interval', '15'),
    ('live_record_beep_duration', '250'),
    ('operator_number', ''),
    ('mailbox_selection', 'last-redirect'),
    ('play_caller_recording_prompt', 'true'),
    ('msg_notif_enabled', 'true'),
    ('msg_notif_preference', 'U'),
    ('local_location_id', ''),
    ('umg_config', '1'),
    ('umg_default_route', '0'),
    ('umg_active', '1'),
    ('umg_http_ip_1', '127.0.0.1'),
    ('umg_http_port', '8081');

-- installed languages: a locale and the folder of its prompts.
CREATE TABLE languages (
    locale      text PRIMARY KEY,
    prompt_code text NOT NULL
);

INSERT INTO languages (locale, prompt_code) VALUES ('en_US', 'ENU');

CREATE SEQUENCE session_ids;

CREATE TABLE users (
    user_id           text PRIMARY KEY,
    extension         text NOT NULL DEFAULT '',
    e164              text NOT NULL DEFAULT '',
    full_name         text NOT NULL DEFAULT '',
    language          text,
    is_group          boolean NOT NULL DEFAULT false,
    pin               text,
    pin_expires       timestamptz,
    failed_logins     integer NOT NULL DEFAULT 0,
    spoken_name_oid   bigint NOT NULL DEFAULT 0,
    notif_enabled     boolean NOT NULL DEFAULT true
);

CREATE TABLE permissions (
    user_id    text NOT NULL REFERENCES users ON DELETE CASCADE,
    permission text NOT NULL,
    PRIMARY KEY (user_id, permission)
);

CREATE TABLE mailboxes (
    mailbox_id        text PRIMARY KEY,
    owner_id          text NOT NULL REFERENCES users ON DELETE CASCADE,
    type              integer NOT NULL DEFAULT 0,
    size_secs         integer NOT NULL DEFAULT 3600,
    max_message_secs  integer NOT NULL DEFAULT 300,
    enabled           boolean NOT NULL DEFAULT true,
    tutorial          boolean NOT NULL DEFAULT false,
    announcement_only boolean NOT NULL DEFAULT false,
    pinless           boolean NOT NULL DEFAULT false,
    pinless_any_phone boolean NOT NULL DEFAULT false,
    in_use            bigint
);

CREATE TABLE gdm_members (
    mailbox_id text NOT NULL REFERENCES mailboxes ON DELETE CASCADE,
    user_id    text NOT NULL REFERENCES users ON DELETE CASCADE,
    PRIMARY KEY (mailbox_id, user_id)
);

-- folder: 1 new, 2 saved, 4 broadcast, 5 deleted; 0 for an attachment that lives in no folder.
-- kind: 0 subscriber message, 1 outside caller, 5 forward, 9 live record, 3/8/10 non-delivery, 4/6 delayed delivery.
CREATE TABLE messages (
    id              serial PRIMARY KEY,
    mailbox_id      text REFERENCES mailboxes ON DELETE CASCADE,
    folder          integer NOT NULL DEFAULT 1,
    kind            integer NOT NULL DEFAULT 0,
    audio_oid       bigint NOT NULL DEFAULT 0,
    length_secs     integer NOT NULL DEFAULT 0,
    urgent          boolean NOT NULL DEFAULT false,
    private         boolean NOT NULL DEFAULT false,
    fax             boolean NOT NULL DEFAULT false,
    answered        boolean NOT NULL DEFAULT false,
    sender_id       text,
    sender_location text,
    calling_number  text,
    caller_name     text,
    sent_at         timestamptz NOT NULL DEFAULT now(),
    deliver_at      timestamptz NOT NULL DEFAULT now(),
    expires_at      timestamptz,
    ndr_reason      integer NOT NULL DEFAULT 0,
    attachment_id   integer REFERENCES messages ON DELETE SET NULL
);

-- state: the folder as the subscriber sees it now (3 expired, 0 not shown).
CREATE VIEW message_state AS
    SELECT m.*, CASE
        WHEN m.deliver_at > now() THEN 0
        WHEN m.folder = 4 AND m.expires_at <= now() THEN 0
        WHEN m.folder IN (1, 2) AND m.expires_at <= now() THEN 3
        ELSE m.folder END AS state
    FROM messages m WHERE m.mailbox_id IS NOT NULL;

-- messages for users of other locations, kept for the network transport.
CREATE TABLE remote_messages (
    id            serial PRIMARY KEY,
    location_id   text NOT NULL,
    extension     text,
    broadcast     boolean NOT NULL DEFAULT false,
    audio_oid     bigint NOT NULL,
    length        integer NOT NULL,
    sender        text,
    deliver_at    timestamptz NOT NULL DEFAULT now(),
    expires_at    timestamptz
);

-- type: 10 standard, 11 alternate, 12 meeting, 13 vacation, 14 extended absence, 20 busy, 21 closed, 22 internal.
-- recording_type: 0 none, 1 recording, 2 system. enabled_till: -1 off, 0 on, else on until that epoch ms.
CREATE TABLE greetings (
    mailbox_id     text NOT NULL REFERENCES mailboxes ON DELETE CASCADE,
    type           integer NOT NULL,
    recording_type integer NOT NULL DEFAULT 2,
    audio_oid      bigint NOT NULL DEFAULT 0,
    length_secs    integer NOT NULL DEFAULT 0,
    enabled_till   bigint NOT NULL DEFAULT -1,
    PRIMARY KEY (mailbox_id, type)
);

-- type: 16 public list, 32 private list.
CREATE TABLE lists (
    id          serial PRIMARY KEY,
    type        integer NOT NULL,
    number      text NOT NULL,
    owner_id    text REFERENCES users ON DELETE CASCADE,
    everyone    boolean NOT NULL DEFAULT false,
    spoken_name bytea
);

CREATE TABLE list_members (
    list_id     integer NOT NULL REFERENCES lists ON DELETE CASCADE,
    member_type integer NOT NULL,
    member_id   text NOT NULL,
    PRIMARY KEY (list_id, member_type, member_id)
);

CREATE TABLE locations (
    id                text PRIMARY KEY,
    abbreviation      text NOT NULL DEFAULT '',
    enabled           boolean NOT NULL DEFAULT true,
    vpim_broadcast_id text NOT NULL DEFAULT '',
    phone_prefix      text NOT NULL DEFAULT '',
    domain            text NOT NULL DEFAULT '',
    spoken_name       bytea
);

CREATE TABLE remote_users (
    id          text PRIMARY KEY,
    location_id text NOT NULL,
    extension   text NOT NULL,
    full_name   text NOT NULL DEFAULT '',
    spoken_name bytea
);

-- device: 0 home, 1 work, 2 cell, 3 pager; schedule: 7 days of 48 half hours, A active, I inactive.
CREATE TABLE devices (
    user_id    text NOT NULL REFERENCES users ON DELETE CASCADE,
    device     integer NOT NULL,
    enabled    boolean NOT NULL DEFAULT false,
    preference text NOT NULL DEFAULT '',
    contact    text NOT NULL DEFAULT '',
    extra_text text NOT NULL DEFAULT '',
    schedule   text[],
    PRIMARY KEY (user_id, device)
);

-- a number is restricted when it starts with a prefix of this table.
CREATE TABLE restricted_numbers (
    prefix text PRIMARY KEY
);

CREATE TABLE cascade_rules (
    mailbox_id   text NOT NULL REFERENCES mailboxes ON DELETE CASCADE,
    position     integer NOT NULL,
    cascade_time integer NOT NULL,
    target_id    text NOT NULL,
    PRIMARY KEY (mailbox_id, position)
);

-- action: 1 ignore, 2 record, 3 replay greeting, 4 transfer, 5 operator, 6 hang up, 7 log in.
CREATE TABLE caller_callflow (
    mailbox_id      text NOT NULL REFERENCES mailboxes ON DELETE CASCADE,
    key             char(1) NOT NULL,
    action          integer NOT NULL,
    transfer_number text,
    PRIMARY KEY (mailbox_id, key)
);

CREATE TABLE audit (
    id      serial PRIMARY KEY,
    at      timestamptz NOT NULL DEFAULT now(),
    user_id text,
    event   integer,
    status  text,
    info    text,
    detail  text
);
