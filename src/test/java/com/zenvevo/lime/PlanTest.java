/*
 * Robolectric tests of making, editing and canceling plans from a friend's detail, a group's
 * detail and My Plans. fillAndSave fills the plan form through its real pickers and returns the
 * plan the activity hands back, and assertStored then compares the whole stored node. Each test
 * follows the result back to the screen it started from and checks that its list or counts changed
 * to match.
 */
package com.zenvevo.lime;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.zenvevo.lime.activities.CreatePlanActivity;
import com.zenvevo.lime.activities.MainActivity;
import com.zenvevo.lime.activities.PlanDetailActivity;
import com.zenvevo.lime.activities.PlanListActivity;
import com.zenvevo.lime.fragments.GroupDetailFragment;
import com.zenvevo.lime.fragments.PlanDetailFragment;
import com.zenvevo.lime.models.Plan;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Making and editing plans, a plan's detail, and My Plans.
 */
public class PlanTest extends AppHost {
    /**
     * The day/month/year, hour:minute form matches the stored dateTime checked below, and the edit
     * screen splits it into its date and time fields.
     */
    private static final String LATER = "31/12/2099, 18:00";

    /**
     * Sets the text directly, with no picker, so it is used only for the plain text fields.
     */
    private static void type(CreatePlanActivity create, int id, String text) {
        ((EditText) create.findViewById(id)).setText(text);
    }

    /**
     * Fills the plan screen as a user would, the date and time with the pickers, and saves.
     */
    private static Plan fillAndSave(CreatePlanActivity create) {
        type(create, R.id.etPlanName, "Movie");
        type(create, R.id.etPlace, "Cinema");
        click(create, R.id.etDate);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 11 is December and the stored date reads 30/12/2099.
        datePicker.updateDate(2099, 11, 30);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(create, R.id.etTime);
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 20:05 on the 24-hour clock, stored as "20:05".
        timePicker.updateTime(20, 5);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(create, R.id.tvSave);
        // A save ends with RESULT_OK and the plan serialized under "plan", which the tests use for
        // its id.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(create).getResultCode());
        return (Plan) shadowOf(create).getResultIntent().getSerializableExtra("plan");
    }

    /**
     * The whole node is compared at once, so any extra or missing field fails; the maker's own
     * answer is stored as yes, and no other answer is stored.
     */
    private static void assertStored(Plan plan, Object memberKeys) {
        String path = "plans/" + plan.getId();
        assertEquals(map("id", plan.getId(), "name", "Movie", "location", "Cinema", "dateTime", "30/12/2099, 20:05",
                "isCanceled", false, "memberKeys", memberKeys, "membersRsvp", map("me", "yes")), read(path));
    }

    /**
     * Ann said yes, Bob no and me nothing, one answer state each, which the detail test uses to
     * split the members; the method ends on Zeta's detail.
     */
    private static MainActivity groupDetail() throws Exception {
        user("ann", "Ann", true);
        user("bob", "Bob", false);
        plan("p1", "Dinner", LATER, map("ann", "yes", "bob", "no"), "me", "ann", "bob");
        group("g1", "Zeta", new String[]{"p1"}, "me", "ann", "bob");
        MainActivity main = main();
        rows(shown(main).getView(), R.id.rvGroupList).get(0).performClick();
        idle();
        return main;
    }

    /**
     * Opens the first plan through its view area, not through the answer areas, which write an
     * answer as GroupsTest shows.
     */
    private static View planDetail(MainActivity main) {
        rows(shown(main).getView(), R.id.rvPlans).get(0).findViewById(R.id.lin_view_plan).performClick();
        idle();
        assertTrue(shown(main) instanceof PlanDetailFragment);
        return shown(main).getView();
    }

    /**
     * An empty save marks all four fields with an error and keeps the screen open; the filled save
     * then links the plan to me and to the friend, whose key the stored member keys show to be
     * bob.
     */
    @Test
    public void aPlanWithAFriendNeedsEveryFieldAndReachesBoth() throws Exception {
        MainActivity main = FriendsTest.friendsTab();
        click(FriendsTest.friendDetail(main, 0), R.id.btnCreatePlan);
        CreatePlanActivity create = follow(main, CreatePlanActivity.class);
        click(create, R.id.tvSave);
        for (int field : new int[]{R.id.etPlanName, R.id.etPlace, R.id.etDate, R.id.etTime}) {
            assertTrue(((EditText) create.findViewById(field)).getError() != null);
        }
        assertTrue(!create.isFinishing());

        Plan plan = fillAndSave(create);
        assertStored(plan, map("me", true, "bob", true));
        assertEquals(true, read("user-plans/me/" + plan.getId()));
        assertEquals(true, read("user-plans/bob/" + plan.getId()));
        returnResult(create, main);
        // The friend's list keeps its earlier Coffee plan and adds Movie after it.
        assertEquals(Arrays.asList("Coffee", "Movie"), column(shown(main).getView(), R.id.rv_plans, R.id.tvPlanName));
    }

    /**
     * A plan made from a group takes in every member of it, me, ann and bob, and is recorded under
     * the group's planKeys.
     */
    @Test
    public void aPlanWithAGroupReachesItsMembersAndTheGroup() throws Exception {
        MainActivity main = groupDetail();
        click(shown(main).getView(), R.id.btnCreatePlan);
        CreatePlanActivity create = follow(main, CreatePlanActivity.class);
        Plan plan = fillAndSave(create);
        assertStored(plan, map("me", true, "ann", true, "bob", true));
        assertEquals(true, read("groups/g1/planKeys/" + plan.getId()));
        assertEquals(true, read("user-plans/ann/" + plan.getId()));
        returnResult(create, main);
        assertEquals(Arrays.asList("Dinner", "Movie"), column(shown(main).getView(), R.id.rvPlans, R.id.tvPlanName));

        main.onBackPressed();
        idle();
        // Back on the list, Zeta counts 2 plans: Dinner and Movie.
        assertEquals("2 Plans", text(rows(shown(main).getView(), R.id.rvGroupList).get(0), R.id.tvPlans));
        rows(shown(main).getView(), R.id.rvGroupList).get(0).performClick();
        idle();
        assertTrue(column(shown(main).getView(), R.id.rvPlans, R.id.tvPlanName).contains("Movie"));
    }

    /**
     * A yes goes to Going, a no to Can't go, and a missing answer, me's, to Pending.
     */
    @Test
    public void detailSplitsMembersByAnswerAndAnEditShowsThere() throws Exception {
        MainActivity main = groupDetail();
        View detail = planDetail(main);
        assertEquals(Arrays.asList("Ann"), column(detail, R.id.rvGoing, R.id.tvName));
        assertEquals(Arrays.asList("Bob"), column(detail, R.id.rvCantGo, R.id.tvName));
        assertEquals(Arrays.asList("Me"), column(detail, R.id.rvPending, R.id.tvName));

        click(detail, R.id.tvEdit);
        CreatePlanActivity edit = follow(main, CreatePlanActivity.class);
        // The stored dateTime is split into its date and time parts to fill the two fields.
        assertEquals("31/12/2099", ((EditText) edit.findViewById(R.id.etDate)).getText().toString());
        assertEquals("18:00", ((EditText) edit.findViewById(R.id.etTime)).getText().toString());
        type(edit, R.id.etPlanName, "Supper");
        click(edit, R.id.tvSave);
        assertEquals("Supper", read("plans/p1/name"));
        // Fields left alone keep their stored values, and saving an edit leaves the answers as
        // they were.
        assertEquals("Dinner place", read("plans/p1/location"));
        assertEquals(map("ann", "yes", "bob", "no"), read("plans/p1/membersRsvp"));
        returnResult(edit, main);
        // The detail already on screen picks up the new name once the result is returned.
        assertEquals("Supper", text(detail, R.id.tvPlanName));

        main.onBackPressed();
        idle();
        assertEquals(Arrays.asList("Supper"), column(shown(main).getView(), R.id.rvPlans, R.id.tvPlanName));
    }

    /**
     * After confirm, the detail closes back to the group's detail, whose list is now empty, and
     * the group row counts 0 plans.
     */
    @Test
    public void cancelingAPlanDropsItFromTheGroup() throws Exception {
        MainActivity main = groupDetail();
        click(planDetail(main), R.id.tvCancel);
        confirm();
        assertEquals(true, read("plans/p1/isCanceled"));
        assertTrue(shown(main) instanceof GroupDetailFragment);
        assertEquals(Arrays.asList(), column(shown(main).getView(), R.id.rvPlans, R.id.tvPlanName));
        main.onBackPressed();
        idle();
        assertEquals("0 Plans", text(rows(shown(main).getView(), R.id.rvGroupList).get(0), R.id.tvPlans));
    }

    /**
     * The first plan on the friend's detail is p1, going by the path read below, and canceling it
     * also empties that friend's list.
     */
    @Test
    public void cancelingAPlanFromAFriendsDetailDropsItThere() throws Exception {
        MainActivity main = FriendsTest.friendsTab();
        View friend = FriendsTest.friendDetail(main, 0);
        rows(friend, R.id.rv_plans).get(0).findViewById(R.id.lin_view_plan).performClick();
        idle();
        assertTrue(shown(main) instanceof PlanDetailFragment);
        click(shown(main).getView(), R.id.tvCancel);
        confirm();
        assertEquals(true, read("plans/p1/isCanceled"));
        assertEquals(Arrays.asList(), column(friend, R.id.rv_plans, R.id.tvPlanName));
    }

    /**
     * Of five plans only p1 and p2 show: p3 is in the past, p4 is canceled and p5 leaves me out.
     * They are ordered by date, with June's Breakfast before December's Dinner.
     */
    @Test
    public void myPlansAreValidOnesByDateAndReflectAnswersEditsAndCancels() throws Exception {
        user("ann", "Ann", true);
        plan("p1", "Dinner", LATER, map("ann", "yes"), "me", "ann");
        plan("p2", "Breakfast", "01/06/2099, 08:00", map("ann", "yes"), "me", "ann");
        plan("p3", "Old", "01/01/2000, 10:00", map("ann", "yes"), "me", "ann");
        plan("p4", "Canceled", LATER, map("ann", "yes"), "me", "ann");
        db("plans/p4/isCanceled").setValue(true);
        plan("p5", "Others", LATER, map("ann", "yes"), "ann");
        MainActivity main = main();
        click(main, R.id.llMe);
        click(shown(main).getView(), R.id.tvMyPlans);
        PlanListActivity plans = follow(main, PlanListActivity.class);
        View list = plans.findViewById(android.R.id.content);
        assertEquals(Arrays.asList("Breakfast", "Dinner"), column(list, R.id.rvPlanList, R.id.tvPlanName));

        // Can't go on the first row writes no for me on p2.
        rows(list, R.id.rvPlanList).get(0).findViewById(R.id.linCantGo).performClick();
        idle();
        assertEquals("no", read("plans/p2/membersRsvp/me"));

        // From My Plans a plan opens in PlanDetailActivity rather than a fragment, and the rename
        // flows back from edit to detail to the list.
        rows(list, R.id.rvPlanList).get(0).findViewById(R.id.lin_view_plan).performClick();
        PlanDetailActivity detail = follow(plans, PlanDetailActivity.class);
        click(detail, R.id.tvEdit);
        CreatePlanActivity edit = follow(detail, CreatePlanActivity.class);
        type(edit, R.id.etPlanName, "Brunch");
        click(edit, R.id.tvSave);
        returnResult(edit, detail);
        click(detail, R.id.llBack);
        returnResult(detail, plans);
        assertEquals(Arrays.asList("Brunch", "Dinner"), column(list, R.id.rvPlanList, R.id.tvPlanName));

        // After the rename Dinner is still second, so row 1 is p1.
        rows(list, R.id.rvPlanList).get(1).findViewById(R.id.lin_view_plan).performClick();
        detail = follow(plans, PlanDetailActivity.class);
        click(detail, R.id.tvCancel);
        confirm();
        assertEquals(true, read("plans/p1/isCanceled"));
        returnResult(detail, plans);
        assertEquals(Arrays.asList("Brunch"), column(list, R.id.rvPlanList, R.id.tvPlanName));
    }
}
