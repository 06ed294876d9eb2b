import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 地图上的精灵（道具）：类型、位置与图片
public abstract class Sprite {
    public int type;
    public int x;
    // 底边所在的地平线
    public int y;
    public boolean visible;
    // The sprite's own picture; its size is what a unit must touch to pick the sprite up.
    Image image;

    final void loadImage(String path) {
        try {
            image = Image.createImage(path);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Draws img with its bottom-left corner at x, y while the sprite is visible.
    final void drawSprite(Graphics g, int x, int y, Image img) {
        if (visible) {
            g.drawImage(img, x, y, Graphics.LEFT | Graphics.BOTTOM);
        }
    }
}
