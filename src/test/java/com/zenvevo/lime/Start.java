package com.zenvevo.lime;

import android.app.Activity;

import org.junit.Test;

/**
 * The README's start command (mvn -q test -Dtest=Start): starts the app as Android would and
 * prints what its first screen shows.
 */
public class Start extends AppHost {

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println(activity.getClass().getSimpleName());
        System.out.print(describe(activity.findViewById(android.R.id.content), "  "));
    }
}
