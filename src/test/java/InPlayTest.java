/*
 * Drives GameState through Phone's helpers: each test starts a game, presses keys by phone key
 * code and runs frames by hand, then checks GameState.state, the popup's stage or screen pixels.
 * The states as used here are 10 the opening story, 2 the level start, 9 play, 15 the pause popup,
 * 17 the skill view and 14 the ending. level, state and scene are static and outlive a test, so
 * each test sets them up itself, through play or directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The screens a game opens: the stories, the pause popup, the skill view and the host's pause. */
public class InPlayTest {
    @Test
    public void openingStoryScrollsAndTheRightSoftKeySkipsToLevelOne() throws Exception {
        Phone.start();
        GameState.level = 0;
        GameCanvas.scene = new GameState();
        assertEquals(10, GameState.state);
        // The story text rises 4 pixels a frame, so 5 frames take textY 20 below this value.
        int top = Phone.number(GameCanvas.scene, "textY");
        Phone.tick(5);
        assertEquals(top - 20, Phone.number(GameCanvas.scene, "textY"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, GameState.level);
        // Waiting is capped at 100 frames, so a missing level start fails the next assertion
        // instead of hanging the test.
        Phone.untilState(2, 100);
        assertEquals(2, GameState.state);
    }

    @Test
    public void pausePopupContinuesSetsSoundShowsHelpAndExits() throws Exception {
        Phone.play(2);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(15, GameState.state);
        // Select on the popup's first item continues, but state 9 only shows after one more frame.
        Phone.press(Phone.SELECT);
        Phone.tick(1);
        assertEquals("continue", 9, GameState.state);

        // The cursor keeps its place between choices: DOWN and key 8 both move it down, so two
        // moves reach the sound item (stage 2), and each later single DOWN goes one item further,
        // to help and then to exit.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.KEY_8);
        Phone.press(Phone.SELECT);
        assertEquals(2, MainPopupScreen.stage);
        Phone.press(Phone.KEY_4);
        // The sound icon's pixel shows the pending choice: key 4 turns it on, key 6 off.
        assertEquals("sound icon on", 0x40C040, Phone.pixel(95, 178));
        Phone.press(Phone.KEY_6);
        assertEquals("sound icon off", 0x404040, Phone.pixel(95, 178));
        // Select applies the off choice and returns to the popup's list, stage 10.
        Phone.press(Phone.SELECT);
        assertEquals(10, MainPopupScreen.stage);
        assertFalse(GameScreen.soundEnabled);

        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertEquals("help", 3, MainPopupScreen.stage);
        HelpScreen2 help = (HelpScreen2) Phone.get(Phone.get(GameState.class, "popup"), "helpScreen");
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.number(help, "pageIndex"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(10, MainPopupScreen.stage);

        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertEquals("exit?", 6, MainPopupScreen.stage);
        // The right soft key cancels the exit question; select asks again with the cursor still on
        // exit, the left soft key shows the promo, and a second left soft key quits.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(10, MainPopupScreen.stage);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("promo", 7, MainPopupScreen.stage);
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Phone.quitted());
    }

    @Test
    public void pausePopupReturnsToTheMenuOnTheSecondConfirm() throws Exception {
        Phone.play(2);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        // popup is a static field, so it is read from the class. The first confirm only arms
        // confirmPending; the right soft key disarms it and stays in the popup, and only select
        // followed by the left soft key leaves for the menu, two frames later.
        assertTrue(Phone.flag(Phone.get(GameState.class, "popup"), "confirmPending"));
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(Phone.flag(Phone.get(GameState.class, "popup"), "confirmPending"));
        assertEquals(15, GameState.state);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.LEFT_SOFT);
        Phone.tick(2);
        assertTrue(GameCanvas.scene instanceof GameMenuScreen);
    }

    @Test
    public void leftSoftKeyOpensTheSkillView() throws Exception {
        Phone.play(2);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(17, GameState.state);
        // Select opens a skill's text; the right soft key goes back to the skill view, and only a
        // second one returns to play.
        Phone.press(Phone.SELECT);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("back from the skill's text", 17, GameState.state);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(9, GameState.state);
    }

    @Test
    public void clearingLevelFiveShowsTheEndingThenTheMenu() throws Exception {
        Phone.start();
        Phone.save(5);
        Phone.beatTheLastEnemy(Phone.play(5));
        assertEquals(14, GameState.state);
        // The record's first byte stays 5, so Continue later opens the last level rather than one
        // past it.
        assertEquals("Continue finds a level that exists", 5, Phone.record()[0]);
        // The ending does not time out: 20 frames later it is still showing.
        Phone.tick(20);
        assertEquals(14, GameState.state);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(GameCanvas.scene instanceof GameMenuScreen);
    }

    @Test
    public void hiddenByTheHostThePauseScreenSwallowsKeysUntilTheRightSoftKey() throws Exception {
        GameState game = Phone.play(2);
        // The host's hideNotify pauses the canvas; one frame paints the pause screen black. The
        // left soft key and key 6 are swallowed, so no skill view opens and nothing is buffered,
        // until the right soft key repaints the map in play.
        MMORPGMidlet.canvas.hideNotify();
        Phone.tick(1);
        assertEquals(0, Phone.pixel(10, 200));
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.KEY_6);
        assertEquals(9, GameState.state);
        assertEquals("", Phone.get(game, "inputBuffer").toString());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("the map again", 0x504020, Phone.pixel(10, 200));
        assertEquals(9, GameState.state);
    }
}
