/*
 * Drives GameMenuScreen through Phone.menu and Phone.choose, which steps the cursor with key 6 and
 * selects; each test checks GameMenuScreen.screenState, 8 being the item list, and what the choice
 * did to the save record, the unlocks, the sound or the MIDlet. The states as used here are 20 the
 * overwrite question, 21 no save, 10 the gallery, 15 the channel question, 22 sound, 9 help, 11
 * about, 18 the exit question and 19 the promo.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The main menu's eight items, chosen with keys 4/6 and the select or left soft key. */
public class MenuTest {
    /**
     * Ten frames later the scene is a new GameState at level 0 in state 10, the opening story.
     */
    private static void startsTheStory() {
        Phone.tick(10);
        assertTrue(GameCanvas.scene instanceof GameState);
        assertEquals(10, GameState.state);
        assertEquals(0, GameState.level);
    }

    @Test
    public void newGameWithoutASaveStartsTheStory() throws Exception {
        GameMenuScreen menu = Phone.menu();
        // Slot 7 is set in memory, yet the new game's record is 14 zero bytes, so the set unlock
        // is not carried into it.
        GameScreen.deleteSave();
        FormationTutorial.unlocked[7] = 1;
        Phone.choose(menu, 0);
        startsTheStory();
        assertArrayEquals(new byte[14], Phone.record());
    }

    @Test
    public void newGameOverASaveAsksFirstThenWritesAFreshRecord() throws Exception {
        GameMenuScreen menu = Phone.menu();
        // With a save, New game asks first: the right soft key cancels to the list, and the left
        // soft key accepts and starts the story over a fresh record.
        Phone.save(3);
        FormationTutorial.unlocked[7] = 1;
        Phone.choose(menu, 0);
        assertEquals(20, GameMenuScreen.screenState);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(8, GameMenuScreen.screenState);
        Phone.choose(menu, 0);
        Phone.press(Phone.LEFT_SOFT);
        startsTheStory();
        assertArrayEquals(new byte[14], Phone.record());
    }

    @Test
    public void continueLoadsTheSavedLevelAndItsUnlocks() throws Exception {
        Phone.menu();
        Phone.save(3);
        // The unlock is saved and then cleared in memory, so seeing it set again proves Continue
        // loaded it from the record.
        FormationTutorial.unlocked[9] = 1;
        GameScreen.saveGame();
        FormationTutorial.unlocked[9] = 0;
        // back at the menu after a game: a saved level of 2 to 5 preselects Continue
        GameMenuScreen menu = Phone.menu();
        assertEquals(1, Phone.number(menu, "selectedIndex"));
        // level is zeroed so that the 3 found later can only come from the save.
        GameState.level = 0;
        Phone.press(Phone.SELECT);
        Phone.tick(10);
        assertTrue(GameCanvas.scene instanceof GameState);
        assertEquals(3, GameState.level);
        assertEquals(1, FormationTutorial.unlocked[9]);
        Phone.untilState(2, 100);
        assertEquals(2, GameState.state);
    }

    @Test
    public void continueWithoutASaveSaysSoUntilTheRightSoftKey() throws Exception {
        GameMenuScreen menu = Phone.menu();
        GameScreen.deleteSave();
        Phone.choose(menu, 1);
        assertEquals(21, GameMenuScreen.screenState);
        // Neither select nor the left soft key leaves the no-save notice; only the right soft key
        // returns to the list.
        Phone.press(Phone.SELECT);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(21, GameMenuScreen.screenState);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(8, GameMenuScreen.screenState);
    }

    @Test
    public void galleryShowsUnlockedSlotsOnly() throws Exception {
        GameMenuScreen menu = Phone.menu();
        // save(1) writes a fresh record and slot 5 is cleared, yet after the gallery opens, byte 2
        // + 5 of the record is 1: the first six slots are opened and saved.
        Phone.save(1);
        FormationTutorial.unlocked[5] = 0;
        Phone.choose(menu, 2);
        assertEquals(10, GameMenuScreen.screenState);
        Phone.tick(13);
        FormationTutorial gallery = (FormationTutorial) Phone.get(menu, "galleryScreen");
        assertEquals("the first six are open, and saved", 1, Phone.record()[2 + 5]);
        // Key 4 lands on slot 11, which is then locked, so select leaves the detail view closed;
        // key 6 moves to a slot that is open, where select opens it.
        Phone.press(Phone.KEY_4);
        assertEquals(11, Phone.number(gallery, "selectedSlot"));
        FormationTutorial.unlocked[11] = 0;
        Phone.press(Phone.SELECT);
        assertFalse(Phone.flag(gallery, "inDetail"));
        Phone.press(Phone.KEY_6);
        Phone.press(Phone.SELECT);
        assertTrue(Phone.flag(gallery, "inDetail"));
        // A select inside the detail view keeps it open; the right soft key goes back to the grid
        // and only a second one to the list.
        Phone.press(Phone.SELECT);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("a second confirm in the detail view still goes back to the grid", 10,
                GameMenuScreen.screenState);
        assertFalse(Phone.flag(gallery, "inDetail"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(8, GameMenuScreen.screenState);
    }

    @Test
    public void visitingTheChannelOpensTheLinkAndQuits() throws Exception {
        GameMenuScreen menu = Phone.menu();
        Phone.choose(menu, 3);
        assertEquals(15, GameMenuScreen.screenState);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(8, GameMenuScreen.screenState);
        // The cursor is still on the channel item, so the left soft key chooses it like select;
        // the second left soft key sets openLinkOnQuit and quits.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("the left soft key chooses the item too, and asks first", 15, GameMenuScreen.screenState);
        assertFalse(MMORPGMidlet.openLinkOnQuit);
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(MMORPGMidlet.openLinkOnQuit);
        assertTrue(Phone.quitted());
    }

    @Test
    public void soundDialogTogglesAndApplies() throws Exception {
        GameMenuScreen menu = Phone.menu();
        // Sound starts off: key 4 picks on and select applies it; opened again, the right soft key
        // leaves sound off although it was on.
        GameScreen.setSoundEnabled(false);
        Phone.choose(menu, 4);
        assertEquals(22, GameMenuScreen.screenState);
        Phone.press(Phone.KEY_4);
        Phone.press(Phone.SELECT);
        assertEquals(8, GameMenuScreen.screenState);
        assertTrue(GameScreen.soundEnabled);
        Phone.choose(menu, 4);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(GameScreen.soundEnabled);
    }

    @Test
    public void helpAndAboutScrollAndGoBack() throws Exception {
        GameMenuScreen menu = Phone.menu();
        Phone.choose(menu, 5);
        assertEquals(9, GameMenuScreen.screenState);
        Phone.tick(13);
        HelpScreen2 help = (HelpScreen2) Phone.get(menu, "helpScreen");
        // In help, key 8 and key 2 turn pages; in about, DOWN and UP move pageOffset; the right
        // soft key leaves either for the list.
        Phone.press(Phone.KEY_8);
        assertEquals(1, Phone.number(help, "pageIndex"));
        Phone.press(Phone.KEY_2);
        assertEquals(0, Phone.number(help, "pageIndex"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(8, GameMenuScreen.screenState);
        Phone.choose(menu, 6);
        assertEquals(11, GameMenuScreen.screenState);
        Phone.tick(13);
        HelpScreen about = (HelpScreen) Phone.get(menu, "aboutScreen");
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.number(about, "pageOffset"));
        Phone.press(Phone.UP);
        assertEquals(0, Phone.number(about, "pageOffset"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(8, GameMenuScreen.screenState);
    }

    @Test
    public void exitAsksThenShowsThePromoThenQuits() throws Exception {
        GameMenuScreen menu = Phone.menu();
        Phone.choose(menu, 7);
        assertEquals(18, GameMenuScreen.screenState);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(8, GameMenuScreen.screenState);
        Phone.choose(menu, 7);
        // The left soft key confirms the exit and shows the promo, where the right soft key quits.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(19, GameMenuScreen.screenState);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.quitted());
    }
}
