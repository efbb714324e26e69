/*
 * Runs every action task against a local HTTP server and then against an unreachable base,
 * checking the ItemInfo each task posts. The "api.base" system property sends each task's /api/v1/
 * URL through HttpUtils.apiUrl to the chosen base. The property is set before each round, and
 * results() reads it at run time.
 */
package com.pelnozo.tools.sharegroup;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

import app.group.tasks.AddCommentTask;
import app.group.tasks.AddTrendCommentTask;
import app.group.tasks.DeleteItemTask;
import app.group.tasks.DeleteTrendTask;
import app.group.tasks.IncrShareTimesTask;
import app.group.tasks.JoinGroupTask;
import app.group.tasks.ReportGroupTask;
import app.group.tasks.ReportTrendTask;
import app.group.tasks.ShareGroupItemTask;
import app.group.tasks.TrendViewModel;
import app.group.tasks.UpdateTrendTask;
import app.model.ItemInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ActionTasksTest extends AppTestBase {

    /**
     * These are factories rather than tasks, so every round builds each task on a fresh
     * TrendViewModel, and a result from one round cannot show up in the next.
     */
    static final List<Function<TrendViewModel, Runnable>> TASKS = Arrays.asList(
            m -> new ReportGroupTask(m, "spam", 1), m -> new ReportTrendTask(m, "spam", 101), m -> new JoinGroupTask(m, 1, "me"),
            m -> new DeleteItemTask(m, "me", 1), m -> new DeleteTrendTask(m, "me", 101), m -> new IncrShareTimesTask(m, "me", 1),
            m -> new UpdateTrendTask(m, new HashMap<>()), m -> new ShareGroupItemTask(m, new HashMap<>()),
            m -> new AddCommentTask(m, 1, "me", "Ann", "hi", ""), m -> new AddTrendCommentTask(m, 101, "me", "Ann", "hi", ""));

    /** What each action task reports (code msg, or "none") once it has run against api.base. */
    static List<String> results() {
        List<String> out = new ArrayList<>();
        for (Function<TrendViewModel, Runnable> task : TASKS) {
            TrendViewModel m = new TrendViewModel();
            // run is called directly on the test thread, so the HTTP request finishes before the
            // next line.
            task.apply(m).run();
            // postValue queues the value on the main looper, so the looper must be idled before
            // getValue can see it.
            shadowOf(Looper.getMainLooper()).idle();
            // actionResult is checked first and commentResult second, so the one list covers both
            // kinds of task.
            ItemInfo r = m.actionResult.getValue() != null ? m.actionResult.getValue() : m.commentResult.getValue();
            out.add(r == null ? "none" : r.code + " " + r.msg);
        }
        return out;
    }

    /** A body that isn't the expected JSON gives code 0 and "Server error"; a code without msg keeps the code; no answer gives no result. */
    @Test
    public void actionTasksFallBackOnBadBodyAndStaySilentWithoutAnswer() throws Exception {
        // An array is used so the handler lambda can keep it while the test changes the body
        // between rounds.
        String[] body = {"<html>Bad gateway</html>"};
        // Port 0 on the loopback address lets the system pick a free port, which is read back from
        // getAddress.
        HttpServer garbage = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path gets the same 200 reply, so the URL each task builds does not matter here.
        garbage.createContext("/", x -> {
            byte[] b = body[0].getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        garbage.start();
        try {
            System.setProperty("api.base", "http://127.0.0.1:" + garbage.getAddress().getPort());
            assertEquals(Collections.nCopies(TASKS.size(), "0 Server error"), results());
            // The code is present and msg is missing, so each task keeps code 2 with the default
            // message.
            body[0] = "{\"code\":2,\"data\":{\"ret\":2}}";
            assertEquals(Collections.nCopies(TASKS.size(), "2 Server error"), results());
        } finally {
            garbage.stop(0);
        }
        // With no answer, HttpUtils returns null, and no task posts anything, so every entry is
        // "none".
        System.setProperty("api.base", unreachableBase());
        assertEquals(Collections.nCopies(TASKS.size(), "none"), results());
    }
}
