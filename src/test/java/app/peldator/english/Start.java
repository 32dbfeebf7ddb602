/*
 * The start: the app under Robolectric, the Android host, with the web stand-in running. It plays
 * the page's part and no more: each line of standard input is a bridge call of App, its arguments
 * as words ("quoted" for one with spaces), or `wait MS` to let MS of the app's time pass. It prints
 * what each call returns (= ...) and every script that the app runs in the page (> ...).
 */
package app.peldator.english;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

public final class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        private int shown;

        @Test
        public void run() throws Exception {
            AndroidHost host = new AndroidHost();
            System.out.println("started; bridge calls, one a line:");
            show();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                List<String> words = new ArrayList<>();
                Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
                while (m.find()) words.add(m.group(1) != null ? m.group(1) : m.group(2));
                if (words.isEmpty()) continue;
                String name = words.remove(0);
                try {
                    if (name.equals("wait")) host.passTime(Long.parseLong(words.get(0)));
                    else {
                        Object value = host.call(name, words.toArray(new String[0]));
                        System.out.println("= " + (value instanceof Thread ? "(worker done)" : value));
                    }
                } catch (Exception e) {
                    System.out.println("! " + (e.getCause() != null ? e.getCause() : e));
                }
                show();
            }
        }

        private void show() {
            while (shown < PageScripts.scripts.size()) System.out.println("> " + PageScripts.scripts.get(shown++));
        }
    }
}
