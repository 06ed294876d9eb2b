import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One of the three tribesmen: kind 0 the archer, 1 the horn player, 2 the spearman. position is
 * the world x of the left edge and y the ground line under the feet; 25 ticks make a second.
 * No art is loaded for the units, so each is drawn as a plain block in its own colour.
 */
public final class Unit {
    static final int WIDTH = 20;
    static final int HEIGHT = 40;
    private static final int MAX_HP = 100;
    private static final int[] COLORS = {0x40A040, 0xC0A040, 0xC04040};

    public int position;
    public int hp = MAX_HP;
    int y;
    private int kind;
    private int index;
    private GameState owner;
    private int phase;
    private int targetX;
    private int marchTicks;
    private int defendTicks;
    private int attackTicks;
    private int defenceTicks;
    private String[] lines;
    private int textTicks;

    public Unit(int kind, int x, int y, int index, GameState owner) {
        this.kind = kind;
        this.position = x;
        this.targetX = x;
        this.y = y;
        this.index = index;
        this.owner = owner;
    }

    // 10 while walking in to its place
    final int getPhase() {
        return phase;
    }

    final void charge(int action) {
        switch (action) {
            case 10:
                // 入场
                phase = 10;
                targetX = position + 120;
                break;
            case 2:
                // 奋勇前进
                marchTicks = 20;
                break;
            case 6:
                // 铜墙铁壁：15秒内伤害减半
                defendTicks = 375;
                break;
            case 9:
                if (kind == 0) {
                    // 无敌火箭
                    strike(60, 200, true);
                } else {
                    // 长矛飓风：前方所有敌人
                    for (int idx = 0; idx < owner.dropList.size(); idx++) {
                        Drop drop = owner.getDrop(idx);
                        if (inReach(drop, 160)) {
                            hit(drop, 40, false);
                        }
                    }
                }
                break;
            case 12:
                if (kind == 1) {
                    // 神秘之音：恢复所有队员生命
                    for (int idx = 0; idx < owner.units.length; idx++) {
                        if (owner.units[idx].hp < MAX_HP) {
                            owner.units[idx].hp = MAX_HP;
                        }
                    }
                } else if (kind == 0) {
                    // 必杀弓：三支必杀箭
                    for (int arrow = 0; arrow < 3; arrow++) {
                        strike(40, 200, false);
                    }
                } else {
                    // 火焰长矛
                    strike(80, 40, true);
                }
                break;
        }
    }

    // 集体攻击：连击数越高越强
    final void attack() {
        strike(8 + owner.comboCount * 2 + (attackTicks > 0 ? 20 : 0), kind == 0 ? 160 : 30, false);
    }

    // A living enemy not behind this unit, its left edge within reach of the unit's front.
    private boolean inReach(Drop drop, int reach) {
        return drop.hp > 0 && drop.x + drop.width() >= position && drop.x - position - WIDTH <= reach;
    }

    // Hits the nearest enemy in reach.
    private void strike(int damage, int reach, boolean fire) {
        Drop nearest = null;
        for (int idx = 0; idx < owner.dropList.size(); idx++) {
            Drop drop = owner.getDrop(idx);
            if (inReach(drop, reach) && (nearest == null || drop.x < nearest.x)) {
                nearest = drop;
            }
        }
        if (nearest != null) {
            hit(nearest, damage, fire);
        }
    }

    private void hit(Drop drop, int damage, boolean fire) {
        drop.hp -= damage;
        owner.hitEffects.addElement(new Effect(fire ? owner.fireImage : owner.hitImage, drop.x + drop.width() / 2,
                y - HEIGHT / 2, fire ? 3 : 1, 0, owner.hitEffects, damage, owner));
    }

    // An enemy's blow: halved while defending, 10 less with the defence boost, at least 1.
    final void hurt(int power) {
        int damage = defendTicks > 0 ? power / 2 : power;
        if (defenceTicks > 0) {
            damage -= 10;
        }
        if (damage < 1) {
            damage = 1;
        }
        hp -= damage;
        owner.hitEffects.addElement(new Effect(owner.hitImage, position + WIDTH / 2, y - HEIGHT / 2, 2, 0,
                owner.hitEffects, damage, owner));
    }

    // 对话中按确定键结束本句
    final void fire() {
        textTicks = 0;
    }

    final void showText(String[] lines, int ticks) {
        this.lines = lines;
        textTicks = ticks;
    }

    final boolean isBusy() {
        return textTicks > 0;
    }

    // 队形切换时走到 x
    final void setTarget(int x) {
        targetX = x;
    }

    // 损失的生命，按 43 像素血条计
    final int getDamage() {
        return (MAX_HP - hp) * 43 / MAX_HP;
    }

    // 道具：攻击力 +20，持续20秒
    final void activate() {
        attackTicks = 500;
    }

    // 道具：防御力 +10，持续20秒
    final void upgrade() {
        defenceTicks = 500;
    }

    final void addExp(int n) {
        hp += n;
    }

    final void update() {
        if (textTicks > 0) {
            textTicks--;
        }
        if (defendTicks > 0) {
            defendTicks--;
        }
        if (attackTicks > 0) {
            attackTicks--;
        }
        if (defenceTicks > 0) {
            defenceTicks--;
        }
        // The leader carries the map along, so the party stays on screen while the world scrolls.
        if (marchTicks > 0) {
            marchTicks--;
            if (canMarch()) {
                position += 3;
                targetX += 3;
                if (index == owner.leadUnit) {
                    owner.scrollX += 3;
                    owner.mapCursor += 3;
                    owner.mapTick += 3;
                }
            }
        }
        if (position < targetX) {
            position += Math.min(3, targetX - position);
        } else if (position > targetX) {
            position -= Math.min(3, position - targetX);
        } else if (phase == 10) {
            phase = 0;
        }
        // 碰到道具就使用 (in play only: not over a dialogue, the level's clear or a defeat)
        for (int idx = owner.bulletList.size() - 1; idx >= 0 && GameState.state == 9; idx--) {
            ItemEffect item = (ItemEffect) owner.bulletList.elementAt(idx);
            if (GameScreen.rectsOverlap(position, y, WIDTH, HEIGHT, item.x, item.y, item.image.getWidth(), item.image.getHeight())) {
                item.applyEffect(index);
            }
        }
        // 地图走完且敌人清空：过关
        if (index == 0 && GameState.state == 9 && owner.dropList.isEmpty()
                && owner.mapTick + GameScreen.screenWidth >= owner.mapWidth) {
            owner.nextLevel();
        }
    }

    // The march stops at the map's end and where an enemy stands in the leader's way.
    private boolean canMarch() {
        if (owner.mapTick + GameScreen.screenWidth >= owner.mapWidth) {
            return false;
        }
        Unit lead = owner.units[owner.leadUnit];
        for (int idx = 0; idx < owner.dropList.size(); idx++) {
            Drop drop = owner.getDrop(idx);
            if (GameScreen.rectsOverlap(lead.position + 3, lead.y, WIDTH, HEIGHT, drop.x, Drop.GROUND, drop.width(), drop.height())) {
                return false;
            }
        }
        return true;
    }

    final void paint(Graphics g) {
        int screenX = position - owner.scrollX;
        g.setColor(COLORS[kind]);
        g.fillRect(screenX, y - HEIGHT, WIDTH, HEIGHT);
        if (defendTicks > 0) {
            g.setColor(0xFFFFFF);
            g.drawRect(screenX - 2, y - HEIGHT - 2, WIDTH + 4, HEIGHT + 4);
        }
        if (attackTicks > 0) {
            g.drawImage(owner.actImage, screenX, y - HEIGHT - 4, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (defenceTicks > 0) {
            g.drawImage(owner.defImage, screenX + WIDTH, y - HEIGHT - 4, Graphics.RIGHT | Graphics.BOTTOM);
        }
        if (textTicks > 0) {
            // 对话框，不超出屏幕
            Image border = owner.borderImage;
            int boxX = Math.max(0, Math.min(screenX, GameScreen.screenWidth - border.getWidth()));
            int boxY = y - HEIGHT - 4 - border.getHeight();
            g.drawImage(border, boxX, boxY, 20);
            g.setColor(0xFFFFFF);
            for (int idx = 0; idx < lines.length; idx++) {
                g.drawString(lines[idx], boxX + 4, boxY + 4 + idx * g.getFont().getHeight(), 20);
            }
        }
    }
}
