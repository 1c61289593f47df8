/*
 * Checks rules of the shared platform under AppTestRunner. A database module's upgrade hook and
 * script succeed or roll back together, and the version is stored only on success. Columns are
 * parsed from table and view definitions. Activity settings and preferences live in separate
 * namespaces. The trigger bus replaces, blocks and drops listeners, and the delayed runner
 * replaces and cancels waiting tasks by key. The runner clears registered databases and trigger
 * subscriptions before each test, so every test starts fresh.
 */
package mbar.platformx.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import d.a.event.TriggerBus;
import d.a.task.DelayedRunner;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import mbar.propcalc.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class PlatformRulesTest {
    /** A module whose script creates the settings table; its hook first creates a table of its own. */
    static final class ScriptModule extends DatabaseModule {
        ScriptModule(Context context) {
            // The format string with one %d goes to the base module; the test relies on the
            // resulting script creating DB_SETTING.
            super(context, "platformx_sql_dbsettings_version_%d");
        }

        @Override
        public void beforeUpgrade(Context context, PlatformDatabase db, int startVersion, int endVersion) {
            // This runs inside install before the script, so the PARTIAL table shows whether a
            // failed install keeps the hook's work.
            db.executeScript("CREATE TABLE PARTIAL (A TEXT)");
        }
    }

    @Test
    public void moduleScriptsRunOnceStoreTheVersionAndRollBackOnFailure() {
        Context context = RuntimeEnvironment.getApplication();
        PlatformDatabase db = PlatformDatabase.getInstance("app.db");

        // The settings table already stands, so the script fails and the hook's table goes with it.
        ScriptModule failing = new ScriptModule(context);
        assertFalse(failing.install(db));
        assertFalse(db.hasTable("PARTIAL"));
        // Version 0 means nothing was recorded, so a later install tries the script again.
        assertEquals(0, failing.getVersion());

        // Dropping the settings table lets the same script succeed on a new module instance.
        db.executeScript("DROP TABLE DB_SETTING");
        assertTrue(new ScriptModule(context).install(db));
        assertTrue(db.hasTable("PARTIAL"));

        // Read back from the table: version 1, so the script that would now fail is not run again.
        ScriptModule again = new ScriptModule(context);
        assertTrue(again.install(db));
        // The new instance reads version 1 back and reports success, even though its script would
        // fail on the existing table.
        assertEquals(1, again.getVersion());
    }

    @Test
    public void columnsComeFromATableSignatureOrAViewSelect() {
        // The separators are a tab and doubled spaces. Keys keep declaration order A, B, C, and
        // each maps to its bare type, with PRIMARY KEY left off A's.
        Map<String, String> table = ColumnParser.forSignature("CREATE TABLE T (A INTEGER PRIMARY KEY, B\tTEXT,  C  REAL)").getColumns();
        assertEquals(List.of("A", "B", "C"), new ArrayList<>(table.keySet()));
        assertEquals("INTEGER", table.get("A"));
        assertEquals("TEXT", table.get("B"));
        assertEquals("REAL", table.get("C"));

        // A view column takes its alias after AS, or its name after a table prefix such as t.,
        // which gives A, X, C.
        Map<String, String> view = ColumnParser.forSelect("CREATE VIEW V AS SELECT t.A, B AS X, C FROM T").getColumns();
        assertEquals(List.of("A", "X", "C"), new ArrayList<>(view.keySet()));
        // A select carries no types, so X maps to the string Object.
        assertEquals("Object", view.get("X"));
    }

    @Test
    public void settingsAreKeptApartByNamespace() {
        // Two stores over different namespaces, so a key written through one stays unseen through
        // the other.
        ActivitySettings activity = ActivitySettings.getDefault();
        ActivitySettings preferences = ActivityPreferenceStore.createDetached();
        activity.putInt("key", 7).putBoolean("flag", true);
        assertEquals(0, preferences.getInt("key", 0));
        assertFalse(preferences.getBoolean("flag", false));

        // Each store now holds its own value under the same key: 9 in one, 8 in the other.
        preferences.putInt("key", 9);
        activity.putInt("key", 8);
        assertEquals(9, preferences.getInt("key", 0));
        assertEquals(8, activity.getInt("key", 0));
        assertTrue(activity.getBoolean("flag", false));
    }

    @Test
    public void triggerBusDeliversToTheLastListenerOfASubscriberUntilUnsubscribedOrBlocked() throws Exception {
        List<String> got = new ArrayList<>();
        Object subscriber = new Object();
        // Both listeners share one subscriber and trigger name, so the second replaces the first.
        // Only "second me" is recorded, and the "other" trigger finds no listener.
        TriggerBus.subscribe(subscriber, "t", e -> got.add("first"));
        TriggerBus.subscribe(subscriber, "t", e -> got.add("second " + e.sender));
        TriggerBus.trigger("me", "t");
        TriggerBus.trigger("me", "other");
        assertEquals(List.of("second me"), got);

        // blockedTriggers is a private static list reached by reflection. A name in it stops
        // delivery, and removing it restores delivery for the later steps.
        Field field = TriggerBus.class.getDeclaredField("blockedTriggers");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<String> blocked = (List<String>) field.get(null);
        blocked.add("t");
        TriggerBus.trigger("me", "t");
        blocked.remove("t");
        // Still one entry, so the blocked trigger added nothing.
        assertEquals(1, got.size());

        TriggerBus.unsubscribe(subscriber, "t");
        TriggerBus.trigger("me", "t");
        // After unsubscribing, the trigger reaches no listener.
        assertEquals(1, got.size());
    }

    @Test
    public void delayedRunnerReplacesAWaitingTaskAndCancels() throws Exception {
        // The tasks may run off the test thread, so a thread-safe list collects them.
        List<String> ran = new java.util.concurrent.CopyOnWriteArrayList<>();
        DelayedRunner.schedule(null, "key", 300, () -> ran.add("first"));
        // Same key within the 300 ms wait, so this task replaces the first, which never runs.
        DelayedRunner.schedule(null, "key", 300, () -> ran.add("second"));
        DelayedRunner.schedule(null, "other", 300, () -> ran.add("cancelled"));
        // Cancelling by key before the delay passes drops that task.
        DelayedRunner.cancel("other");
        // One second is well past the 300 ms delay, so every task still scheduled has run by now.
        Thread.sleep(1000);
        assertEquals(List.of("second"), ran);
    }
}
