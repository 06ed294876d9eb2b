/*
 * Builds items at the ground line and applies them straight to a unit of a game in play, checking
 * power, blows, defence, hp and skill unlocks, then the level-1 marker item, type 7, that stops
 * the world and starts a dialogue. A second test checks that the input-slot flash and the
 * power-gauge spark are drawn at fixed pixels and leave their lists.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Items that a unit walks into, the level-1 marker, and the short-lived effects of play. */
public class ItemsTest {
    /**
     * The item is put on bulletList first, so that its removal by applyEffect can be checked.
     */
    private static ItemEffect use(GameState game, int type, int unit, int skill) {
        ItemEffect item = new ItemEffect(type, game, 0, 225, skill);
        game.bulletList.addElement(item);
        item.applyEffect(unit);
        assertFalse("used items leave bulletList", game.bulletList.contains(item));
        return item;
    }

    // The hp an enemy loses to one blow of the unit.
    private static int blow(Unit unit, Drop enemy) {
        int hp = enemy.hp;
        unit.attack();
        return hp - enemy.hp;
    }

    @Test
    public void eachItemDoesWhatTheHelpSays() throws Exception {
        GameState game = Phone.play(1);
        FormationTutorial.unlocked[7] = 0;
        FormationTutorial.unlocked[8] = 0;
        Phone.setPower(game, 3);
        // Power from 3: item 1 adds 5 to give 8, item 2 adds 10 to give 18, and a second item 2
        // stops at 20.
        use(game, 1, 0, 0);
        assertEquals(8, Phone.number(game, "power"));
        use(game, 2, 0, 0);
        assertEquals(18, Phone.number(game, "power"));
        use(game, 2, 0, 0);
        assertEquals(20, Phone.number(game, "power"));

        Unit archer = game.units[0];
        Drop enemy = (Drop) game.dropList.elementAt(0);
        enemy.setPosition(archer.position + 40);
        enemy.hp = 1000;
        // With no combo an archer's blow is 8; the attack item adds 20 for 500 frames, so the
        // enemy is taken off the list meanwhile to keep it from walking or striking.
        game.comboCount = 0;
        int plain = blow(archer, enemy);
        use(game, 3, 0, 0);
        assertEquals(plain + 20, blow(archer, enemy));
        game.dropList.removeElement(enemy);
        Phone.tick(500);
        game.dropList.addElement(enemy);
        assertEquals(plain, blow(archer, enemy));

        Unit lead = game.units[game.leadUnit];
        // Touching the lead, the enemy strikes once its cooldown reaches 25 frames; the defence
        // item takes 10 off the blow, and the result is raised to the minimum of 1.
        use(game, 4, game.leadUnit, 0);
        enemy.setPosition(lead.position + Unit.WIDTH);
        int hp = lead.hp;
        Phone.tick(25);
        assertEquals(1, hp - lead.hp);
        game.dropList.removeElement(enemy);

        use(game, 5, 1, 0);
        // Item 5 leaves unit 1 at 150 hp, past the 100 its hp starts at.
        assertEquals(150, game.units[1].hp);

        // Slots 7 and 8 were cleared above, so this item opens slot 7 and shows the skill view.
        use(game, 6, 0, 7);
        assertEquals(1, FormationTutorial.unlocked[7]);
        assertEquals(17, GameState.state);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(9, GameState.state);

        // the marker: pending input dropped, the world stopped, then event_102 in level 1
        Phone.press(Phone.KEY_6);
        use(game, 7, 2, 0);
        assertEquals(13, GameState.state);
        assertEquals("", Phone.get(game, "inputBuffer").toString());
        int scroll = game.scrollX;
        Phone.tick(20);
        assertEquals(16, GameState.state);
        assertTrue(game.units[2].isBusy());
        // Unit.update only picks items up in state 9, so this item, placed on unit 1, waits
        // through the dialogue.
        ItemEffect waiting = new ItemEffect(5, game, game.units[1].position, 225, 0);
        game.bulletList.addElement(waiting);
        Phone.tick(1);
        assertTrue("no item is used over a dialogue", game.bulletList.contains(waiting));
        // Each select ends the current line; at most 10 presses bound the loop if the dialogue
        // never ends.
        for (int i = 0; i < 10 && GameState.state == 16; i++) {
            Phone.press(Phone.SELECT);
        }
        assertEquals(9, GameState.state);
        assertEquals(scroll, game.scrollX);
        Phone.tick(1);
        assertFalse(game.bulletList.contains(waiting));
    }

    /**
     * Key 4 adds one flash, and the touch at 180, 40 adds a second. With power at 10 a spark is
     * added at the gauge's end. Flashes and sparks live 4 frames, so the later ticks empty both
     * lists and the slot returns to its first frame.
     */
    @Test
    public void inputFlashAndPowerSparkAreDrawnThenLeave() throws Exception {
        GameState game = Phone.play(2);
        Vector inputs = (Vector) Phone.get(game, "inputEffects");
        Vector sparks = (Vector) Phone.get(game, "powerEffects");
        Phone.press(Phone.KEY_4);
        assertEquals(1, inputs.size());
        assertEquals("flash: second frame of ui3", 0xFF9060, Phone.pixel(45, 265));
        MMORPGMidlet.canvas.pointerReleased(180, 40);
        assertEquals("the touch button for left is key 4 too", 2, inputs.size());
        Phone.setPower(game, 10);
        game.spawnPowerEffect();
        Phone.tick(1);
        assertEquals("spark at the gauge's end", 0xFFFFFF, Phone.pixel(52, 11));
        Phone.tick(4);
        assertEquals(0, inputs.size());
        assertEquals(0, sparks.size());
        assertEquals("the slot keeps its first frame", 0x602010, Phone.pixel(45, 265));
    }
}
