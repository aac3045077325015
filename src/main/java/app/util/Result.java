/*
 * Represents an outcome as a plain Object with no wrapper for success: success returns its
 * argument unchanged, and a failure is a Failure instance holding a Throwable. Every static check
 * tells the two apart only by testing instanceof Failure, so callers pass the raw Object around
 * and query it with isSuccess, isFailure or exceptionOrNull.
 */
package app.util;

import java.io.Serializable;

import h4.e_2;
import h4.g_2;

public final class Result<T> implements Serializable {
   public static final Companion Companion = new Companion((e_2)null);

   public static final Throwable exceptionOrNull(Object value) {
      Throwable exception;
      // Only a Failure carries an exception, so a null result here means the value is a success.
      if(value instanceof Result.Failure) {
         exception = ((Result.Failure)value).exception;
      } else {
         exception = null;
      }

      return exception;
   }

   public static final boolean isFailure(Object value) {
      boolean failure;
      if(value instanceof Result.Failure) {
         failure = true;
      } else {
         failure = false;
      }

      return failure;
   }

   public static final boolean isSuccess(Object value) {
      // XOR with true negates the test, so any value that is not a Failure, null included, counts
      // as success.
      return true ^ value instanceof Result.Failure;
   }

   /**
    * The value is returned as is, so a success costs no allocation.
    */
   public static <T> Object success(Object value) {
      return value;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(e_2 marker) {
         this();
      }
   }

   public static final class Failure implements Serializable {
      public final Throwable exception;

      public Failure(Throwable exception) {
         g_2.e(exception, "exception");
         this.exception = exception;
      }

      @Override
      public boolean equals(Object other) {
         boolean equal;
         if(other instanceof Result.Failure) {
            equal = g_2.a(this.exception, ((Result.Failure)other).exception);
         } else {
            equal = false;
         }

         return equal;
      }

      @Override
      public int hashCode() {
         // The hash comes from the held exception alone, which the constructor stores as the only
         // state.
         return this.exception.hashCode();
      }

      @Override
      public String toString() {
         return "Failure(" + this.exception + ')';
      }
   }
}
