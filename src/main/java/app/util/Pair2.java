/*
 * Holds two values in final fields set once by the constructor. component1 and component2 return
 * them in order for positional unpacking. Equality, hash code and text are each built from both
 * fields.
 */
package app.util;

import java.io.Serializable;

import h4.g_2;

public final class Pair2<A, B> implements Serializable {
   private final A first;
   private final B second;

   public Pair2(A first, B second) {
      this.first = first;
      this.second = second;
   }

   public final A component1() {
      return this.getFirst();
   }

   public final B component2() {
      return this.getSecond();
   }

   @Override
   public boolean equals(Object other) {
      boolean same = true;
      boolean different = false;
      boolean result;
      // The same instance is equal at once; otherwise result stays false unless other is a Pair2
      // and both field checks pass in turn.
      if(this == other) {
         result = true;
      } else {
         result = different;
         if(other instanceof Pair2) {
            result = different;
            if(g_2.a(this.first, ((Pair2)other).first)) {
               result = different;
               if(g_2.a(this.second, ((Pair2)other).second)) {
                  result = same;
               }
            }
         }
      }

      return result;
   }

   public final A getFirst() {
      return this.first;
   }

   public final B getSecond() {
      return this.second;
   }

   @Override
   public int hashCode() {
      int secondHash = 0;
      int result;
      if(this.first == null) {
         result = 0;
      } else {
         result = this.first.hashCode();
      }

      // The hash is the first field's hash times 31 plus the second's, with null counting as 0;
      // e.g. hashes 2 and 5 give 2*31+5=67.
      result *= 31;
      if(this.second != null) {
         secondHash = this.second.hashCode();
      }

      return result + secondHash;
   }

   @Override
   public String toString() {
      return "(" + this.first + ", " + this.second + ")";
   }
}
