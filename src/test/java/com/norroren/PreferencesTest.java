/*
 * Checks that the application's StorePreferences accepts long, String and float values, reads them
 * back unchanged, and signals the backup manager once for each value it stores, while other value
 * types are refused with no signal. It then reads private fields of the backup agent's dispatcher
 * by reflection to confirm that one preferences file is registered for backup and that this file
 * holds what was stored. Last, it covers ProfileManager's rated flag for each name, including null
 * names.
 */
package com.norroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupManager;
import android.app.backup.SharedPreferencesBackupHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** The game's stored preferences, their backup, and the rated flags. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private GameApp app;

    @Before
    public void setUp() {
        TestState.reset();
        app = (GameApp) RuntimeEnvironment.getApplication();
    }

    @Test
    public void storedPreferencesLoadBackAndAreBackedUp() {
        // The count is read first because the final assertion only measures changes made by this
        // test, and it relies on a new BackupManager shadow reporting the same running count.
        int backups = shadowOf(new BackupManager(app)).getDataChangedCount();
        assertTrue(app.StorePreferences("coins", 1500L));
        assertTrue(app.StorePreferences("farm", "Green Hill"));
        assertTrue(app.StorePreferences("volume", 0.5f));
        assertEquals(1500L, app.LoadPreferences("coins"));
        assertEquals("Green Hill", app.LoadPreferences("farm"));
        assertEquals(0.5f, app.LoadPreferences("volume"));
        // Three accepted stores must give exactly three data-changed signals, one for each store.
        assertEquals(backups + 3, shadowOf(new BackupManager(app)).getDataChangedCount());

        FSBackupAgent agent = Robolectric.buildBackupAgent(FSBackupAgent.class).create().get();
        // mDispatcher and mHelpers are private, so ReflectionHelpers reads them; the map is keyed
        // by the name each helper was registered under.
        Map<String, ?> helpers = ReflectionHelpers.getField(ReflectionHelpers.getField(agent, "mDispatcher"), "mHelpers");
        SharedPreferencesBackupHelper helper = (SharedPreferencesBackupHelper) helpers.get(FSBackupAgent.PREFS_BACKUP_KEY);
        // mPrefGroups lists the preference file names the helper backs up; reading "farm" from the
        // only entry proves it is the same file StorePreferences writes.
        String[] files = ReflectionHelpers.getField(helper, "mPrefGroups");
        assertEquals(1, files.length);
        assertEquals("Green Hill", app.getSharedPreferences(files[0], 0).getString("farm", null));

        ProfileManager.setIsRated("anna", app, true);
        assertTrue(ProfileManager.getIsRated("anna", app));
        // A flag set for one name leaves every other name unrated.
        assertFalse(ProfileManager.getIsRated("bob", app));
    }

    @Test
    public void otherTypesAreRefusedAndMissingOrNullNamesReadEmpty() {
        int backups = shadowOf(new BackupManager(app)).getDataChangedCount();
        // An int and a boolean are refused, and they leave nothing that LoadPreferences can read
        // back.
        assertFalse(app.StorePreferences("level", 7));
        assertFalse(app.StorePreferences("music", true));
        assertNull(app.LoadPreferences("level"));
        assertNull(app.LoadPreferences("music"));
        // Refused stores must not signal the backup manager.
        assertEquals(backups, shadowOf(new BackupManager(app)).getDataChangedCount());

        // Setting the flag with a null name must not make either null or the literal text "null"
        // read as rated.
        ProfileManager.setIsRated(null, app, true);
        assertFalse(ProfileManager.getIsRated(null, app));
        assertFalse(ProfileManager.getIsRated("null", app));
        ProfileManager.setIsRated("anna", app, true);
        // A later false replaces an earlier true for the same name.
        ProfileManager.setIsRated("anna", app, false);
        assertFalse(ProfileManager.getIsRated("anna", app));
    }
}
