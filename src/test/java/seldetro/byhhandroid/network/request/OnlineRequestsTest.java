/*
 * Logs in bob and then alice, so both hold sessions. It asks for the online counts and the online
 * friends at once. The expected values come from the store: which of four known names are online,
 * and which of alice's friends are among them.
 */
package seldetro.byhhandroid.network.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import seldetro.byhhandroid.AppTestCase;
import seldetro.byhhandroid.beans.OnlineFriendsInfo;

/** The online count and the online friends, as the app would ask for them once logged in. */
public class OnlineRequestsTest extends AppTestCase {

    @Test
    public void onlineCountAndOnlineFriendsComeFromTheSessions() {
        login("bob");
        login("alice");
        Map<?, ?>[] count = new Map[1];
        Map<?, ?>[] friends = new Map[1];
        // Both requests run together; the callbacks keep only the result, and the wait ends once
        // both have answered.
        GetOnlineNumRequest.execute(RuntimeEnvironment.getApplication(), (result, error) -> count[0] = result);
        GetOnlineFriendsRequest.execute(RuntimeEnvironment.getApplication(), (result, error) -> friends[0] = result);
        assertTrue(waitFor(() -> count[0] != null && friends[0] != null));

        List<String> online = new ArrayList<>(Arrays.asList("alice", "bob", "carol", "sysop"));
        // Keeps only the names the store reports as online.
        online.removeIf(user -> !server().store().online(user));
        List<String> onlineFriends = server().store().friends("alice");
        // Leaves alice's friends who are online; bob must be one, since he logged in above.
        onlineFriends.retainAll(online);
        assertTrue(onlineFriends.contains("bob"));
        // allNum and friendsNum come back as decimal strings.
        assertEquals(String.valueOf(online.size()), count[0].get("allNum"));
        assertEquals(String.valueOf(onlineFriends.size()), count[0].get("friendsNum"));
        List<String> shown = new ArrayList<>();
        for (Object info : (List<?>) friends[0].get("result_data")) {
            shown.add(((OnlineFriendsInfo) info).getUserId());
            // Every friend in the answer must carry the status 在线.
            assertEquals("在线", ((OnlineFriendsInfo) info).getStatus());
        }
        // Both lists are sorted before comparing, so the order of friends in the answer is not
        // checked.
        Collections.sort(onlineFriends);
        Collections.sort(shown);
        assertEquals(onlineFriends, shown);
    }
}
