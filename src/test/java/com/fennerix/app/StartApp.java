package com.fennerix.app;

import com.fennerix.app.activity.OpenerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: launches OpenerActivity under Robolectric with the local server running and follows the screens it
 * opens. Steps, from -Dsteps="tap btnNext; type emailInput a@b.c; ..." or a file named by -Dscript, are what a
 * person does: tap ID|TEXT, type ID|HINT TEXT (a name of several words in double quotes), row LIST INDEX, back,
 * wait MILLIS, advance MINUTES, screen, notice TEXT and action TEXT (a notification and its button), and the
 * answers the system would give: allow / deny (the VPN consent screen; an allowed consent is kept, as a phone keeps
 * it), account EMAIL NAME (the Google account chooser), pick FILE (the image picker), code ID EMAIL (types the code
 * last mailed to EMAIL, as its reader would), push TEXT (a push message) and wifi (the device joins a Wi-Fi network).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"com.fennerix.app.fragments", "com.fennerix.app.include"})
public class StartApp {

    @Test
    public void start() throws Exception {
        List<String> steps = new ArrayList<>();
        if (System.getProperty("script") != null) {
            steps.addAll(Files.readAllLines(Paths.get(System.getProperty("script"))));
        }
        steps.addAll(Arrays.asList(System.getProperty("steps", "").split(";")));
        Host host = new Host();
        System.out.println("[host] local server at " + host.server.baseUrl());
        host.launch(OpenerActivity.class);
        // The first argument, in double quotes when it has several words, and what follows it.
        Pattern args = Pattern.compile("\"([^\"]*)\"\\s*(.*)|(\\S+)\\s*(.*)");
        for (String step : steps) {
            String cmd = step.trim().split("\\s+", 2)[0];
            String rest = step.trim().substring(cmd.length()).trim();
            if (cmd.isEmpty() || cmd.startsWith("#")) continue;
            Matcher m = args.matcher(rest);
            boolean any = m.matches();
            String arg = !any ? "" : m.group(1) != null ? m.group(1) : m.group(3);
            String more = !any ? "" : m.group(1) != null ? m.group(2) : m.group(4);
            String text = more.isEmpty() ? arg : rest;
            System.out.println("> " + step.trim());
            switch (cmd) {
                case "tap": host.tap(text); break;
                case "type": host.type(arg, more); break;
                case "row": host.row(arg, Integer.parseInt(more)); break;
                case "back": host.back(); break;
                case "wait": host.settle(Long.parseLong(arg)); break;
                case "advance": host.advance(Duration.ofMinutes(Long.parseLong(arg))); break;
                case "allow": host.allow(); break;
                case "deny": host.answer(android.app.Activity.RESULT_CANCELED, null); break;
                case "account": host.account(arg, more.isEmpty() ? arg : more); break;
                case "pick": host.pick(new java.io.File(arg)); break;
                case "code": host.type(arg, host.mailedCode(more)); break;
                case "notice": host.notice(text); break;
                case "action": host.action(text); break;
                case "push": host.push(text); break;
                case "wifi": host.wifi(); break;
                case "screen": break;
                default: throw new IllegalArgumentException("unknown step: " + step);
            }
            host.screen();
        }
        host.close();
    }
}
