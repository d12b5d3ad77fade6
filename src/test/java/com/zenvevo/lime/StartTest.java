/*
 * Checks the launch screen in both sign-in states. Signed out, it stays open and its two links
 * lead to SignInActivity and SignUpActivity. Signed in, it finishes at once and MainActivity opens
 * on a GroupFragment.
 */
package com.zenvevo.lime;

import android.app.Activity;

import com.zenvevo.lime.activities.MainActivity;
import com.zenvevo.lime.activities.SignInActivity;
import com.zenvevo.lime.activities.SignUpActivity;
import com.zenvevo.lime.fragments.GroupFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppHost {

    @Test
    public void signedOutUserChoosesSignInOrSignUp() throws Exception {
        Activity welcome = launch();
        assertFalse(welcome.isFinishing());
        assertEquals("Sign In", text(welcome, R.id.tvSignIn));
        click(welcome, R.id.tvSignIn);
        follow(welcome, SignInActivity.class);
        click(welcome, R.id.tvSignUp);
        follow(welcome, SignUpActivity.class);
    }

    @Test
    public void signedInUserOpensTheTabs() throws Exception {
        // The sign-in state is set before launch, so the screen already sees the user as it starts
        // and is finishing right after launch returns.
        signedIn("me", "Me");
        Activity welcome = launch();
        assertTrue(welcome.isFinishing());
        MainActivity main = follow(welcome, MainActivity.class);
        assertTrue(shown(main) instanceof GroupFragment);
    }
}
