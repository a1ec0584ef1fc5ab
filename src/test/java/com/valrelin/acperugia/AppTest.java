package com.valrelin.acperugia;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrelin.acperugia.parser.JSONParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import clubserver.ClubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a fresh install and the club-server stand-in on 127.0.0.1, serving its own copy
 * of stubs/club-server/data, with club.server pointing at it. AsyncTasks run on the calling thread;
 * their onPostExecute runs when the main looper is idled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected Path data;
    protected ClubServer server;

    @Before
    public void startServer() throws Exception {
        // The support library's LocalBroadcastManager outlives a test, with the receivers of its activities.
        Field localBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        localBroadcasts.setAccessible(true);
        localBroadcasts.set(null, null);
        app = RuntimeEnvironment.getApplication();
        data = copyData();
        server = new ClubServer(data.toFile());
        server.start();
        System.setProperty("club.server", server.getBaseUrl());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("club.server");
    }

    /** Every cursor that the job opened has been closed again. */
    @After
    public void noCursorLeftOpen() {
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            if (open.getMessage().contains("Cursor")) throw new AssertionError("cursor left open", open);
        }
    }

    static Path copyData() throws IOException {
        Path copy = Files.createTempDirectory("club-data");
        Path source = new File("stubs/club-server/data").toPath();
        try (Stream<Path> files = Files.walk(source)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, copy.resolve(source.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return copy;
    }

    /** Loads what the first launch loads: every item, the beacons and the notification. */
    protected void loadData() {
        JSONParser parser = new JSONParser();
        parser.parseAndUpdateDB(app, true, JSONParser.DEFAULT_TS);
        parser.parseBeaconAndUpdateDB(app);
        parser.parseNotificheAndUpdateDB(app);
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("ACPERUGIA_PREFS", Context.MODE_PRIVATE);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected JsonArray readItems() throws IOException {
        return JsonParser.parseString(read("items.json")).getAsJsonArray();
    }

    protected void writeItems(JsonArray items) throws IOException {
        write("items.json", items.toString());
    }

    /** The item of the stand-in's data with this id. */
    protected static JsonObject item(JsonArray items, long id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getAsJsonObject().get("id").getAsLong() == id) {
                return items.get(i).getAsJsonObject();
            }
        }
        throw new AssertionError("no item " + id);
    }

    protected String read(String file) throws IOException {
        return new String(Files.readAllBytes(data.resolve(file)), StandardCharsets.UTF_8);
    }

    protected void write(String file, String content) throws IOException {
        Files.write(data.resolve(file), content.getBytes(StandardCharsets.UTF_8));
    }
}
