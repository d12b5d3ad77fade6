/*
 * Robolectric tests of MainActivity's bottom tabs, the Me tab, sign out and the Contact Us screen.
 * Clicks are made on real views and checked against the fragment shown, drawable resource ids,
 * text colors, database values, stored preferences and the intents each screen starts.
 */
package com.zenvevo.lime;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.zenvevo.lime.activities.BaseActivity;
import com.zenvevo.lime.activities.ContactUsActivity;
import com.zenvevo.lime.activities.MainActivity;
import com.zenvevo.lime.activities.PlanListActivity;
import com.zenvevo.lime.activities.WelcomeActivity;
import com.zenvevo.lime.core.CommonUtils;
import com.zenvevo.lime.fragments.FriendsFragment;
import com.zenvevo.lime.fragments.GroupFragment;
import com.zenvevo.lime.fragments.MeFragment;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tabs, the Me tab and Contact Us.
 */
public class MeTest extends AppHost {

    /**
     * Compares the icon by the resource id Robolectric saw its drawable built from, and the label
     * by its color after colorRes is resolved against the activity, so both selected and
     * deselected styles can be checked.
     */
    private static void assertTab(MainActivity main, int icon, int label, int iconRes, int colorRes) {
        assertEquals(iconRes, shadowOf(((ImageView) main.findViewById(icon)).getDrawable()).getCreatedFromResId());
        assertEquals(ContextCompat.getColor(main, colorRes), ((TextView) main.findViewById(label)).getCurrentTextColor());
    }

    /**
     * Each step checks that the new tab is highlighted and that the tab chosen just before has
     * gone back to its plain icon and color.
     */
    @Test
    public void tabsSwapFragmentsAndHighlightTheChosenOne() throws Exception {
        MainActivity main = main();
        click(main, R.id.llFriends);
        assertTrue(shown(main) instanceof FriendsFragment);
        assertTab(main, R.id.ivFriends, R.id.tvFriend, R.drawable.ic_friends_selected, R.color.colorIconSelected);
        assertTab(main, R.id.ivGroup, R.id.tvGroup, R.drawable.ic_group, R.color.colorIconDeSelected);

        click(main, R.id.llMe);
        assertTrue(shown(main) instanceof MeFragment);
        assertTab(main, R.id.ivMe, R.id.tvMe, R.drawable.ic_me_selected, R.color.colorIconSelected);
        assertTab(main, R.id.ivFriends, R.id.tvFriend, R.drawable.ic_friends, R.color.colorIconDeSelected);

        click(main, R.id.llGroup);
        assertTrue(shown(main) instanceof GroupFragment);
        assertTab(main, R.id.ivGroup, R.id.tvGroup, R.drawable.ic_group_selected, R.color.colorIconSelected);
        assertTab(main, R.id.ivMe, R.id.tvMe, R.drawable.ic_me, R.color.colorIconDeSelected);
    }

    @Test
    public void meShowsTheProfileAndStoresTodaysStatus() throws Exception {
        MainActivity main = main();
        click(main, R.id.llMe);
        assertEquals("Me", text(main, R.id.tvName));
        SwitchCompat freeToday = main.findViewById(R.id.swFreeToday);
        // The switch starts checked, so me is seeded as free; one click turns it off, and both the
        // stored value and the profile cached in BaseActivity must follow.
        assertTrue(freeToday.isChecked());
        freeToday.performClick();
        idle();
        assertEquals(false, read("users/me/isAvailable"));
        assertFalse(BaseActivity.getProfileData(main).getIsAvailable());

        click(main, R.id.tvMyPlans);
        follow(main, PlanListActivity.class);
        click(main, R.id.tvContactUs);
        follow(main, ContactUsActivity.class);
    }

    @Test
    public void signOutEndsTheSessionAndStartsOver() throws Exception {
        // A fresh address from System.nanoTime gives a new account on each run, so sign out has a
        // real signed-in user to end.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("me" + System.nanoTime() + "@lime.test", "secret1");
        MainActivity main = main();
        click(main, R.id.llMe);
        click(main, R.id.tvSignOut);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The default true is passed so that false can only come from a value stored by the sign
        // out.
        assertFalse(CommonUtils.getBooleanPref(main, "sf_is_login", true));
        Intent start = shadowOf(main).peekNextStartedActivity();
        // Exactly these two flags are set, so the welcome screen starts a new task with the old
        // back stack cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, start.getFlags());
        assertFalse(follow(main, WelcomeActivity.class).isFinishing());
    }

    @Test
    public void contactUsOffersMailAndThePrivacyPolicy() throws Exception {
        MainActivity main = main();
        click(main, R.id.llMe);
        click(main, R.id.tvContactUs);
        ContactUsActivity contact = follow(main, ContactUsActivity.class);

        // The send intent is wrapped in a chooser, so it is read back from EXTRA_INTENT before its
        // address and subject are checked.
        click(contact, R.id.tvMail);
        Intent chooser = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"info@appsite.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Lime", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        click(contact, R.id.tvPrivacyPolicy);
        Intent policy = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("http://www.appsite.example/privacy-policy", policy.getDataString());

        // Cancel finishes the screen without starting anything.
        click(contact, R.id.tvCancel);
        assertTrue(contact.isFinishing());
    }
}
