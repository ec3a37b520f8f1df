/*
 * Wraps JDBC access to the voicemail PostgreSQL store in static helpers. Each call opens a fresh
 * connection, runs one prepared statement and closes it, turning SQLException into the unchecked
 * VMException. The first successful connection runs the bundled schema script if the users table
 * is missing. Query results come back as lists of column-label maps, from which row and value take
 * the first entry. Audio is stored as PostgreSQL large objects: several WAV streams are joined
 * under one rewritten header, and an object is removed only when no table refers to it.
 */
package com.cisco.aesop.voicemail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The voicemail store: PostgreSQL through JDBC. Settings are the system properties
 * voicemail.db.url, voicemail.db.user and voicemail.db.password.
 */
public class VMDatabase {

    /** A large object made by createLargeObjectFromMultipleStreams: its oid and its length in bytes. */
    public static class lObjParams {
        /**
         * Narrowed to int from the bigint the creating query returns.
         */
        public int oid;
        public int length;
    }

    private static final VMDatabase instance = new VMDatabase();
    /**
     * Set once the schema check passes, so later connections skip it; read and written under the
     * class lock in applySchema.
     */
    private static boolean schemaChecked = false;

    public static VMDatabase getObject() {
        return instance;
    }

    public static Connection getConnection() throws SQLException {
        Connection c = DriverManager.getConnection(
                System.getProperty("voicemail.db.url", "jdbc:postgresql://localhost:5432/voicemail"),
                System.getProperty("voicemail.db.user", "voicemail"),
                System.getProperty("voicemail.db.password", "voicemail"));
        // Each new connection goes through applySchema, which returns at once after the first
        // success.
        applySchema(c);
        return c;
    }

    private static synchronized void applySchema(Connection c) throws SQLException {
        if (schemaChecked) {
            return;
        }
        try (Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT to_regclass('users') IS NOT NULL")) {
            // to_regclass yields null for a missing table, so the single row tells whether users
            // exists.
            rs.next();
            if (!rs.getBoolean(1)) {
                try (InputStream in = VMDatabase.class.getResourceAsStream("/voicemail-schema.sql")) {
                    // The whole script is sent as one statement string.
                    st.execute(new String(in.readAllBytes(), "UTF-8"));
                } catch (IOException e) {
                    throw new SQLException("Cannot read the voicemail schema", e);
                }
            }
        }
        // Reached only when nothing was thrown, so a failed check is tried again on the next
        // connection.
        schemaChecked = true;
    }

    /** True when the database cannot be reached. */
    public static boolean isShutdown() {
        // Opening and closing a connection is the whole test, and it also triggers the schema
        // check.
        try (Connection c = getConnection()) {
            return false;
        } catch (SQLException e) {
            Debug.log(VMDatabase.class, 1, "Database unavailable: " + e.getMessage());
            return true;
        }
    }

    private static PreparedStatement prepare(Connection c, String sql, Object... args) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            // JDBC parameters are 1-based, so args[0] fills the first ?.
            ps.setObject(i + 1, args[i]);
        }
        return ps;
    }

    public static List<Map<String, Object>> rows(String sql, Object... args) {
        try (Connection c = getConnection(); PreparedStatement ps = prepare(c, sql, args);
             ResultSet rs = ps.executeQuery()) {
            List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    // Keys are column labels, so an AS alias names the key. The LinkedHashMap
                    // keeps column order, which value relies on to return the first column.
                    row.put(md.getColumnLabel(i), rs.getObject(i));
                }
                result.add(row);
            }
            return result;
        } catch (SQLException e) {
            throw new VMException(e.getMessage(), e);
        }
    }

    /** The first row, or null. */
    public static Map<String, Object> row(String sql, Object... args) {
        List<Map<String, Object>> r = rows(sql, args);
        return r.isEmpty() ? null : r.get(0);
    }

    /** The first column of the first row, or null. */
    public static Object value(String sql, Object... args) {
        Map<String, Object> r = row(sql, args);
        return r == null ? null : r.values().iterator().next();
    }

    public static int update(String sql, Object... args) {
        try (Connection c = getConnection(); PreparedStatement ps = prepare(c, sql, args)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new VMException(e.getMessage(), e);
        }
    }

    /** The bytes of a large object. */
    public static byte[] readLargeObject(long oid) {
        // The ::oid cast lets the Java long bind where lo_get expects an oid.
        return (byte[]) value("SELECT lo_get(?::oid)", oid);
    }

    /** Removes a large object unless a message, remote message, greeting or user still names it. */
    public static void unlinkLargeObject(long oid) {
        // Zero and negative oids are skipped. The unlink runs inside the SELECT, once for each
        // row, and a row exists only for an existing object that no message, greeting or user
        // names.
        if (oid > 0) {
            rows("SELECT lo_unlink(o.oid) FROM pg_largeobject_metadata o WHERE o.oid = ?::oid"
                    + " AND NOT EXISTS (SELECT 1 FROM messages WHERE audio_oid = ?)"
                    + " AND NOT EXISTS (SELECT 1 FROM remote_messages WHERE audio_oid = ?)"
                    + " AND NOT EXISTS (SELECT 1 FROM greetings WHERE audio_oid = ?)"
                    + " AND NOT EXISTS (SELECT 1 FROM users WHERE spoken_name_oid = ?)", oid, oid, oid, oid, oid);
        }
    }

    /** Joins the audio of the streams (WAV files: one header, the data of each) into one new large object. */
    public lObjParams createLargeObjectFromMultipleStreams(List<DataInputStream> streams) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] header = null;
        for (DataInputStream in : streams) {
            byte[] wav = in.readAllBytes();
            // Only the first stream's header is kept, and each stream contributes its bytes after
            // the data chunk header. A stream that is not RIFF gives offset 0, so all of its bytes
            // count as audio and, if it comes first, the header is empty.
            int start = wavDataOffset(wav);
            if (header == null) {
                header = java.util.Arrays.copyOf(wav, start);
            }
            data.write(wav, start, wav.length - start);
        }
        byte[] audio = data.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The RIFF size at offset 4 becomes the file length minus 8, and the last four header
        // bytes, the data chunk size, become the audio length. For a 44-byte header and 1000 audio
        // bytes this writes 1036 and 1000.
        if (header != null && header.length >= 8) {
            putInt(header, 4, header.length - 8 + audio.length);
            putInt(header, header.length - 4, audio.length);
            out.write(header);
        }
        out.write(audio);
        lObjParams p = new lObjParams();
        p.oid = ((Number) value("SELECT lo_from_bytea(0, ?)::bigint", out.toByteArray())).intValue();
        // The length counts the header plus the audio.
        p.length = out.size();
        return p;
    }

    /** Offset of the sound data in a RIFF WAV file (after the "data" chunk header), 0 when it is not one. */
    private static int wavDataOffset(byte[] wav) {
        if (wav.length < 12 || !new String(wav, 0, 4).equals("RIFF")) {
            return 0;
        }
        int pos = 12;
        while (pos + 8 <= wav.length) {
            // Chunk sizes are little-endian 32-bit values following the four-byte chunk id.
            int size = (wav[pos + 4] & 0xff) | (wav[pos + 5] & 0xff) << 8 | (wav[pos + 6] & 0xff) << 16 | (wav[pos + 7] & 0xff) << 24;
            if (new String(wav, pos, 4).equals("data")) {
                return pos + 8;
            }
            // Chunks are padded to an even length, so an odd size skips one more byte. Starting at
            // pos 12, a fmt chunk of size 16 moves pos to 36.
            pos += 8 + size + (size & 1);
        }
        return 0;
    }

    private static void putInt(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) {
            // Writes v little-endian, lowest byte first, over four bytes starting at the given
            // offset.
            b[at + i] = (byte) (v >> (8 * i));
        }
    }
}
