/*
 * Drives the game through the Phone test helper by starting the app or a level, pressing keys,
 * ticking frames and waiting for numbered states, then reading fields of GameState, its units and
 * drops. Each test begins with Phone.start or Phone.play. GameState.level, GameState.state,
 * GameCanvas.scene and FormationTutorial.unlocked are static, so a test sets them before the scene
 * acts on them. Commands are three-key sequences fed through Phone.rhythm.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A level played with keys 4 and 6: walk-in, dialogue, commands, defeat and the level's clear. */
public class PlayTest {
    /**
     * In these tests, MARCH moves the units forward, ATTACK hurts an enemy in front and DEFEND
     * halves the next blow; the last two change formation only when their slot is unlocked.
     */
    private static final int[] MARCH = {Phone.KEY_6, Phone.KEY_6, Phone.KEY_6};
    private static final int[] ATTACK = {Phone.KEY_6, Phone.KEY_6, Phone.KEY_4};
    private static final int[] DEFEND = {Phone.KEY_6, Phone.KEY_4, Phone.KEY_6};
    private static final int[] SPEAR_FORMATION_SKILL = {Phone.KEY_4, Phone.KEY_4, Phone.KEY_6};
    private static final int[] ARCHER_FORMATION = {Phone.KEY_4, Phone.KEY_4, Phone.KEY_4};

    // The hp the unit loses to the next blow of an enemy standing against it.
    private static int blowTaken(Unit unit) {
        int hp = unit.hp;
        // Ticks one frame at a time for at most 30 frames; if no blow lands in that time, the
        // method returns 0.
        for (int i = 0; i < 30 && unit.hp == hp; i++) {
            Phone.tick(1);
        }
        return hp - unit.hp;
    }

    @Test
    public void unitsWalkInAndTalkThenPlayBegins() throws Exception {
        Phone.start();
        // GameState.level is static and is set before the new scene is made.
        GameState.level = 2;
        GameCanvas.scene = new GameState();
        GameState game = (GameState) GameCanvas.scene;
        Phone.untilState(2, 100);
        assertEquals("press any key", 2, GameState.state);
        Phone.press(Phone.KEY_8);
        Phone.tick(1);
        // Any key starts the walk-in, so the lead unit is in phase 10 one frame later.
        assertEquals(10, game.units[0].getPhase());
        // State 8 is the dialogue, reached with unit 0 at 60 and unit 2 at 100.
        Phone.untilState(8, 200);
        assertEquals(60, game.units[0].position);
        assertEquals(100, game.units[2].position);
        assertTrue(game.units[0].isBusy());
        Phone.press(Phone.SELECT);
        assertTrue("the next line, said by the spearman", game.units[2].isBusy());
        Phone.press(Phone.SELECT);
        Phone.tick(1);
        assertEquals(9, GameState.state);
    }

    @Test
    public void rhythmCommandsMarchFightDefendAndChangeFormation() throws Exception {
        GameState game = Phone.play(2);
        // The first drop is kept aside and the list emptied, so the march meets no enemy; the drop
        // is put back later.
        Drop enemy = (Drop) game.dropList.elementAt(0);
        game.dropList.removeAllElements();
        Thread.sleep(900);
        Phone.rhythm(MARCH);
        assertEquals("keys on the beat build the combo", 3, game.comboCount);
        Phone.tick(20);
        // One march over 20 frames moves the scroll, map tick and cursor to 60, and unit 0 from 60
        // to 120.
        assertEquals(60, game.scrollX);
        assertEquals(60, game.mapTick);
        assertEquals(60, game.mapCursor);
        assertEquals(120, game.units[0].position);

        Phone.tick(160);
        assertEquals("the combo drains while no key comes", 0, game.comboCount);
        Unit spearman = game.units[2];
        game.dropList.addElement(enemy);
        // The enemy is placed one unit width ahead of the spearman so that they face each other,
        // with enough hp to survive.
        enemy.setPosition(spearman.position + Unit.WIDTH);
        enemy.hp = 1000;
        Phone.rhythm(ATTACK);
        assertEquals("and builds again on the beat", 3, game.comboCount);
        assertTrue(enemy.hp < 1000);
        int blow = blowTaken(spearman);
        assertTrue(blow > 1);
        Phone.rhythm(DEFEND);
        // Integer halving: a blow of 7 becomes 3.
        assertEquals(blow / 2, blowTaken(spearman));

        // Slot 8 unlocks the skill; with power 5 it fails, costs nothing, and a busy unit says the
        // refusal.
        FormationTutorial.unlocked[8] = 1;
        Phone.setPower(game, 5);
        Phone.rhythm(SPEAR_FORMATION_SKILL);
        assertEquals(5, Phone.number(game, "power"));
        String[] said = null;
        for (int i = 0; i < 3; i++) {
            if (game.units[i].isBusy()) {
                said = (String[]) Phone.get(game.units[i], "lines");
            }
        }
        assertEquals("气力不足！", said[0]);
        Phone.setPower(game, 20);
        int hp = enemy.hp;
        Phone.rhythm(SPEAR_FORMATION_SKILL);
        // With power 20, the skill costs 12, leaving 8, and deals at least 40.
        assertEquals(8, Phone.number(game, "power"));
        assertTrue(hp - enemy.hp >= 40);

        game.dropList.removeAllElements();
        // While slot 5 is locked, the archer formation leaves unit 2 leading.
        FormationTutorial.unlocked[5] = 0;
        Phone.rhythm(ARCHER_FORMATION);
        Phone.tick(30);
        assertEquals(2, game.leadUnit);
        FormationTutorial.unlocked[5] = 1;
        Phone.rhythm(ARCHER_FORMATION);
        Phone.tick(30);
        assertEquals("the archer leads", 0, game.leadUnit);
    }

    @Test
    public void standingStillLetsTheEnemyWinAndReturnsToTheMenu() throws Exception {
        // Runs twice so the defeat timing is checked in a second game too.
        for (int game = 0; game < 2; game++) {
            GameState state = Phone.play(2);
            Phone.untilState(12, 3000);
            assertEquals(12, GameState.state);
            assertTrue(state.units[state.leadUnit].hp <= 0);
            Phone.tick(69);
            assertTrue("the defeat shows for 70 frames, every game", GameCanvas.scene == state);
            Phone.tick(1);
            assertTrue(GameCanvas.scene instanceof GameMenuScreen);
        }
    }

    @Test
    public void beatingTheLastEnemyAtTheMapsEndSavesAndLoadsTheNextLevel() throws Exception {
        Phone.start();
        // Record starts at 2; clearing level 2 stores 3.
        Phone.save(2);
        GameState game = Phone.play(2);
        Phone.beatTheLastEnemy(game);
        assertEquals(11, GameState.state);
        assertEquals(3, GameState.level);
        assertEquals(3, Phone.record()[0]);
        Phone.untilState(2, 1000);
        assertEquals(2, GameState.state);
        assertEquals(0, game.scrollX);
    }
}
