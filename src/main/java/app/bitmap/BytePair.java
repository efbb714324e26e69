/*
 * Carries two byte arrays together under final fields.
 */
package app.bitmap;

public final class BytePair {
   public final byte[] first;
   public final byte[] second;

   public BytePair(byte[] first, byte[] second) {
      this.first = first;
      this.second = second;
   }
}
