/*
 * Interactive runner: main runs this class under JUnit so that Robolectric builds the app, sends
 * stderr to a log file, prints any failure traces to the saved stdout and exits with 0 or 1. run
 * launches the app, then reads one command a line, dispatching to the Back key, a dialog click or
 * a bridge call. After each command show steps the looper until the output goes quiet, and print
 * reports only what is new. The counters dialogs, toasts and requests mark how far each source has
 * already been printed, and closed, set by print, ends the read loop.
 */
package com.duowan.yyh5new;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.stubs.StubServers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README: mvn -q test-compile exec:exec): the app in Robolectric with the local servers,
 * then the page's bridge calls read from standard input, one a line ("init", "pay {...}", ...; also
 * "back" for the Back key and "click <button>" for the dialog shown). After each it runs the app until
 * it is quiet (nothing new for 1 s of real time) and prints what the page received, the dialogs and
 * toasts shown and what the servers received. It ends when the input ends, or when the game closes (the
 * activity finishes or the app kills its process). The app's own stack traces go to the file named by -Dapp.log.
 */
public class AppStart extends AppTestBase {
    /**
     * High-water marks into the shown dialogs, the toast count and the servers' request list;
     * print outputs only entries past them.
     */
    private int dialogs, toasts, requests;
    private boolean closed;

    public static void main(String[] args) throws Exception {
        PrintStream out = System.out;
        // stderr is redirected before the run so the app's traces stay out of the transcript; it
        // goes to app-start.log when -Dapp.log is unset.
        System.setErr(new PrintStream(new FileOutputStream(System.getProperty("app.log", "app-start.log")), true));
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure f : result.getFailures()) {
            out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        System.out.println("Starting " + getClass().getPackage().getName() + " (log: " + System.getProperty("app.log") + ")");
        controller = launch();
        activity = controller.get();
        // At least 50 turns (5 s of looper clock) let the start finish before the prompt appears.
        show(50);
        System.out.println("Bridge calls, one a line: init, login, pay {...}, report {...}, getChannelCode, logout, exitGame;"
                + " back; click <button>");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !closed && (line = in.readLine()) != null; ) {
            // The limit of 2 keeps the JSON after the name whole, e.g. "pay {...}" gives "pay" and
            // "{...}"; a blank line yields an empty name and is skipped.
            String[] call = line.trim().split(" ", 2);
            String data = call.length > 1 ? call[1] : "";
            if (call[0].equals("back")) {
                activity.onBackPressed();
            } else if (call[0].equals("click")) {
                click(data);
            } else if (!call[0].isEmpty()) {
                call(call[0], data);
            }
            show(10);
        }
    }

    /** Runs the app at least turns x 100 ms of its clock, until nothing new comes for 1 s of real time. */
    private void show(int turns) {
        // Runs while fewer than turns are done or less than 1 s of real time has passed since the
        // last new output; every output restarts that second, so show(10) runs at least 10 turns
        // and ends only after a quiet second.
        for (long turn = 0, last = System.currentTimeMillis(); turn < turns || System.currentTimeMillis() - last < 1000; turn++) {
            idle(100);
            last = print() ? System.currentTimeMillis() : last;
        }
    }

    private boolean print() {
        boolean any = false;
        // Drains the shared list from its front; the 11 characters cut off are the "javascript:"
        // prefix.
        for (String url; !PageShadow.loaded.isEmpty(); any = true) {
            url = PageShadow.loaded.remove(0);
            System.out.println(url.startsWith("javascript:") ? "page <- " + url.substring(11) : "page loads " + url);
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++, any = true) {
            List<String> texts = new ArrayList<>();
            // Collects a dialog's visible texts in layout order, so its message and buttons print
            // on one line.
            for (TextView v : textViews(shown.get(dialogs).getWindow().getDecorView(), new ArrayList<TextView>())) {
                texts.add(v.getText().toString());
            }
            System.out.println("dialog: " + String.join(" | ", texts));
        }
        // If several toasts came in one step, the count moves past all of them but only the latest
        // text is printed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            any = true;
        }
        List<StubServers.Received> got = s.received();
        for (; requests < got.size(); requests++, any = true) {
            String r = got.get(requests).toString();
            // Requests longer than 240 characters are cut off so one line stays readable.
            System.out.println("server got: " + (r.length() > 240 ? r.substring(0, 240) + " ..." : r));
        }
        // closed guards against printing the close twice and stops the read loop in run.
        if ((activity.isFinishing() || ShadowProcess.wasKilled(android.os.Process.myPid())) && !closed) {
            System.out.println("the game closes");
            closed = any = true;
        }
        return any;
    }

    private void click(String button) {
        // Matches by exact text against the latest dialog and clicks every view that matches; no
        // match means no click.
        for (TextView v : textViews(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<TextView>())) {
            if (v.getText().toString().equals(button)) {
                v.performClick();
            }
        }
    }

    /** The visible TextViews (and Buttons) with text, in layout order. */
    private static List<TextView> textViews(View v, List<TextView> found) {
        // Depth-first with the parent before its children; an invisible view is neither added nor
        // descended into, so its whole subtree is skipped.
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText().length() > 0) {
            found.add((TextView) v);
        }
        for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            textViews(((ViewGroup) v).getChildAt(i), found);
        }
        return found;
    }
}
