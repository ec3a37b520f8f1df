package vxmlscripts;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.catalina.Context;
import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.Session;
import org.apache.catalina.Wrapper;
import org.apache.catalina.loader.WebappLoader;
import org.apache.catalina.startup.Embedded;
import org.junit.Before;

/**
 * Serves src/main/webapp in an embedded Tomcat 6 (with Jasper's own jsp servlet, as Tomcat's default
 * web.xml has it) and plays the voice browser: one Call per telephone call, keeping its session cookie.
 * Each test starts from empty tables and the schema's settings.
 */
public abstract class WebTest {

    /**
     * All tests share one server on this fixed port.
     */
    static final int PORT = 18080;
    static final String DB = System.getProperty("voicemail.db.url", "jdbc:postgresql://localhost:5432/voicemail");
    private static Embedded tomcat;
    private static Context context;

    @Before
    public void resetDatabase() throws Exception {
        // Tomcat and the schema are built once per JVM. Later tests only empty the tables and
        // restore the settings.
        if (tomcat == null) {
            sql("DROP SCHEMA public CASCADE");
            sql("CREATE SCHEMA public");
            tomcat = new Embedded();
            File base = new File("target/tomcat-test");
            base.mkdirs();
            tomcat.setCatalinaHome(base.getAbsolutePath());
            Engine engine = tomcat.createEngine();
            engine.setDefaultHost("localhost");
            Host host = tomcat.createHost("localhost", base.getAbsolutePath());
            engine.addChild(host);
            context = tomcat.createContext("", new File("src/main/webapp").getAbsolutePath());
            WebappLoader loader = new WebappLoader(WebTest.class.getClassLoader());
            // Parent-first loading, so the webapp uses the test classpath's classes.
            loader.setDelegate(true);
            context.setLoader(loader);
            Wrapper jsp = context.createWrapper();
            jsp.setName("jsp");
            jsp.setServletClass("org.apache.jasper.servlet.JspServlet");
            jsp.setLoadOnStartup(3);
            context.addChild(jsp);
            host.addChild(context);
            tomcat.addEngine(engine);
            tomcat.addConnector(tomcat.createConnector("127.0.0.1", PORT, false));
            tomcat.start();
            // This first request must leave system_settings in place, because the snapshot below
            // copies it.
            new Call().get("systemLangID.jsp");
            sql("CREATE TABLE test_settings AS SELECT * FROM system_settings");
        }
        // CASCADE also empties any table that references these.
        sql("TRUNCATE users, mailboxes, messages, remote_messages, lists, locations, remote_users, restricted_numbers, audit CASCADE");
        // Only names present in the snapshot are reset. Rows added after it keep their value.
        sql("UPDATE system_settings s SET value = t.value FROM test_settings t WHERE s.name = t.name");
    }

    static Connection connect() throws Exception {
        // Every statement uses a fresh connection in autocommit mode, so the pages see it at once.
        return DriverManager.getConnection(DB, "voicemail", "voicemail");
    }

    static void sql(String statement, Object... args) throws Exception {
        try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(statement)) {
            for (int i = 0; i < args.length; i++) {
                // JDBC parameters are numbered from 1.
                ps.setObject(i + 1, args[i]);
            }
            ps.execute();
        }
    }

    /** The first column of the first row, or null. */
    static Object value(String query, Object... args) throws Exception {
        try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(query)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getObject(1) : null;
            }
        }
    }

    static long count(String query, Object... args) throws Exception {
        // This throws NullPointerException when no row or a null comes back, so use it only with
        // aggregate queries.
        return ((Number) value(query, args)).longValue();
    }

    private static Session session(Call call) throws Exception {
        // The session id is the cookie value after the first '='. The call must already hold a
        // cookie.
        return context.getManager().findSession(call.cookie.substring(call.cookie.indexOf('=') + 1));
    }

    /** Puts a value in the call's HTTP session, where a page reads what no page of this project stores. */
    static void store(Call call, String name, Object value) throws Exception {
        session(call).getSession().setAttribute(name, value);
    }

    /** A value of the call's HTTP session. */
    static Object stored(Call call, String name) throws Exception {
        return session(call).getSession().getAttribute(name);
    }

    /** Ends the call's HTTP session as Tomcat's timeout does. */
    static void expire(Call call) throws Exception {
        session(call).expire();
    }

    /** A recording, as the voice browser stores it. */
    static int audio(byte[] bytes) throws Exception {
        // lo_from_bytea with oid 0 lets the server pick a new oid.
        return ((Number) value("SELECT lo_from_bytea(0, ?)::int", bytes)).intValue();
    }

    static int audio(String text) throws Exception {
        return audio(text.getBytes("UTF-8"));
    }

    static boolean audioExists(int oid) throws Exception {
        // setObject sends an int, hence the cast to oid.
        return value("SELECT 1 FROM pg_largeobject_metadata WHERE oid = ?::oid", oid) != null;
    }

    /** A subscriber with a personal mailbox of the same id. */
    static void subscriber(String id, String extension, String pin) throws Exception {
        sql("INSERT INTO users (user_id, extension, full_name, pin) VALUES (?, ?, ?, ?)", id, extension, id, pin);
        sql("INSERT INTO mailboxes (mailbox_id, owner_id) VALUES (?, ?)", id, id);
    }

    static void setting(String name, String value) throws Exception {
        sql("UPDATE system_settings SET value = ? WHERE name = ?", value, name);
    }

    /** The value of the last <var name="name" expr="..."/> in the page, without quotes. */
    static String var(String page, String name) {
        // Optional single quotes around the value are dropped, so expr="'3'" gives 3. Values
        // containing quotes are not matched.
        Matcher m = Pattern.compile("<var\\s+name\\s*=\\s*\"" + Pattern.quote(name) + "\"\\s+expr\\s*=\\s*\"'?([^\"']*)'?\"").matcher(page);
        String value = null;
        // The last match wins, so a redefined var reports its final value.
        while (m.find()) {
            value = m.group(1);
        }
        assertTrue("no var " + name + " in " + page, value != null);
        return value;
    }

    /** One telephone call: the pages it fetches share its HTTP session. */
    static class Call {
        String cookie;

        /** Posts the parameters (name, value, ...) to a page and returns the body. */
        String get(String page, String... params) throws Exception {
            StringBuilder form = new StringBuilder();
            // A trailing name without a value is ignored.
            for (int i = 0; i + 1 < params.length; i += 2) {
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/vxmlscripts/" + page).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (cookie != null) {
                c.setRequestProperty("Cookie", cookie);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            String set = c.getHeaderField("Set-Cookie");
            if (set != null) {
                // Keeps only name=value, so "JSESSIONID=A1; Path=/" gives "JSESSIONID=A1".
                cookie = set.split(";")[0];
            }
            // Error bodies are returned too, so tests can assert on them.
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            // The status code is the first line, and callers test it with startsWith("200").
            return c.getResponseCode() + "\n" + body.toString("UTF-8");
        }

        /** Logs in as the subscriber of this extension with this PIN; the page's flag. */
        String login(String extension, String pin) throws Exception {
            get("defaultLangID.jsp");
            get("extValidation.jsp", "ext_num", extension);
            return var(get("validate_password.jsp", "ext_num", extension, "passwd", pin, "calling_num", "5550000",
                    "called_num", "5559999", "guid", "call-1"), "flag");
        }
    }
}
