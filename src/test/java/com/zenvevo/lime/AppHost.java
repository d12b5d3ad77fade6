package com.zenvevo.lime;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenvevo.lime.activities.BaseActivity;
import com.zenvevo.lime.activities.MainActivity;
import com.zenvevo.lime.activities.PlanListActivity;
import com.zenvevo.lime.core.CommonUtils;
import com.zenvevo.lime.fragments.FriendsFragment;
import com.zenvevo.lime.fragments.GroupDetailFragment;
import com.zenvevo.lime.fragments.GroupFragment;
import com.zenvevo.lime.models.User;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app, beyond what Robolectric does from the manifest, and the
 * steps the tests take through its screens. The stand-ins keep their data for the whole run, so
 * each test starts from an empty database with no one signed in (accounts stay).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    @Before
    public void startApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        FirebaseDatabase.getInstance().getReference().removeValue();
        FirebaseAuth.getInstance().signOut();
        // The screens' shared lists are static: empty, as in a new process.
        GroupFragment.groupArrayList.clear();
        GroupDetailFragment.planArrayList.clear();
        FriendsFragment.friendList.clear();
        FriendsFragment.planList.clear();
        PlanListActivity.planArrayList.clear();
        idle();
    }

    /**
     * The manifest's launcher activity, started as Android starts it.
     */
    public static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Runs what is waiting on the main thread: listeners, results, posted work.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the activity that from asked for, with its intent, and checks it is the expected one.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    public static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /**
     * The view tree as indented lines: each view's id name and its text, if any.
     */
    public static String describe(View view, String indent) {
        StringBuilder out = new StringBuilder(indent + view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        } else if (view.getContentDescription() != null) {
            out.append(" \"").append(view.getContentDescription()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(describe(((ViewGroup) view).getChildAt(i), indent + "  "));
            }
        }
        return out.toString();
    }

    /**
     * Delivers the result that child finished with to the activity that started it.
     */
    public static void returnResult(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /**
     * Presses the confirm button of the dialog on screen.
     */
    public static void confirm() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.flContainer);
    }

    /**
     * The rows of a list, all laid out.
     */
    public static List<View> rows(View root, int listId) {
        RecyclerView list = root.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * The text of one view in each row of a list.
     */
    public static List<String> column(View root, int listId, int textId) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(root, listId)) {
            texts.add(text(row, textId));
        }
        return texts;
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /**
     * The value at path as Gson reads it: String, Boolean, Double or a map.
     */
    public static Object read(String path) {
        final Object[] value = new Object[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue(Object.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    public static HashMap<String, Object> map(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * users/<key>, with an email and a device id made from the key.
     */
    public static void user(String key, String name, boolean available) {
        db("users/" + key).setValue(map("name", name, "email", key + "@lime.test", "isAvailable", available, "apnsId", key + "-device"));
    }

    public static void friends(String key, String friendKey) {
        db("user-friends/" + key + "/" + friendKey).setValue(true);
        db("user-friends/" + friendKey + "/" + key).setValue(true);
    }

    /**
     * plans/<id> with user-plans for each member; rsvp holds the members' answers.
     */
    public static void plan(String id, String name, String dateTime, HashMap<String, Object> rsvp, String... members) {
        HashMap<String, Object> memberKeys = new HashMap<>();
        for (String member : members) {
            memberKeys.put(member, true);
            db("user-plans/" + member + "/" + id).setValue(true);
        }
        db("plans/" + id).setValue(map("id", id, "name", name, "location", name + " place", "dateTime", dateTime,
                "isCanceled", false, "memberKeys", memberKeys, "membersRsvp", rsvp));
    }

    /**
     * What sign-in leaves: the saved profile of users/<key> and the signed-in flag.
     */
    public static void signedIn(String key, String name) {
        user(key, name, true);
        User user = new User();
        user.setKey(key);
        user.setName(name);
        user.setEmail(key + "@lime.test");
        user.setIsAvailable(true);
        BaseActivity.saveProfileData(RuntimeEnvironment.getApplication(), user);
        CommonUtils.setBooleanPref(RuntimeEnvironment.getApplication(), "sf_is_login", true);
    }

    /**
     * A signed-in "me" opens the app on its tabs.
     */
    public static MainActivity main() throws ClassNotFoundException {
        signedIn("me", "Me");
        return follow(launch(), MainActivity.class);
    }
    /**
     * groups/<id> with user-groups for each member.
     */
    public static void group(String id, String name, String[] plans, String... members) {
        HashMap<String, Object> memberKeys = new HashMap<>();
        for (String member : members) {
            memberKeys.put(member, true);
            db("user-groups/" + member + "/" + id).setValue(true);
        }
        HashMap<String, Object> planKeys = new HashMap<>();
        for (String plan : plans) {
            planKeys.put(plan, true);
        }
        db("groups/" + id).setValue(map("id", id, "name", name, "memberKeys", memberKeys, "planKeys", planKeys));
    }

    /**
     * What a pull does: the layout's refresh listener runs.
     */
    public static void pullToRefresh(View swipeRefreshLayout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeRefreshLayout)).onRefresh();
        idle();
    }
}
