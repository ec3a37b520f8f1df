/*
 * Tests lookups of users and locations on a remote gateway, and sending messages to them. A Python
 * gateway process is started once for the class on port 18081 with directory data from a JSON
 * file, and is destroyed after all tests. Before each test the settings point the system at that
 * port with local location 1000, and alice is created. Remote users and locations found by a
 * lookup are copied into remote_users and locations, and later queries and spoken name recording
 * rely on those rows.
 */
package vxmlscripts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.Socket;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs against the gateway stand-in (stubs/umg_gateway.py) serving stubs/directory.json. */
public class RemoteTest extends WebTest {

    /**
     * Shared by every test in the class; started in startGateway and destroyed in stopGateway.
     */
    private static Process gateway;

    @BeforeClass
    public static void startGateway() throws Exception {
        gateway = new ProcessBuilder("python3", "stubs/umg_gateway.py", "--port", "18081", "--data", "stubs/directory.json")
                .inheritIO().start();
        // Polls the port up to 100 times, 100 ms apart (about ten seconds in all), and returns on
        // the first connection that succeeds; try-with-resources closes each probe socket at once.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", 18081)) {
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopGateway() {
        gateway.destroy();
    }

    /**
     * Runs before each test, so every test starts with the gateway port, the local location and
     * alice in place.
     */
    @Before
    public void pointAtTheGateway() throws Exception {
        setting("umg_http_port", "18081");
        setting("local_location_id", "1000");
        subscriber("alice", "1001", "1234");
    }

    /**
     * Looks up a number or, with byName, a name, leaving the matches in found and returning
     * number_of_matches.
     */
    private String lookup(Call call, String number, boolean byName) throws Exception {
        return var(call.get("umgLookup.jsp", "dialled_number", number, "application.dial_by_name", String.valueOf(byName),
                "application.name_append", "false", "arrName", "found", "hasRemoteLookupPrompt", "true"), "number_of_matches");
    }

    @Test
    public void findsRemoteUsersByNumberAndNameAndSendsToThem() throws Exception {
        Call call = new Call();
        call.login("1001", "1234");
        assertEquals("1", lookup(call, "21234", false));
        // Saving entry 0 of found as a recipient stores the remote user with its location 2000,
        // and that location's domain, locally.
        call.get("setRecepients.jsp", "fn_type", "save", "arrName", "found", "selected_recepient", "0", "recArrName", "recepientArray");
        assertEquals("2000", value("SELECT location_id FROM remote_users WHERE id = 'sj-dana'"));
        assertEquals("sj.example.com", value("SELECT domain FROM locations WHERE id = '2000'"));

        // A second remote user at the same location, extension 9999, is added as another
        // recipient.
        assertEquals("1", lookup(call, "29999", false));
        call.get("setRecepients.jsp", "fn_type", "save", "arrName", "found", "selected_recepient", "0", "recArrName", "recepientArray");

        // Records a message and saves it with fn_type 2, which sends it to both recipients and
        // gives two remote_messages rows at location 2000.
        call.get("tempRecordedMsg.jsp", "func_type", "save", "next_form", "x", "submsg", String.valueOf(audio("to remote")), "submsg$.size", "8000");
        call.get("saveMessage.jsp", "fn_type", "2", "application.msgtype", "1", "application.urgent_msg", "false",
                "application.private_msg", "false", "application.future_delivery", "false");
        assertEquals(2L, count("SELECT count(*) FROM remote_messages WHERE location_id = '2000' AND extension IN ('1234', '9999')"));

        Call byName = new Call();
        byName.login("1001", "1234");
        // A by-name lookup on a new call finds the same user, and the row count stays at one, so
        // the stored user is not duplicated.
        assertEquals("1", lookup(byName, "5333", true));
        assertEquals(1L, count("SELECT count(*) FROM remote_users WHERE id = 'sj-dana'"));
    }

    @Test
    public void locationLookupAddsABroadcastRecipient() throws Exception {
        Call call = new Call();
        call.login("1001", "1234");
        // Looking up location 3000 finds one match with no spoken name yet, and stores the
        // location locally with abbreviation NY.
        String found = call.get("umgLookup.jsp", "dialled_number", "3000", "isLocationLookup", "true");
        assertEquals("1", var(found, "number_of_matches"));
        assertEquals("null", var(found, "locnSpkn"));
        assertEquals("NY", value("SELECT abbreviation FROM locations WHERE id = '3000'"));
        // The found location becomes broadcast recipient 1.
        assertEquals("3000", var(call.get("bctRecipients.jsp", "func_type", "getrecipient", "recipient_num", "1"), "result"));

        // After a name is recorded for 3000 the lookup returns its spoken name URL, while 2000,
        // which has none, still gives null.
        call.get("remoteNames.jsp", "func", "save_message", "type", "location", "id", "3000", "spokenname",
                String.valueOf(audio("new york")), "spokenname$.size", "8", "nextpage", "admin_menu.vxml#names");
        assertEquals("SpokenName=location:3000", var(call.get("umgLookup.jsp", "dialled_number", "3000", "isLocationLookup", "true"), "locnSpkn"));
        assertEquals("null", var(call.get("umgLookup.jsp", "dialled_number", "2000", "isLocationLookup", "true"), "locnSpkn"));
    }

    @Test
    public void recordsSpokenNamesOfRemoteLocationsAndUsers() throws Exception {
        // Seeds location 2000 and its user directly instead of through a lookup.
        sql("INSERT INTO locations (id, abbreviation) VALUES ('2000', 'SJ')");
        sql("INSERT INTO remote_users (id, location_id, extension, full_name) VALUES ('sj-dana', '2000', '1234', 'Dana Lee')");
        Call call = new Call();
        call.login("1001", "1234");
        String valid = call.get("remoteNames.jsp", "func", "validate", "type", "location", "id", "2000");
        assertEquals("true", var(valid, "isValid"));
        assertEquals("false", var(valid, "hasSpokenName"));
        byte[] name = "san jose".getBytes("UTF-8");
        // The page continues to the given nextpage, and the stored bytes equal the eight bytes
        // sent.
        assertTrue(call.get("remoteNames.jsp", "func", "save_message", "type", "location", "id", "2000", "spokenname",
                String.valueOf(audio(name)), "spokenname$.size", "8", "nextpage", "admin_menu.vxml#names").contains("admin_menu.vxml#names"));
        assertEquals("true", var(call.get("remoteNames.jsp", "func", "validate", "type", "location", "id", "2000"), "hasSpokenName"));
        assertArrayEquals(name, (byte[]) value("SELECT spoken_name FROM locations WHERE id = '2000'"));

        // A remote user is addressed by extension 1234, but its spoken name URL uses its id
        // sj-dana.
        call.get("remoteNames.jsp", "func", "save_message", "type", "remoteuser", "id", "1234", "spokenname",
                String.valueOf(audio("dana")), "spokenname$.size", "4", "nextpage", "admin_menu.vxml#names");
        String user = call.get("remoteNames.jsp", "func", "validate", "type", "remoteuser", "id", "1234");
        assertEquals("true", var(user, "hasSpokenName"));
        assertEquals("SpokenName=entity:remote+user:sj-dana", var(user, "spokenNameURL"));
        // The two recordings, one for the location and one for the user, leave one audit row each.
        assertEquals(2L, count("SELECT count(*) FROM audit WHERE info LIKE 'record remote % spoken name'"));

        // With config_disabled set, saving redirects to the config_disabled form and the stored
        // name stays unchanged; a call without login gets a response starting with 500.
        setting("config_disabled", "true");
        assertTrue(call.get("remoteNames.jsp", "func", "save_message", "type", "location", "id", "2000", "spokenname",
                String.valueOf(audio("other")), "spokenname$.size", "5", "nextpage", "admin_menu.vxml#names").contains("admin_menu.vxml#config_disabled"));
        assertArrayEquals(name, (byte[]) value("SELECT spoken_name FROM locations WHERE id = '2000'"));
        assertTrue(new Call().get("remoteNames.jsp", "func", "validate", "type", "location", "id", "2000").startsWith("500"));
    }

    @Test
    public void gatewaySettings() throws Exception {
        Call call = new Call();
        call.login("1001", "1234");
        // With default settings the gateway reports remote lookup and a TUI prompt but no default
        // route, at address 127.0.0.1.
        String settings = call.get("umgSettings.jsp");
        assertEquals("true", var(settings, "hasRemoteLookup"));
        assertEquals("true", var(settings, "hasTuiPrompt"));
        assertEquals("false", var(settings, "hasDefaultRoute"));
        assertEquals("127.0.0.1", var(settings, "activeUmgIP"));
        // Setting umg_config to 2 turns remote lookup off on the next request.
        setting("umg_config", "2");
        assertEquals("false", var(call.get("umgSettings.jsp"), "hasRemoteLookup"));
    }
}
