/*
 * Starts the app under Robolectric and reads the script's calls from standard input, one a line:
 *   sync CMD DATA       prints nativeCallSync's answer
 *   async CMD ARGS ID   calls nativeCallAsync
 * ("" stands for an empty string). After each line it runs the app until quiet, answers the
 * screens started for result, and prints the toasts, dialogs and notifications shown and what the
 * script callback got. End of input pauses, stops and destroys the activity.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Runs as a single JUnit test so that Robolectric's runner sets up the app before run reads
 * standard input.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher extends AppHarness {
    /**
     * Runs this class through JUnitCore, prints each failure's stack trace and exits with 0 only
     * when every test passed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Counts already printed, so report shows only the toasts, dialogs and notifications that are
     * new since the previous line.
     */
    private int toasts, dialogs, notifications;

    @Test
    public void run() throws Exception {
        // Sends the app's log output to standard output next to the printed answers.
        ShadowLog.stream = System.out;
        System.out.println("started " + activity.getComponentName().flattenToShortString());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // At most three words, so DATA or ARGS keeps its spaces; lines with fewer than two
            // words are skipped.
            String[] words = line.trim().split(" ", 3);
            if (words.length < 2) {
                continue;
            }
            String rest = words.length > 2 ? words[2].trim() : "";
            if ("sync".equals(words[0])) {
                System.out.println("answer: " + sync(words[1], unquote(rest)));
            } else if ("async".equals(words[0])) {
                // The ID is the last space-separated word: for "async pay {"a": 1} 7", cut falls
                // on the last space, so the args are {"a": 1} and the ID is 7. With no space, cut
                // is -1, the args are empty and all of rest is parsed as the ID, so a non-number
                // there throws and ends the run.
                int cut = rest.lastIndexOf(' ');
                FuncFromNative.nativeCallAsync(words[1], unquote(cut < 0 ? "" : rest.substring(0, cut)),
                        Integer.parseInt(rest.substring(cut + 1)));
                idle();
            } else {
                System.out.println("unknown line: " + line);
            }
            // Screens are answered and reported even after an unknown line.
            answerScreens();
            report();
        }
        // End of input tears the activity down and reports once more what that teardown showed.
        controller.pause().stop().destroy();
        report();
    }

    /**
     * Only the exact two characters "" become empty; any other quoting is passed on unchanged.
     */
    private static String unquote(String s) {
        return "\"\"".equals(s) ? "" : s;
    }

    private void report() {
        // Toasts are compared by count and only the latest text is printed, so several toasts
        // after one line print as one.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            Dialog d = shown.get(dialogs);
            CharSequence message = d instanceof AlertDialog ? shadowOf((AlertDialog) d).getMessage() : null;
            // A dialog that is not an AlertDialog, or one with no message, is printed as login
            // screen.
            String text = android.text.TextUtils.isEmpty(message) ? "login screen" : message.toString();
            System.out.println("dialog: " + text + (d.isShowing() ? "" : " (closed)"));
        }
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        for (; notifications < posted.size(); notifications++) {
            Notification n = posted.get(notifications);
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
