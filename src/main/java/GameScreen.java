/*
 * Shared base for the game's screens: subclasses supply reset, paint and handleKey, and inherit
 * static helpers for sound, sprite-sheet frames, digits, text layout and saving. Music goes
 * through one static Player. playMusic replaces that player, and stopMusic and resumeMusic pause
 * and restart it. Progress lives in record 1 of the "mmorpg" record store as level, progress and
 * twelve unlock bytes, copied to and from GameState and FormationTutorial. loadOrCreateSave must
 * run before saveGame, because saveGame only opens an existing store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public abstract class GameScreen {
   public static int screenWidth = 240;     // Default screen width.
   public static int screenHeight = 320;     // Default screen height.
   private static byte musicLevel = 0;
   private static int saveVersion = 0;
   private static int saveSlot = 0;
   private static int loadCount = 0;
   public static boolean soundEnabled = true; // Is sound ON?
   private static Player musicPlayer = null;  // Music player.
   public static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   public static byte savedLevel = 0;      // Level byte kept in the save record.

   // Measures a character once with the small font when the class is loaded.
   static {
      Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth('科');
   }

   public static boolean sendSms(String dest, String msg) {
      // Returns false when opening, building or sending the message throws; the exception is
      // printed, not passed on.
      boolean success = true;
      try
       {

           MessageConnection smsConn = (MessageConnection) Connector.open("sms://" + dest);
           TextMessage message = (TextMessage) smsConn.newMessage(MessageConnection.TEXT_MESSAGE);
           message.setPayloadText(msg);
           smsConn.send(message);
           smsConn.close();
       }
       catch (Exception ex)
       {
           ex.printStackTrace();
           success = false;

       }
       return success;
   }
  //=====================================使用RGB方法画带透明效果的单一颜色，仅用于透明效果
  public static void drawTinted(int alpha, int width, int height, Graphics g)
  {
      // A new int array is all zeros, so every pixel keeps RGB 0 and only the alpha byte is set:
      // alpha 128 gives 0x80000000, half-transparent black, drawn from 0,0.
      int[] colors = new int[width * height];

      for (int i = 0; i < colors.length; ++i)
      {
          colors[i] = ((alpha << 24) | (colors[i] & 0xffffff));
      }
      g.drawRGB(colors, 0, width, 0, 0, width, height, true);
  }




  public static void setSoundEnabled(boolean b) {
      soundEnabled = b;
  }

  public static boolean isSoundEnabled() {
      return soundEnabled;
  }

  protected final void playMusic(String s, int loop) {
     // With sound off nothing happens, and a player already running is left as is. Otherwise the
     // old player is stopped and closed first so only one MIDI plays, and loop goes to
     // setLoopCount, where -1 repeats forever. Failures are printed, not thrown.
     if(isSoundEnabled()) {
        try {
           if(musicPlayer != null) {
              musicPlayer.stop();
              musicPlayer.close();
           }

           musicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/SFX/" + s + ".mid"), "audio/midi");
           musicPlayer.setLoopCount(loop);
           musicPlayer.prefetch();
           musicPlayer.realize();
           musicPlayer.start();
        } catch (Exception e) {
           e.printStackTrace();
        }
     }
  }

  public static void stopMusic() {
      // Stops the current player without closing it, so resumeMusic can start it again from where
      // it stopped; errors are ignored.
      try {
          if(musicPlayer!=null)
           musicPlayer.stop();
      } catch (Exception ex)
      { }
  }

  public static void resumeMusic() {
      try {
          if(musicPlayer!=null)
          musicPlayer.start();
      } catch (Exception ex)
      { }
  }

   // Maps the number keys 2, 4, 5, 6 and 8 to game actions.
   protected static int mapKeyCode(int keyCode) {
      int mapped;
      // Results are the MIDP Canvas game-action codes, and 50 to 56 are the digit key codes: 2
      // gives UP (1), 4 LEFT (2), 5 FIRE (8), 6 RIGHT (5), 8 DOWN (6). Any other code, such as a
      // negative soft-key code, comes back unchanged.
      switch(keyCode)
      {
      case 50:
          mapped = 1;
          break;
      case 52:
          mapped = 2;
          break;
      case 53:
          mapped = 8;
          break;
      case 54:
          mapped = 5;
          break;
      case 56:
          mapped = 6;
          break;
      default:
          mapped = keyCode;
      }
      return mapped;
   }

   public abstract void reset();

   public abstract void paint(Graphics g);

   public abstract void handleKey(int keyCode);


   static final void drawFrame(Image img, int xIdx, int xPos, int yPos, int frameWidth, int frameHeight, int yIdx, Graphics g) {
      // Treats img as a grid of frameWidth by frameHeight cells and shows cell (xIdx, yIdx) at
      // xPos, yPos. The clip limits drawing to one cell and the image is shifted by whole cells,
      // so xIdx 2 with width 16 draws the image at xPos - 32. Anchor 20 is TOP|LEFT.
      g.setClip(xPos, yPos, frameWidth, frameHeight);
      g.drawImage(img, xPos - xIdx * frameWidth, yPos - yIdx * frameHeight, 20);
      // The clip is reset to the whole screen, not to any clip the caller had set.
      g.setClip(0, 0, screenWidth, screenHeight);
   }

   public static boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
      // Rectangle a spans x from ax to ax+aw and y from ay-ah up to ay, and b likewise; touching
      // edges count. Example: a at (0,10) sized 5x5 and b at (5,20) sized 5x10 meet at x 5 and y
      // 10, so the result is true.
      return ay >= by - bh && ay - ah <= by && ax + aw >= bx && ax <= bx + bw;
   }

   public static Image loadImage(String id)
   {
       // Stays null when /Image/<id>.png cannot be loaded; the error is printed.
       Image img = null;
       try
       {
           img = Image.createImage("/Image/" + id + ".png");
       }
       catch (Exception e)
       {
           e.printStackTrace();
       }
       return img;
   }

   public static int randomInt(int min, int max) {
      Random r = new Random();
      // Adds the absolute random int modulo max - min to min, so min 3 and max 7 give 3 to 6. A
      // new Random is created on each call.
      return min + Math.abs(r.nextInt()) % (max - min);
   }

   final static void drawNumber(Graphics g, int n, int x, int y, int w, int h, Image img) {
      // Each digit picks its frame in row 0 of img, drawn left to right w pixels apart: 305 draws
      // frames 3, 0, 5 at x, x+w and x+2w. Values of one million or more draw nothing.
      if(n < 10) {
         drawFrame(img, n, x, y, w, h, 0, g);
      } else if(n >= 10 && n < 100) {
         drawFrame(img, n / 10, x, y, w, h, 0, g);
         drawFrame(img, n % 10, x + w, y, w, h, 0, g);
      } else if(n >= 100 && n < 1000) {
         drawFrame(img, n / 100, x, y, w, h, 0, g);
         drawFrame(img, n % 100 / 10, x + w, y, w, h, 0, g);
         drawFrame(img, n % 100 % 10, x + (w << 1), y, w, h, 0, g);
      } else if(n >= 1000 && n < 10000) {
         drawFrame(img, n / 1000, x, y, w, h, 0, g);
         drawFrame(img, n % 1000 / 100, x + w, y, w, h, 0, g);
         drawFrame(img, n % 100 / 10, x + (w << 1), y, w, h, 0, g);
         drawFrame(img, n % 1000 % 100 % 10, x + w * 3, y, w, h, 0, g);
      } else if(n >= 10000 && n < 100000) {
         drawFrame(img, n / 10000, x, y, w, h, 0, g);
         drawFrame(img, n % 10000 / 1000, x + w, y, w, h, 0, g);
         drawFrame(img, n % 1000 / 100, x + (w << 1), y, w, h, 0, g);
         drawFrame(img, n % 100 / 10, x + w * 3, y, w, h, 0, g);
         drawFrame(img, n % 10000 % 1000 % 100 % 10, x + (w << 2), y, w, h, 0, g);
      } else if(n >= 100000 && n < 1000000) {
         drawFrame(img, n / 100000, x, y, w, h, 0, g);
         drawFrame(img, n % 100000 / 10000, x + w, y, w, h, 0, g);
         drawFrame(img, n % 10000 / 1000, x + (w << 1), y, w, h, 0, g);
         drawFrame(img, n % 1000 / 100, x + w * 3, y, w, h, 0, g);
         drawFrame(img, n % 100 / 10, x + (w << 2), y, w, h, 0, g);
         drawFrame(img, n % 100000 % 10000 % 1000 % 100 % 10, x + w * 5, y, w, h, 0, g);
      }

   }

   final static void drawText(Graphics g, String s, int x, int y, int maxLine) {
      int r = 0;
      int c = 0;

      // Each character sits in a fixed cell as wide as the current font's '界' glyph, with rows 25
      // pixels apart; after every maxLine characters it moves to column 0 of the next row.
      for(int i = 0; i < s.length(); ++i) {
         int w = g.getFont().stringWidth("界");
         g.drawString(s.charAt(i) + "", x + w * c, y + r * 25, 0);
         ++c;
         if(c % maxLine == 0) {
            c = 0;
            ++r;
         }
      }

   }

   public static int bytesToInt(byte[] b) {
      // Little-endian: b[0] is the lowest byte. Each byte is masked with 255 to drop sign
      // extension, so {1, 2, 0, 0} gives 513.
      return (b[3] & 255) << 24 | (b[2] & 255) << 16 | (b[1] & 255) << 8 | b[0] & 255;
   }

   public static String[] splitString(String text, String chars) {
       Vector v = new Vector();
       int startIndex = 0;
       int lastIndex = text.indexOf(chars);

       // Splits on each whole occurrence of chars and keeps empty pieces: "a,,b" on "," gives "a",
       // "", "b". Text with no match comes back as a one-element array.
       while(lastIndex < text.length() && lastIndex != -1) {
           v.addElement(text.substring(startIndex, lastIndex));
           startIndex = lastIndex + chars.length();
           lastIndex = text.indexOf(chars, startIndex);
       }

       // The tail after the last separator is always added, so a trailing separator yields a final
       // empty string.
       v.addElement(text.substring(startIndex));
       String[] t = new String[v.size()];
       for(int i = 0; i < t.length; ++i) {
           t[i] = (String)v.elementAt(i);
       }

       return t;
   }

   static int getRecordCount(String id) {
      try {
         // Opening with create set to true makes a missing store, which then reports 0 records;
         // any failure also returns 0.
         RecordStore rs = RecordStore.openRecordStore(id, true);
         int count = rs.getNumRecords();
         rs.closeRecordStore();
         return count;
      } catch (Exception e) {
         return 0;
      }
   }


   static int deleteSave() {
       try {
           // Returns -1 after deleting "mmorpg", and 0 if the store is missing or deletion fails.
           // The store is closed before deleteRecordStore because an open store cannot be deleted.
           RecordStore rs = RecordStore.openRecordStore("mmorpg", false);
           String id = rs.getName();
           rs.closeRecordStore();
           System.out.println("fileName---------------->" + id);
           RecordStore.deleteRecordStore(id);
           return -1;
       } catch (Exception e) {
           return 0;
       }
   }

   public final void loadOrCreateSave() {
      RecordStore rs = null;

      boolean success = true;
      // Record 1 must hold at least 14 bytes: level, progress, then one byte for each of the
      // twelve FormationTutorial.unlocked slots. A missing store, missing record or short record
      // throws and marks the load as failed.
      try {
         rs = RecordStore.openRecordStore("mmorpg", false);
         byte[] record = rs.getRecord(1);
         ByteArrayInputStream bais = new ByteArrayInputStream(record);
         DataInputStream dis = new DataInputStream(bais);
         GameState.level = dis.readByte();
         GameState.progress = dis.readByte();

         for(int i = 0; i < 12; ++i) {
            FormationTutorial.unlocked[i] = dis.readByte();
         }

         dis.close();
         bais.close();
      } catch (Exception e) {
         success = false;
      } finally {
         try {
            if(rs != null) {
               rs.closeRecordStore();
            }
         } catch (Exception e) {
            ;
         }

      }

      // On failure a record is written from the current in-memory values, keeping level and
      // resetting progress to 0. In a fresh store addRecord gives it id 1, which saveGame later
      // overwrites.
      if(!success) {
         try {
            rs = RecordStore.openRecordStore("mmorpg", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            GameState.progress = 0;
            dos.writeByte(GameState.level);
            dos.writeByte(GameState.progress);

            for(int i = 0; i < 12; ++i) {
               dos.writeByte(FormationTutorial.unlocked[i]);
            }

            byte[] data = baos.toByteArray();
            rs.addRecord(data, 0, data.length);
            baos.close();
            dos.close();
            rs.closeRecordStore();
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            try {
               if(rs != null) {
                  rs.closeRecordStore();
               }
            } catch (Exception e) {
               ;
            }

         }
      }

   }

   public static void saveGame() {
       RecordStore rs = null;
       try {
           // Opens without create, so the store must already exist. Record 1 is replaced with the
           // same 14-byte layout loadOrCreateSave reads; errors are printed and the save is lost.
           rs = RecordStore.openRecordStore("mmorpg", false);
           ByteArrayOutputStream baos = new ByteArrayOutputStream();
           DataOutputStream dos = new DataOutputStream(baos);
           dos.writeByte(GameState.level);
           dos.writeByte(GameState.progress);
           for (int i = 0; i < 12; ++i) {
               dos.writeByte(FormationTutorial.unlocked[i]);
           }
           byte[] data = baos.toByteArray();
           rs.setRecord(1, data, 0, data.length);
           baos.close();
           dos.close();
       } catch (Exception e) {
           e.printStackTrace();
       } finally {
           try {
               if (rs != null) {
                   rs.closeRecordStore();
               }
           } catch (Exception e) {
           }
       }

   }

   final Image loadFrame(String imgName, int idx) {
      Image img = null;
      try {
         // Entry idx of /<imgName>.bin is read; entries are stored back to back and counted from
         // 0.
         DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("/" + imgName + ".bin"));

         for(int i = 0; i < idx; ++i) {
            // Each entry is an int length, 13 header bytes (two shorts, a byte, two ints), then
            // data, so reading past length + 13 after the length lands on the next entry.
            dis.readFully(new byte[dis.readInt() + 13]);
         }

         int dataLength = dis.readInt();
         short width = dis.readShort();
         short height = dis.readShort();
         byte hasAlpha = dis.readByte();
         int bufferLength = dis.readInt();
         int dataOffset = dis.readInt();
         byte[] imgData = new byte[dataLength];
         dis.readFully(imgData);
         dis.close();
         // Rebuilds a full image byte stream in memory for Image.createImage. It holds four fixed
         // ints, then width and height widened to ints, the alpha byte, the two stored ints and
         // the data. Any read or decode failure is printed and null is returned.
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(baos);
         dos.writeInt(-1991225785);
         dos.writeInt(218765834);
         dos.writeInt(13);
         dos.writeInt(1229472850);
         dos.writeInt(width);
         dos.writeInt(height);
         dos.writeByte(hasAlpha);
         dos.writeInt(bufferLength);
         dos.writeInt(dataOffset);
         dos.write(imgData);
         byte[] data = baos.toByteArray();
         img = Image.createImage(data, 0, data.length);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return img;
   }

   static String[] wrapText(String text, int maxWidth, Font font, char delimiter) {
      Vector lines = new Vector();
      int countedWidth = 0;
      int currentIndex = 0;

      String line = "";
      // A character's width is added before the test, so the line closes once it would reach
      // maxWidth, and that character starts the next line. With 8-pixel characters and maxWidth
      // 20, "abc|" gives "ab" then "c".
      while(currentIndex < text.length()) {
         char currentLetter = text.charAt(currentIndex);
         countedWidth += font.charWidth(currentLetter);
         if(countedWidth < maxWidth && currentLetter != '|') {
            line = line + currentLetter;
            ++currentIndex;
            continue;
         }

         // A '|' ends the line and is consumed; two in a row give an empty line.
         if(currentLetter == '|') {
            ++currentIndex;
         }

         lines.addElement(line);
         countedWidth = 0;
         line = "";
      }

      // Only lines closed by a '|' or by width are collected, so characters after the last such
      // break are not returned.
      String[] wrappedLines = new String[lines.size()];

      for(int i = 0; i < wrappedLines.length; ++i) {
         wrappedLines[i] = (String)lines.elementAt(i);
      }

      System.gc();
      return wrappedLines;
   }

}
