/*
 * Robolectric test of the whole sign-in path. It types a number into LoginActivity, clicks login,
 * and checks the started intent, the finish and the stored preference. It then builds MainActivity
 * from that same intent and waits until the inner WebView has loaded the student's home page URL.
 */
package com.valnevan.mac.sjhtbook.Pages.Login;

import static com.valnevan.mac.sjhtbook.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.valnevan.mac.sjhtbook.Pages.Main.MainActivity;
import com.valnevan.mac.sjhtbook.R;
import com.valnevan.mac.sjhtbook.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** Sign-in and the home page; also the README's start: -Dstudent=NUMBER signs in with that number. */
    @Test
    public void signsInAndMainLoadsTheHomePage() throws Exception {
        // Set up before any activity starts, as in every test of this suite.
        TestSupport.server();
        String number = System.getProperty("student", "20230001");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.number)).setText(number);
        login.findViewById(R.id.login).performClick();

        // getNextStartedActivity also takes the intent off the shadow's queue, so it can be read
        // only once.
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(number, started.getStringExtra("username"));
        assertTrue(login.isFinishing());
        assertEquals(number, login.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("name", null));

        // Building from the started intent carries the username extra along, so the awaited URL
        // must end with the same number.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) main.findViewById(R.id.webview)).getView();
        // With the fallback number, this is the base URL followed by
        // swebmb/stumain.aspx?stu_no=20230001.
        String home = main.getString(R.string.Url) + "swebmb/stumain.aspx?stu_no=" + number;
        await("the home page", () -> home.equals(shadowOf(web).getLastLoadedUrl()));
        System.out.println("MainActivity loads " + shadowOf(web).getLastLoadedUrl());
    }
}
