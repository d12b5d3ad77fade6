/*
 * Seeds the database with users, two-way friendships and plans with RSVP answers, signs in as "me"
 * through AppHost.main, and drives the Friends tab, the add-friends search and a friend's detail.
 * Results are checked in the RecyclerView rows, laid out by rows and column, and in database
 * values fetched with read. friendsTab is the shared starting state. friendDetail opens a row by
 * position, so it depends on the list order the first test fixes.
 */
package com.zenvevo.lime;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zenvevo.lime.activities.AddFriendsActivity;
import com.zenvevo.lime.activities.MainActivity;
import com.zenvevo.lime.fragments.FriendDetailFragment;
import com.zenvevo.lime.fragments.FriendsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The friends list, adding and removing friends, and a friend's detail.
 */
public class FriendsTest extends AppHost {
    /**
     * A date far ahead, so every seeded plan is still in the future when the tests run.
     */
    private static final String LATER = "31/12/2099, 18:00";

    /**
     * Bob has a plan "me" hasn't answered, Cat two answered ones; Dan is not a friend.
     */
    static MainActivity friendsTab() throws Exception {
        // Cat is unavailable, so her row reads "Busy Today". Dan is never made a friend, so he
        // shows up only in the add-friends search.
        user("ann", "Ann", true);
        user("bob", "Bob", true);
        user("cat", "Cat", false);
        user("dan", "Dan", true);
        friends("me", "ann");
        friends("me", "bob");
        friends("me", "cat");
        // Only Bob answered p1, so "me" has one unanswered plan with Bob. p4 has three members and
        // is not counted for any friend.
        plan("p1", "Coffee", LATER, map("bob", "yes"), "me", "bob");
        plan("p2", "Run", LATER, map("me", "yes"), "me", "cat");
        plan("p3", "Swim", LATER, map("me", "no"), "me", "cat");
        plan("p4", "Party", LATER, map("ann", "yes"), "me", "ann", "bob");
        MainActivity main = main();
        click(main, R.id.llFriends);
        assertTrue(shown(main) instanceof FriendsFragment);
        return main;
    }

    static View friendDetail(MainActivity main, int row) {
        // rows lays the list out first, so the row at this index exists and can be clicked.
        rows(shown(main).getView(), R.id.rvFriendList).get(row).performClick();
        idle();
        assertTrue(shown(main) instanceof FriendDetailFragment);
        return shown(main).getView();
    }

    @Test
    public void friendsAreListedByPendingPlansThenPlansThenName() throws Exception {
        View friendList = shown(friendsTab()).getView();
        // Bob has 1 plan, which is pending. Cat has 2 answered plans. Ann has only the
        // three-member p4. So Bob comes first on pending, then Cat on plan count, then Ann.
        assertEquals(Arrays.asList("Bob", "Cat", "Ann"), column(friendList, R.id.rvFriendList, R.id.tvName));
        List<View> rows = rows(friendList, R.id.rvFriendList);
        assertEquals("1 Plans", text(rows.get(0), R.id.tvPlans));
        assertEquals("1", text(rows.get(0), R.id.tvCount));
        assertEquals("2 Plans", text(rows.get(1), R.id.tvPlans));
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.tvCount).getVisibility());
        assertEquals("Busy Today", text(rows.get(1), R.id.tvFreeStatus));
        assertEquals("Free Today!", text(rows.get(2), R.id.tvFreeStatus));
    }

    @Test
    public void noFriendsShowsTheEmptyLabelUntilARefreshFindsOne() throws Exception {
        MainActivity main = main();
        click(main, R.id.llFriends);
        View friendList = shown(main).getView();
        // The empty label shows because "me" has no friends yet; the data added below is not seen
        // until a refresh.
        assertEquals(View.VISIBLE, friendList.findViewById(R.id.tvNoFriend).getVisibility());

        user("ann", "Ann", true);
        user("bob", "Bob", true);
        friends("me", "ann");
        friends("me", "bob");
        // The rsvp map is null, so "me" has not answered and Ann gets a pending count of 1. That
        // puts Ann ahead of Bob, who has no plans.
        plan("p1", "Coffee", LATER, null, "me", "ann");
        pullToRefresh(friendList.findViewById(R.id.swRefreshFriend));
        assertEquals(Arrays.asList("Ann", "Bob"), column(friendList, R.id.rvFriendList, R.id.tvName));
        assertEquals("1", text(rows(friendList, R.id.rvFriendList).get(0), R.id.tvCount));
        assertEquals(View.GONE, friendList.findViewById(R.id.tvNoFriend).getVisibility());
    }

    @Test
    public void searchedUsersAreAddedAndRemovedOnBothSides() throws Exception {
        MainActivity main = friendsTab();
        click(shown(main).getView(), R.id.tvAddFriend);
        AddFriendsActivity add = follow(main, AddFriendsActivity.class);
        View screen = add.findViewById(android.R.id.content);
        ((EditText) add.findViewById(R.id.etSearch)).setText("AN");
        assertEquals(Arrays.asList("Ann", "Dan"), column(screen, R.id.rvFriends, R.id.tvName));
        assertTrue(((CheckBox) rows(screen, R.id.rvFriends).get(0).findViewById(R.id.chk_select)).isChecked());
        assertFalse(((CheckBox) rows(screen, R.id.rvFriends).get(1).findViewById(R.id.chk_select)).isChecked());

        // Checking Dan writes both friendship entries and sends him a notification, which the
        // toast reports. Unchecking Ann deletes both of her entries.
        rows(screen, R.id.rvFriends).get(1).findViewById(R.id.chk_select).performClick();
        idle();
        assertEquals(true, read("user-friends/me/dan"));
        assertEquals(true, read("user-friends/dan/me"));
        assertEquals("Send Notification Success", ShadowToast.getTextOfLatestToast());

        rows(screen, R.id.rvFriends).get(0).findViewById(R.id.chk_select).performClick();
        idle();
        assertNull(read("user-friends/me/ann"));
        assertNull(read("user-friends/ann/me"));

        click(add, R.id.btnDone);
        // Done returns a result to the tab, which reloads. Ann is gone, and Dan is added last
        // because he has no plans.
        returnResult(add, main);
        assertEquals(Arrays.asList("Bob", "Cat", "Dan"), column(shown(main).getView(), R.id.rvFriendList, R.id.tvName));
    }

    @Test
    public void detailShowsTheTwoMemberPlansAndAnAnswerClearsTheBadge() throws Exception {
        MainActivity main = friendsTab();
        View detail = friendDetail(main, 0);
        assertEquals("Bob", text(detail, R.id.tv_friendName));
        assertEquals("Free Today!", text(detail, R.id.tv_status));
        assertEquals(Arrays.asList("Coffee"), column(detail, R.id.rv_plans, R.id.tvPlanName));
        assertEquals("Individual Plans (1)", text(detail, R.id.tvPlanCount));

        // Tapping Going on the Coffee row writes "yes" for me in p1's membersRsvp. Back on the
        // list, Bob's badge is gone, Bob is still the first row and Cat still shows 2 Plans.
        rows(detail, R.id.rv_plans).get(0).findViewById(R.id.linGoing).performClick();
        idle();
        assertEquals("yes", read("plans/p1/membersRsvp/me"));
        main.onBackPressed();
        idle();
        View bob = rows(shown(main).getView(), R.id.rvFriendList).get(0);
        assertEquals("Bob", text(bob, R.id.tvName));
        assertEquals(View.GONE, bob.findViewById(R.id.tvCount).getVisibility());
        assertEquals("2 Plans", text(rows(shown(main).getView(), R.id.rvFriendList).get(1), R.id.tvPlans));
    }

    @Test
    public void removingAFriendDropsBothSidesAndTheirPlanKeys() throws Exception {
        MainActivity main = friendsTab();
        // Removing Bob needs the dialog's confirm. It deletes both friendship entries and both
        // user-plans keys for p1, the two-member plan the pair shared.
        click(friendDetail(main, 0), R.id.tvRemoveFriend);
        confirm();
        assertNull(read("user-friends/me/bob"));
        assertNull(read("user-friends/bob/me"));
        assertNull(read("user-plans/me/p1"));
        assertNull(read("user-plans/bob/p1"));
        assertTrue(shown(main) instanceof FriendsFragment);
        // Bob's row is gone; Cat and Ann keep their order.
        assertEquals(Arrays.asList("Cat", "Ann"), column(shown(main).getView(), R.id.rvFriendList, R.id.tvName));
    }
}
