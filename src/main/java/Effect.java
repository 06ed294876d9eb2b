import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A short-lived picture that removes itself from its list when its time is up. Kinds 1 to 3 are
 * hits in world coordinates (hitImage or fireImage, with the damage in num1Image for a unit's
 * blow, num3Image for an enemy's, numFireImage for a fire skill); 5 flashes an input slot, 6 the
 * combo figure and 7 the spark at the end of the power gauge.
 */
public final class Effect {
    private Image img;
    private int x;
    private int y;
    private int kind;
    private int sub;
    private Vector list;
    private int value;
    private GameState owner;
    private int life;

    public Effect(Image img, int x, int y, int kind, int sub, Vector list, int value, GameState owner) {
        this.img = img;
        this.x = x;
        this.y = y;
        this.kind = kind;
        this.sub = sub;
        this.list = list;
        this.value = value;
        this.owner = owner;
        life = kind < 5 ? 12 : 4;
    }

    final void update() {
        life--;
        // 伤害数字上浮
        if (kind < 5) {
            y -= 2;
        }
        if (life <= 0) {
            list.removeElement(this);
        }
    }

    final void paint(Graphics g) {
        switch (kind) {
            case 5: {
                // sub 1 is a '1' slot (slotImageA), sub 2 a '2' slot; the flash is the second frame
                Image slot = sub == 1 ? owner.slotImageA : owner.slotImageB;
                GameScreen.drawFrame(slot, 1, x + 50 * value, y, slot.getWidth() / 2, slot.getHeight(), 0, g);
                break;
            }
            case 6:
                GameScreen.drawNumber(g, value, x, y, owner.comboDigits.getWidth() / 10, owner.comboDigits.getHeight(), owner.comboDigits);
                break;
            case 7:
                g.drawImage(img, x, y, 20);
                break;
            default: {
                Image digits = kind == 1 ? owner.num1Image : kind == 2 ? owner.num3Image : owner.numFireImage;
                int screenX = x - owner.scrollX;
                g.drawImage(img, screenX, y, Graphics.HCENTER | Graphics.VCENTER);
                GameScreen.drawNumber(g, value, screenX, y - img.getHeight(), digits.getWidth() / 10, digits.getHeight(), digits);
                break;
            }
        }
    }
}
