/*
 * Robolectric tests that drive the group screens of MainActivity and the create and edit
 * activities, then check both what the views show and what was written at database paths. The
 * groups fixture seeds three users, three friendships, three plans and three groups before main()
 * builds the activity, and detail opens whichever group is listed first. Several tests chain
 * activities: a click starts one, follow returns it, and returnResult hands its result back up so
 * the earlier screen shows the change.
 */
package com.zenvevo.lime;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.zenvevo.lime.activities.CreateGroupActivity;
import com.zenvevo.lime.activities.CreateGroupMemberActivity;
import com.zenvevo.lime.activities.EditGroupActivity;
import com.zenvevo.lime.activities.MainActivity;
import com.zenvevo.lime.fragments.GroupDetailFragment;
import com.zenvevo.lime.fragments.GroupFragment;
import com.zenvevo.lime.models.Group;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The groups list, a group's detail, making a group and editing one.
 */
public class GroupsTest extends AppHost {
    /**
     * Set far ahead so plans using it stay upcoming; PlanTest shows a plan dated in 2000 left out
     * of My Plans, so a past date here would change the counts checked below.
     */
    private static final String LATER = "31/12/2099, 18:00";

    /**
     * Zeta has a plan "me" hasn't answered and a canceled one; Beta an answered plan; alpha none.
     */
    private static MainActivity groups() throws Exception {
        // The flag reads as free today: Zeta holds me, ann and bob, its row shows "2 Members
        // Free!", and its detail lists Bob as the only busy member.
        user("ann", "Ann", true);
        user("bob", "Bob", false);
        user("cat", "Cat", true);
        friends("me", "ann");
        friends("me", "bob");
        friends("me", "cat");
        // Only ann has answered p1, so me's missing answer is what puts the badge "1" on Zeta.
        plan("p1", "Dinner", LATER, map("ann", "yes"), "me", "ann", "bob");
        plan("p2", "Lunch", LATER, map("ann", "yes"), "me", "ann", "bob");
        // Set after seeding, so p2 exists but is canceled; Zeta then counts 1 plan, not 2, and its
        // detail lists only Dinner.
        db("plans/p2/isCanceled").setValue(true);
        plan("p3", "Hike", LATER, map("me", "yes"), "me", "cat");
        // The groups are seeded as Zeta, alpha, Beta, which differs from the expected order, so
        // the order checked below comes from the screen's sorting and not from insertion.
        group("g1", "Zeta", new String[]{"p1", "p2"}, "me", "ann", "bob");
        group("g2", "alpha", new String[]{}, "me", "ann");
        group("g3", "Beta", new String[]{"p3"}, "me", "cat");
        return main();
    }

    /**
     * Opens the first listed row, which the ordering test shows is Zeta; idle() lets the queued
     * fragment change finish before the shown fragment is checked.
     */
    private static View detail(MainActivity main) throws Exception {
        View zeta = rows(shown(main).getView(), R.id.rvGroupList).get(0);
        zeta.performClick();
        idle();
        assertTrue(shown(main) instanceof GroupDetailFragment);
        return shown(main).getView();
    }

    /**
     * Zeta leads for its unanswered plan, Beta follows with an answered one, and alpha, with no
     * plans, comes last.
     */
    @Test
    public void groupsAreListedByUnansweredPlansThenPlansThenName() throws Exception {
        MainActivity main = groups();
        View groupList = shown(main).getView();
        assertEquals(Arrays.asList("Zeta", "Beta", "alpha"), column(groupList, R.id.rvGroupList, R.id.tvName));
        View zeta = rows(groupList, R.id.rvGroupList).get(0);
        assertEquals("1 Plans", text(zeta, R.id.tvPlans));
        assertEquals("1", text(zeta, R.id.tvBadge));
        assertEquals("2 Members Free!", text(zeta, R.id.tvMemberFree));
        // Beta's only plan, p3, already has me's yes, so its badge is hidden rather than showing
        // 0.
        assertEquals(View.GONE, rows(groupList, R.id.rvGroupList).get(1).findViewById(R.id.tvBadge).getVisibility());
        assertEquals("0 Plans", text(rows(groupList, R.id.rvGroupList).get(2), R.id.tvPlans));
        assertEquals(View.GONE, groupList.findViewById(R.id.tvNoGroup).getVisibility());
    }

    /**
     * An index entry under user-groups/me that matches no seeded group still leaves the list empty
     * and the label shown.
     */
    @Test
    public void noGroupsShowsTheEmptyLabelUntilARefreshFindsOne() throws Exception {
        db("user-groups/me/deleted").setValue(true);
        MainActivity main = main();
        View groupList = shown(main).getView();
        assertEquals(View.VISIBLE, groupList.findViewById(R.id.tvNoGroup).getVisibility());

        // Written after the screen was built, so it appears only once the pull-to-refresh reloads.
        group("g2", "alpha", new String[]{}, "me");
        pullToRefresh(groupList.findViewById(R.id.swRefreshGroup));
        assertEquals(Arrays.asList("alpha"), column(groupList, R.id.rvGroupList, R.id.tvName));
        assertEquals(View.GONE, groupList.findViewById(R.id.tvNoGroup).getVisibility());

        // Removing the whole index node empties the list again on the next refresh.
        db("user-groups/me").removeValue();
        pullToRefresh(groupList.findViewById(R.id.swRefreshGroup));
        assertEquals(Arrays.asList(), column(groupList, R.id.rvGroupList, R.id.tvName));
    }

    /**
     * Members are split by their free flag, with me counted as free, and the canceled Lunch is
     * left out of the plans.
     */
    @Test
    public void detailShowsValidPlansAndMembersAndAnAnswerClearsTheBadge() throws Exception {
        MainActivity main = groups();
        View detail = detail(main);
        assertEquals("Zeta", text(detail, R.id.tvGroupName));
        assertEquals("3 Members", text(detail, R.id.tvMemberCount));
        assertEquals(Arrays.asList("Dinner"), column(detail, R.id.rvPlans, R.id.tvPlanName));
        assertEquals(Arrays.asList("Ann", "Me"), column(detail, R.id.rvFreeToday, R.id.tvName));
        assertEquals(Arrays.asList("Bob"), column(detail, R.id.rvBusyToday, R.id.tvName));

        // Going on Dinner writes only me's answer; the next assert shows Ann's existing yes is
        // kept, not overwritten.
        rows(detail, R.id.rvPlans).get(0).findViewById(R.id.linGoing).performClick();
        idle();
        assertEquals("yes", read("plans/p1/membersRsvp/me"));
        assertEquals("yes", read("plans/p1/membersRsvp/ann"));

        // Back rebuilds the list, and with p1 now answered, Zeta's badge is hidden.
        main.onBackPressed();
        idle();
        assertTrue(shown(main) instanceof GroupFragment);
        assertEquals(View.GONE, rows(shown(main).getView(), R.id.rvGroupList).get(0).findViewById(R.id.tvBadge).getVisibility());
    }

    /**
     * Next needs both a name and a photo; a name alone, or a name after a canceled pick, leaves it
     * disabled.
     */
    @Test
    public void aGroupIsMadeWithANamePhotoAndFriends() throws Exception {
        MainActivity main = groups();
        click(shown(main).getView(), R.id.ivAddGroup);
        CreateGroupActivity create = follow(main, CreateGroupActivity.class);
        ((EditText) create.findViewById(R.id.etGroupName)).setText("Hikers");
        assertFalse(create.findViewById(R.id.tvNext).isEnabled());

        click(create, R.id.tvChangeGroupPhoto);
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Grants are set on the application shadow, and the result callback is called directly
        // with code 100 and both grants, so the photo choice dialog can open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        create.onRequestPermissionsResult(100, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        ((EditText) create.findViewById(R.id.etGroupName)).setText("Hikers");
        // The name is typed again so that only the missing photo can explain the disabled Next.
        assertFalse(create.findViewById(R.id.tvNext).isEnabled());

        // Permissions stay granted from the first attempt, so no second callback is sent here.
        click(create, R.id.tvChangeGroupPhoto);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        Intent pick = shadowOf(create).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 30 by 40 JPEG is written so the picked Uri points at a file that can be decoded.
        File photo = File.createTempFile("group", ".jpg");
        ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(create.findViewById(R.id.tvNext).isEnabled());

        click(create, R.id.tvNext);
        CreateGroupMemberActivity members = follow(create, CreateGroupMemberActivity.class);
        click(members, R.id.tvDone);
        assertEquals("Please choose at least one friend", ShadowToast.getTextOfLatestToast());
        // All three of me's friends are offered: Ann, Bob and Cat.
        assertEquals(Arrays.asList("Ann", "Bob", "Cat"), column(members.findViewById(android.R.id.content), R.id.rvMembers, R.id.tvName));
        // Rows 0 and 2 are Ann and Cat, so Bob stays out of the group.
        rows(members.findViewById(android.R.id.content), R.id.rvMembers).get(0).findViewById(R.id.chk_select).performClick();
        rows(members.findViewById(android.R.id.content), R.id.rvMembers).get(2).findViewById(R.id.chk_select).performClick();
        click(members, R.id.tvDone);

        // Results go back one screen at a time, from members to create and then from create to
        // main, whose list then holds the new group.
        returnResult(members, create);
        returnResult(create, main);
        View groupList = shown(main).getView();
        assertTrue(column(groupList, R.id.rvGroupList, R.id.tvName).contains("Hikers"));
        // Reads the fragment's static list at the row's index, which assumes that the list and the
        // rows share one order.
        Group hikers = GroupFragment.groupArrayList.get(column(groupList, R.id.rvGroupList, R.id.tvName).indexOf("Hikers"));
        String id = hikers.getId();
        assertEquals("Hikers", read("groups/" + id + "/name"));
        // me is added as a member without being picked, alongside Ann and Cat.
        assertEquals(map("me", true, "ann", true, "cat", true), read("groups/" + id + "/memberKeys"));
        for (String member : new String[]{"me", "ann", "cat"}) {
            assertEquals(true, read("user-groups/" + member + "/" + id));
        }
        // The stored photoUrl is a Uri string whose path names an existing file.
        assertTrue(new File(Uri.parse((String) read("groups/" + id + "/photoUrl")).getPath()).isFile());
    }

    @Test
    public void anEditRenamesAndChangesMembers() throws Exception {
        MainActivity main = groups();
        click(detail(main), R.id.tvEdit);
        EditGroupActivity edit = follow(main, EditGroupActivity.class);
        View screen = edit.findViewById(android.R.id.content);
        assertEquals("Zeta", ((EditText) edit.findViewById(R.id.etGroupName)).getText().toString());
        ((EditText) edit.findViewById(R.id.etGroupName)).setText("Zed");
        // Toggling rows 1 and 2 turns Bob off and Cat on, going by the member keys checked below;
        // Cat was not in Zeta before.
        rows(screen, R.id.rvMembers).get(1).findViewById(R.id.chk_select).performClick();
        rows(screen, R.id.rvMembers).get(2).findViewById(R.id.chk_select).performClick();
        click(edit, R.id.tvSave);

        assertEquals("Zed", read("groups/g1/name"));
        assertEquals(map("me", true, "ann", true, "cat", true), read("groups/g1/memberKeys"));
        assertEquals(true, read("user-groups/cat/g1"));
        // Bob's index entry is removed, not set to false.
        assertNull(read("user-groups/bob/g1"));
        returnResult(edit, main);
        assertTrue(shown(main) instanceof GroupFragment);
        // Zed still leads, since p1 is still unanswered by me.
        View zed = rows(shown(main).getView(), R.id.rvGroupList).get(0);
        assertEquals("Zed", text(zed, R.id.tvName));
        // me, ann and cat are all free, so the count rises from 2 to 3 once Bob is swapped for
        // Cat.
        assertEquals("3 Members Free!", text(zed, R.id.tvMemberFree));
    }

    /**
     * confirm() accepts the dialog that Leave opens, and leaving removes both links: me's index
     * entry and me's member key.
     */
    @Test
    public void leavingAGroupDropsItFromTheList() throws Exception {
        MainActivity main = groups();
        click(detail(main), R.id.tvEdit);
        EditGroupActivity edit = follow(main, EditGroupActivity.class);
        click(edit, R.id.tvLeaveGroup);
        confirm();

        assertNull(read("user-groups/me/g1"));
        assertFalse(((Map<?, ?>) read("groups/g1/memberKeys")).containsKey("me"));
        returnResult(edit, main);
        // Only Beta and alpha remain, in the same order as before.
        assertEquals(Arrays.asList("Beta", "alpha"), column(shown(main).getView(), R.id.rvGroupList, R.id.tvName));
    }
}
