import javax.microedition.lcdui.Graphics;

public final class ItemEffect extends Sprite
{
    private int skillIndex;
    private GameState owner;

    public ItemEffect(int type, GameState owner, int x, int y, int skillIndex)
   {
      this.type = type;
      this.owner = owner;
      this.skillIndex = skillIndex;
      this.x = x;
      this.y = y;
      this.loadImage("/Image/item_" + this.type + ".c");
      this.visible = true;
   }

   /**
    * idx picks the unit for types 3 to 5; type 6 uses the skill index given at construction.
    */
   final void applyEffect(int idx) {
      switch(this.type) {
      case 1:
         for(int i = 0; i < 5; ++i) {
            this.owner.spawnPowerEffect();
         }
         break;
      case 2:
         for(int i = 0; i < 10; ++i) {
            this.owner.spawnPowerEffect();
         }
         break;
      case 3:
         this.owner.units[idx].activate();
         break;
      case 4:
         this.owner.units[idx].upgrade();
         break;
      case 5:
          this.owner.units[idx].addExp(50);
          break;
      case 6:
         this.owner.unlockSkill(this.skillIndex);
         break;
      case 7:
         this.owner.clearEffects();
         type = 100;
      }

      // Case 7 sets type to 100 before this test, so every type ends up removed from bulletList.
      if(this.type != 7)
       this.owner.bulletList.removeElement(this);
   }

   public final void paint(Graphics g) {
      this.drawSprite(g, this.x - this.owner.scrollX, this.y, this.owner.itemIcons[this.type - 1]);
   }
}
