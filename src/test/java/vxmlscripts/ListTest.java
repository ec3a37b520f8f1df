/*
 * Covers distribution lists through the JSP flow: private lists that a subscriber builds, names,
 * hears and deletes, and public lists whose deletion depends on ownership or a management
 * permission. Members are picked by first running a directory search that leaves its matches in a
 * session array named found, then naming an index in that array when adding or removing. Outcomes
 * are read from the success and deleted variables of the returned pages and cross-checked in the
 * lists, list_members and audit tables. Seeded private lists use type 32 and public ones type 16.
 */
package vxmlscripts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import org.junit.Test;

public class ListTest extends WebTest {

    /**
     * Searches by extension number only, with name and private search off, and stores the matches
     * under the array name found for the later change call.
     */
    private void find(Call call, String extension) throws Exception {
        call.get("entitySearch.jsp", "lang", "ENU", "dialled_number", extension, "name_append", "false", "dial_by_name", "false",
                "private_search", "false", "arrName", "found");
    }

    /**
     * Adds or removes entry 0 of found to or from the list with the given number, and creating
     * asks for the list to be made first. Returns the page's success variable, which is "true" or
     * an error token.
     */
    private String change(Call call, String fn, String list, boolean creating, String type) throws Exception {
        return var(call.get("addRemoveListMember.jsp", "fn_type", fn, "selected_member", "0", "arrName", "found", "selected_list", list,
                "creating", String.valueOf(creating), "list_type", type), "success");
    }

    @Test
    public void buildsNamesHearsAndDeletesAPrivateList() throws Exception {
        subscriber("alice", "1001", "1234");
        subscriber("bob", "1002", "1234");
        subscriber("carol", "1003", "1234");
        Call call = new Call();
        call.login("1001", "1234");
        find(call, "1002");
        assertEquals("true", change(call, "add", "1", true, "Private"));
        // Creating list 1 a second time yields list_create_error instead of a duplicate.
        assertEquals("list_create_error", change(call, "add", "1", true, "Private"));
        find(call, "1003");
        assertEquals("true", change(call, "add", "1", false, "Private"));
        find(call, "1002");
        assertEquals("true", change(call, "remove", "1", false, "Private"));
        // Bob was just removed, so removing him again gives entity_error; list 2 was never
        // created, so adding to it gives list_not_avail_error.
        assertEquals("entity_error", change(call, "remove", "1", false, "Private"));
        assertEquals("list_not_avail_error", change(call, "add", "2", false, "Private"));
        // After these steps only carol is left in alice's list 1.
        assertEquals("carol", value("SELECT member_id FROM list_members JOIN lists ON id = list_id WHERE owner_id = 'alice' AND number = '1'"));

        byte[] name = "list one".getBytes("UTF-8");
        // Stores the eight bytes of "list one" as the spoken name of list 1; spokenname$.size
        // matches that byte length, and next_page is where the page continues.
        String saved = call.get("saveprivspokenname.jsp", "spokenname", String.valueOf(audio(name)), "spokenname$.size", "8",
                "next_page", "main_dlist.vxml#done", "prev_page", "main_dlist.vxml#back", "application.selected_list", "1",
                "listType", "Private", "application.creating", "false");
        assertTrue(saved, saved.contains("main_dlist.vxml#done"));
        assertArrayEquals(name, (byte[]) value("SELECT spoken_name FROM lists WHERE number = '1'"));
        // The same request without listType must end in error.vxml, and the regex rejects output
        // in which one block opens directly inside another.
        String unnamed = call.get("saveprivspokenname.jsp", "spokenname", String.valueOf(audio(name)), "spokenname$.size", "8",
                "next_page", "main_dlist.vxml#done", "prev_page", "main_dlist.vxml#back", "application.selected_list", "1",
                "application.creating", "false");
        assertTrue(unnamed, unnamed.contains("error.vxml") && !unnamed.matches("(?s).*<block>\\s*<block>.*"));

        Object id = value("SELECT id FROM lists WHERE number = '1'");
        String heard = call.get("hear_private_list.jsp");
        // The spoken name URL of a private list combines the owner id with the list's database id.
        assertTrue(heard, heard.contains("AvSubSetupMenu'+lang+115+'.wav") && heard.contains("SpokenName=entity:private+list:alice:" + id));

        String deleted = call.get("deleteList.jsp", "lang", "ENU", "user_id", String.valueOf(id), "list_type", "Private");
        assertEquals("true", var(deleted, "deleted"));
        // A second delete of the same id finds no list, and hearing the private list afterwards
        // sends the caller back to the list menu's main form.
        assertEquals("list_not_avail_error", var(call.get("deleteList.jsp", "lang", "ENU", "user_id", String.valueOf(id), "list_type", "Private"), "deleted"));
        assertTrue(call.get("hear_private_list.jsp").contains("main_dlist.vxml#main"));
    }

    @Test
    public void publicListsAreHeardAndTheirChangesAudited() throws Exception {
        subscriber("alice", "1001", "1234");
        subscriber("bob", "1002", "1234");
        // Seeds an everyone list numbered 9, so a public list other than the new one exists.
        sql("INSERT INTO lists (type, number, everyone) VALUES (16, '9', true)");
        Call call = new Call();
        call.login("1001", "1234");
        find(call, "1002");
        assertEquals("true", change(call, "add", "5", true, "Public"));
        // Creating public list 5 with bob as its first member leaves two success audit rows for
        // alice ending in "distribution list 5".
        assertEquals(2L, count("SELECT count(*) FROM audit WHERE user_id = 'alice' AND status = 'success' AND info LIKE '%distribution list 5'"));
        String heard = call.get("hear_public_list.jsp");
        // The list is announced by its number, and with no recorded name no spoken name URL is
        // emitted.
        assertTrue(heard, heard.contains("AvSubDistList'+lang+'065.wav") && heard.contains("value expr=\"'5'\"")
                && !heard.contains("SpokenName=entity:public+list"));
        assertEquals("false", var(call.get("checkEveryone.jsp"), "iseveryone"));
    }

    /**
     * Loads the public list with this number through the collection helper and stores it for the
     * call under "list" plus the number and as currentList. It then deletes the list by database
     * id and returns deleted. The manage flag travels only as a request parameter.
     */
    private String deletePublic(Call call, String number, boolean manage) throws Exception {
        Object list = AesopCollectionHelper.getCollectionByNumber(number, 16, null, null, 4).get(0);
        store(call, "list" + number, list);
        store(call, "currentList", list);
        return var(call.get("deleteList.jsp", "lang", "ENU", "user_id", String.valueOf(value("SELECT id FROM lists WHERE number = ?", number)),
                "list_type", "Public", "calling_ext_num", "list" + number, "manage_pub_list", String.valueOf(manage)), "deleted");
    }

    @Test
    public void publicListsAreDeletedByTheirOwnerOrAManagerButNeverEveryone() throws Exception {
        subscriber("alice", "1001", "1234");
        sql("INSERT INTO lists (type, number, owner_id) VALUES (16, '5', 'alice'), (16, '6', NULL)");
        sql("INSERT INTO lists (type, number, everyone) VALUES (16, '9', true)");
        Call call = new Call();
        call.login("1001", "1234");
        assertEquals("false", var(call.get("root.jsp"), "manage_pub_list"));
        // List 6 has no owner and alice lacks the permission, so manage_pub_list=true in the
        // request is not enough and deletion is refused.
        assertEquals("false", deletePublic(call, "6", true));
        // Alice owns list 5, so it is deleted without management rights.
        assertEquals("true", deletePublic(call, "5", false));
        // Granting voicemail.lists.public turns manage_pub_list on at the next root page, which
        // lets alice delete the ownerless list 6.
        sql("INSERT INTO permissions VALUES ('alice', 'voicemail.lists.public')");
        assertEquals("true", var(call.get("root.jsp"), "manage_pub_list"));
        assertEquals("true", deletePublic(call, "6", false));
        // The everyone list is refused even with the permission; since it is now currentList,
        // checkEveryone reports true.
        assertEquals("false", deletePublic(call, "9", true));
        assertEquals("true", var(call.get("checkEveryone.jsp"), "iseveryone"));
        // Only list 9 survives, and each of the two refusals (list 6 first, list 9 later) left an
        // authorization-failure audit row.
        assertEquals(1L, count("SELECT count(*) FROM lists"));
        assertEquals(2L, count("SELECT count(*) FROM audit WHERE status = 'authorization-failure'"));
        // Clearing the stored AAAContext makes root.jsp report no management right, even though
        // the permission row stays.
        store(call, "AAAContext", null);
        assertEquals("false", var(call.get("root.jsp"), "manage_pub_list"));
    }

    @Test
    public void privateListsAreLimitedPerOwner() throws Exception {
        subscriber("alice", "1001", "1234");
        subscriber("bob", "1002", "1234");
        // Gives bob 100 private lists numbered 1 to 100, while alice has none.
        sql("INSERT INTO lists (type, number, owner_id) SELECT 32, i::text, 'bob' FROM generate_series(1, 100) i");
        Call alice = new Call();
        alice.login("1001", "1234");
        find(alice, "1002");
        assertEquals("true", change(alice, "add", "1", true, "Private"));
        Call bob = new Call();
        bob.login("1002", "1234");
        find(bob, "1001");
        // Bob's 101st list hits the limit, while alice's first list just before it succeeded, so
        // the limit counts per owner.
        assertEquals("list_limit_error", change(bob, "add", "101", true, "Private"));
    }

    @Test
    public void aFullListRefusesMembers() throws Exception {
        subscriber("alice", "1001", "1234");
        subscriber("bob", "1002", "1234");
        sql("INSERT INTO lists (id, type, number, owner_id) VALUES (3, 32, '1', 'alice')");
        // Fills list 3 with 100 members, so it is full before bob is offered.
        sql("INSERT INTO list_members SELECT 3, 1, 'member' || i FROM generate_series(1, 100) i");
        Call call = new Call();
        call.login("1001", "1234");
        find(call, "1002");
        assertEquals("list_limit_error", change(call, "add", "1", false, "Private"));
        // Appends external number 5999 to found after bob, so it sits at index 1.
        call.get("setRecepients.jsp", "fn_type", "save_external", "external_extension", "5999", "recArrName", "found");
        // The external entry gets restricted_member rather than list_limit_error, so that refusal
        // comes before the size check on a full list.
        assertEquals("restricted_member", var(call.get("addRemoveListMember.jsp", "fn_type", "add", "selected_member", "1", "arrName", "found",
                "selected_list", "1", "creating", "false", "list_type", "Private"), "success"));
    }
}
