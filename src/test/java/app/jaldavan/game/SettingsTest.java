/*
 * Checks that Settings reads the "game" preferences with the right fallbacks, and that GameConfig
 * counters survive a save and load through the "stats" preferences. The first test uses a real
 * launch, which writes defaults into an empty store. It must run its steps in this order: launch,
 * edit the store, launch again. The other two tests fill Settings or GameConfig straight from
 * named preference stores, with no activity.
 */
package app.jaldavan.game;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static app.jaldavan.game.TableDriver.*;
import static org.junit.Assert.*;

/** The settings and the statistics kept in the "stats" preferences. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Any name never written to, such as "empty", gives a store with no keys, so every read in it
     * falls back to its default.
     */
    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void defaultsAreWrittenOnceAndReadBack() {
        Settings first = launchActivity().get().settings;
        // The fallback of 0 means this fails unless the first launch itself stored the version
        // under "tressettever".
        assertEquals(Settings.CURRENT_VERSION, prefs("game").getInt("tressettever", 0));
        assertEquals(21, first.gamesToWin);
        assertEquals(1, first.difficulty);
        assertTrue(first.autoMove);
        assertEquals("poker", first.cardTypeName);
        assertEquals("us", first.playerFlag);
        assertEquals("Anonymous", first.playerName);
        // The avatar is picked at launch, so only its range is checked here; the second launch
        // must reproduce the same value from storage.
        assertTrue(first.playerAvatar >= 1 && first.playerAvatar <= 31);

        // Settings changed since, and an empty flag (a locale without a country): the next launch keeps
        // the stored values and reads the empty flag as "us"
        prefs("game").edit().putInt("gamestowin", 5).putString("pl_flag", "").commit();
        // The stored version already matches CURRENT_VERSION, so this launch keeps what is stored
        // instead of writing defaults: gamesToWin stays 5 and both avatars match the first launch.
        Settings second = launchActivity().get().settings;
        assertEquals(5, second.gamesToWin);
        assertEquals(first.playerAvatar, second.playerAvatar);
        assertEquals(first.opponentAvatar, second.opponentAvatar);
        assertEquals("us", second.playerFlag);
    }

    @Test
    public void everyKeyHasItsDefaultAndCardTypesTheirNames() {
        // Nothing writes defaults here, so version reads as its fallback 0, unlike after a launch.
        Settings s = new Settings();
        s.loadFrom(prefs("empty"));
        assertEquals(0, s.version);
        assertEquals(21, s.gamesToWin);
        assertEquals(0, s.tableTheme);
        assertEquals(1, s.cardBack);
        assertEquals(1, s.difficulty);
        assertEquals(-1, s.multiplayerMode);
        assertEquals(-1, s.multiplayerRole);
        assertFalse(s.onlineGame || s.networkGame || s.accusaEnabled || s.autoMove);
        assertTrue(s.musicOn && s.sfxOn);
        assertEquals("us", s.playerFlag);
        assertEquals("flag_cpu", s.opponentFlag);
        assertEquals("flag_unk", s.multiplayerFlag);
        assertEquals("Droid", s.opponentName);
        assertEquals("Unknown", s.multiplayerName);

        // Index i of "cardtype" must give names[i]: for example, cardtype 3 loads as cardTypeName
        // "sici".
        String[] names = { "poker", "toscane", "napoletane", "sici", "roma", "piace", "trieste", "trento", "lomba",
                "sarde", "trevi", "genova", "piemonte" };
        for (int i = 0; i < names.length; i++) {
            // The same "types" store is reused, and one key is overwritten per pass, so each load
            // sees only the index just committed.
            prefs("types").edit().putInt("cardtype", i).commit();
            s.loadFrom(prefs("types"));
            assertEquals(i, s.cardTypeIndex);
            assertEquals(names[i], s.cardTypeName);
        }
    }

    @Test
    public void statisticsSaveAndLoadEveryCounter() throws Exception {
        GameConfig saved = new GameConfig();
        int v = 1;
        // every counter gets a value of its own, so two counters sharing a key would show
        for (Field f : GameConfig.class.getFields()) {
            if (f.getType() == int[].class)
                for (int i = 0; i < GameConfig.LEVELS; i++)
                    ((int[]) f.get(saved))[i] = v++;
            else if (f.getType() == int.class && !java.lang.reflect.Modifier.isStatic(f.getModifiers()))
                f.setInt(saved, v++);
        }
        // Loading into a fresh GameConfig means a counter saved or read under the wrong key comes
        // back as a default or as another counter's number.
        saved.save(prefs("stats"));
        GameConfig loaded = new GameConfig();
        loaded.load(prefs("stats"));
        for (Field f : GameConfig.class.getFields()) {
            if (f.getType() == int[].class)
                assertArrayEquals(f.getName(), (int[]) f.get(saved), (int[]) f.get(loaded));
            else if (f.getType() == int.class)
                assertEquals(f.getName(), f.getInt(saved), f.getInt(loaded));
        }
        // v starts at 1 and grows once per value set, so v - 1 counts every value saved; adding or
        // removing a counter changes the 36.
        assertEquals(36, v - 1);
    }
}
