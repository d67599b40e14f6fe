/*
 * print walks the visible view tree from the content root, writing a clickable view as one line of
 * all the text inside it, via texts, and any other TextView as its own line.
 */
package com.drasatix.sos;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The README's start command, left out of the test run: starts the launcher activity in
 * Robolectric, follows its Intent into HomeActivity as Android would, and prints what the home
 * screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        // The content provider is set up before any activity, as Android starts providers first.
        Robolectric.setupContentProvider(PicassoProvider.class);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The Intent the splash screen started is taken from its shadow and given to HomeActivity,
        // so the home screen sees what the splash screen sent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Moving the clock two seconds runs delayed posts, such as animations, before the screen
        // is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("\n" + splash.getClass().getSimpleName() + " opened " + home.getClass().getSimpleName() + "; the home screen shows:");
        print(home.findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A clickable view is printed once, with its children's texts joined, so its children are
        // not visited again; a clickable TextView lands here rather than the next branch.
        if (view.hasOnClickListeners()) {
            System.out.println(indent + "[button " + view.getResources().getResourceEntryName(view.getId()) + "] " + texts(view).trim());
        } else if (view instanceof TextView) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // Every text ends in a space, so "Play" and "Now" join as "Play Now ", which print
            // trims.
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
