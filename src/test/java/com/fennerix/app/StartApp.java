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

/**
 * The start: launches OpenerActivity under Robolectric with the local server running and follows the screens it
 * opens. Steps, from -Dsteps="tap btnNext; type emailInput a@b.c; ..." or a file named by -Dscript, are what a
 * person does: tap ID|TEXT, type ID TEXT, row LIST INDEX, back, wait MILLIS, advance MINUTES, screen, and the
 * answers the system would give: allow / deny (a consent screen), account EMAIL NAME (the Google account chooser),
 * pick FILE (the image picker), and code ID EMAIL (types the code last mailed to EMAIL, as its reader would).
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
        for (String step : steps) {
            String[] w = step.trim().split("\\s+", 3);
            String rest = step.trim().substring(w[0].length()).trim();
            if (w[0].isEmpty() || w[0].startsWith("#")) continue;
            System.out.println("> " + step.trim());
            switch (w[0]) {
                case "tap": host.tap(rest); break;
                case "type": host.type(w[1], w.length > 2 ? w[2] : ""); break;
                case "row": host.row(w[1], Integer.parseInt(w[2])); break;
                case "back": host.back(); break;
                case "wait": host.settle(Long.parseLong(w[1])); break;
                case "advance": host.advance(Duration.ofMinutes(Long.parseLong(w[1]))); break;
                case "allow": host.answer(android.app.Activity.RESULT_OK, null); break;
                case "deny": host.answer(android.app.Activity.RESULT_CANCELED, null); break;
                case "account": host.account(w[1], w.length > 2 ? w[2] : w[1]); break;
                case "pick": host.pick(new java.io.File(w[1])); break;
                case "code": host.type(w[1], host.mailedCode(w[2])); break;
                case "screen": break;
                default: throw new IllegalArgumentException("unknown step: " + step);
            }
            host.screen();
        }
        host.close();
    }
}
