import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An enemy of the map. The level builds one template a slot ((code - 1) / 4 + 1, its art in
 * owner.itemImages[slot]); each map cell copies its template, a little stronger for the higher
 * codes of the slot. It walks at the party, strikes the unit it touches once a second and, beaten,
 * sometimes leaves an item.
 */
public final class Drop {
    // The ground line GameState gives the units and the items.
    static final int GROUND = 225;

    private GameState owner;
    private int slot;
    private int power;
    private int cooldown;
    int hp;
    int x;

    public Drop(int code, GameState owner) {
        this.owner = owner;
        slot = (code - 1) / 4 + 1;
        hp = 20 + slot * 4;
        power = 5 + slot / 2;
    }

    public Drop(Drop template, int code) {
        owner = template.owner;
        slot = template.slot;
        power = template.power;
        hp = template.hp + (code - 1) % 4 * 5;
    }

    final void setPosition(int x) {
        this.x = x;
    }

    final int width() {
        return owner.itemImages[slot].getWidth();
    }

    final int height() {
        return owner.itemImages[slot].getHeight();
    }

    final void update() {
        if (hp <= 0) {
            owner.dropList.removeElement(this);
            leaveItem();
            return;
        }
        Unit target = null;
        for (int idx = 0; idx < owner.units.length && target == null; idx++) {
            Unit unit = owner.units[idx];
            if (GameScreen.rectsOverlap(x, GROUND, width(), height(), unit.position, unit.y, Unit.WIDTH, Unit.HEIGHT)) {
                target = unit;
            }
        }
        if (target == null) {
            x--;
            cooldown = 0;
        } else if (++cooldown >= 25) {
            cooldown = 0;
            target.hurt(power);
        }
    }

    // One enemy in three leaves an item of type 1 to 6; type 6 carries the first locked skill
    // slot of 6 to 11 and is not left once all of them are open.
    private void leaveItem() {
        if (GameScreen.randomInt(0, 3) != 0) {
            return;
        }
        int type = GameScreen.randomInt(1, 7);
        int skill = 6;
        if (type == 6) {
            while (skill < 12 && FormationTutorial.unlocked[skill] == 1) {
                skill++;
            }
            if (skill == 12) {
                return;
            }
        }
        owner.bulletList.addElement(new ItemEffect(type, owner, x, GROUND, skill));
    }

    final void paint(Graphics g) {
        Image art = owner.itemImages[slot];
        g.drawImage(art, x - owner.scrollX, GROUND, Graphics.LEFT | Graphics.BOTTOM);
    }
}
