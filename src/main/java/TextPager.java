/*
 * Splits text into lines that fit a pixel width and groups them into pages read back by 1-based
 * number.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;

final class TextPager {
   private int linesPerPage;
   private int pageCount;
   private String[] pages;

   TextPager(String text, int width, int height, int indent, Font font) {
      this.pages = splitLines(text, width, font);
      // Each line takes font height plus a 10-pixel gap, and the last line needs no gap: height
      // 100 with font height 14 gives 110 / 24 = 4.
      this.linesPerPage = (height + 10) / (font.getHeight() + 10);
      if (this.linesPerPage <= 0) {
         this.pageCount = 0;
         this.pages = null;
      } else {
         // Rounds up to at least one page: 9 lines at 4 per page give 3 pages, and 0 lines give 1.
         this.pageCount = Math.max(1, (this.pages.length - 1) / this.linesPerPage + 1);
      }
   }

   final int getPageCount() {
      return this.pageCount;
   }

   final String[] getPage(int page) {
      // Valid pages run from 1 to pageCount, and the last page may be shorter. Any other value
      // throws, and when no line fits every value does.
      if(page > 0 && page <= this.pageCount) {
         int startLine = (page - 1) * this.linesPerPage;
         int endLine = Math.min(this.pages.length, page * this.linesPerPage);
         String[] result = new String[endLine - startLine];

         for(int i = 0; i < result.length; ++i) {
            result[i] = this.pages[i + startLine];
         }

         return result;
      } else {
         throw new IllegalArgumentException();
      }
   }


   private static String[] splitLines(String text, int maxWidth, Font font) {
      Vector lines = new Vector();
      if(text != null && font != null) {

         int pos = 0;
         boolean newParagraph = false;
         int length = text.length();
         int charCount = 0;

         while(pos < length) {
            // A line keeps growing while one more character still fits below maxWidth, so each
            // line takes at least one character.
            do {
               ++charCount;
            } while(charCount + pos < length && font.substringWidth(text, pos, charCount + 1) < maxWidth);

            int end = length - pos > charCount?pos + charCount:length;
            String line = text.substring(pos, end);
            int idx = line.indexOf('\n');
            // A newline cuts the line, and the next line starts just after it: for "ab\ncd", end
            // becomes 5 - 3 + 1 = 3. An empty line right after a width break is dropped.
            if(idx == -1) {
               newParagraph = true;
               lines.addElement(line);
            } else {
               end = end - (line.length() - idx) + 1;
               line = line.substring(0, idx);
               if(newParagraph && line.length() == 0) {
                  newParagraph = false;
               } else {
                  newParagraph = false;
                  lines.addElement(line);
               }
            }

            pos = end;
            charCount = 0;
         }
      }

      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }
}
