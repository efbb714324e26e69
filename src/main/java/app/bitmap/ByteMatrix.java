/*
 * Holds a width-by-height grid of bytes stored row first, so every accessor indexes data[y][x].
 * Cells are read and written one at a time, and toString draws 0 and 1 as digits and any other
 * value as blank space, one text line per row.
 */
package app.bitmap;

/**
 * Tiny 8bit matrix.
 */
public final class ByteMatrix {
   public final byte[][] data;
   public final int width;
   public final int height;

   public ByteMatrix(int width, int height) {
      data = new byte[height][width];
      this.width = width;
      this.height = height;
   }

   public byte get(int x, int y) {
      return data[y][x];
   }

   public void set(int x, int y, int value) {
      // The int is narrowed to a byte, so only its low eight bits are kept; 257 is stored as 1.
      data[y][x] = (byte) value;
   }

   public void setBit(int x, int y, boolean bit) {
      data[y][x] = (byte) (bit ? 1 : 0);
   }

   @Override
   public String toString() {
      // Each cell adds two characters, which gives the 2*width*height estimate; the row newlines
      // can go past the two extra slots, and the builder then just grows.
      StringBuilder result = new StringBuilder(2 * width * height + 2);
      for (int y = 0; y < height; ++y) {
         byte[] bytes = data[y];
         for (int x = 0; x < width; ++x) {
            switch (bytes[x]) {
               case 0:
                  result.append(" 0");
                  break;
               case 1:
                  result.append(" 1");
                  break;
               default:
                  result.append("  ");
                  break;
            }
         }
         result.append('\n');
      }
      return result.toString();
   }
}
