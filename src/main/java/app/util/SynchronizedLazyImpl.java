/*
 * Computes a value on first request and then returns the stored result. value starts at m_2.a,
 * which the code treats as "not initialized". getValue first reads the volatile field without
 * locking, and only when it still holds that marker does it lock, check again, run the
 * initializer, store its result and drop the initializer. The lock object is shared by all callers
 * of one instance and defaults to the instance itself when none is given.
 */
package app.util;

import java.io.Serializable;

import g4.a_2;
import h4.e_2;
import h4.g_2;

final class SynchronizedLazyImpl<T> implements d_2<T>, Serializable {
   private a_2<? extends T> initializer;
   private final Object lock;
   private volatile Object value;

   public SynchronizedLazyImpl(a_2<? extends T> initializer, Object lock) {
      g_2.e(initializer, "initializer");
      this.initializer = initializer;
      this.value = m_2.a;
      // With no lock supplied the instance locks on itself.
      if(lock == null) {
         lock = this;
      }

      this.lock = lock;
   }

   /**
    * When bit 2 of mask is set, the given lock is replaced by null and the instance then locks on
    * itself; e.g. mask 2 ignores lock, mask 0 keeps it.
    */
   public SynchronizedLazyImpl(a_2 initializer, Object lock, int mask, e_2 marker) {
      this(initializer, (mask & 2) != 0 ? null : lock);
   }

   @Override
   public T getValue() {
      Object current = this.value;
      m_2 uninitialized = m_2.a;
      T result;
      if(current != uninitialized) {
         result = (T)current;
      } else {
         synchronized(this.lock) {
            // The value is read again under the lock because another thread may have set it
            // between the unlocked read and entering the block.
            current = this.value;
            if(current == uninitialized) {
               a_2<? extends T> pending = this.initializer;
               g_2.b(pending);
               // If the initializer throws, value keeps the marker and the initializer is kept, so
               // a later call runs it again.
               result = pending.a();
               this.value = result;
               // The initializer is cleared only after the result is stored, so it is no longer
               // reachable once the value exists.
               this.initializer = null;
            } else {
               result = (T)current;
            }
         }
      }

      return result;
   }

   public boolean isInitialized() {
      boolean initialized;
      if(this.value != m_2.a) {
         initialized = true;
      } else {
         initialized = false;
      }

      return initialized;
   }

   @Override
   public String toString() {
      String text;
      // getValue is called only when a value is already stored, so toString never runs the
      // initializer.
      if(this.isInitialized()) {
         text = String.valueOf(this.getValue());
      } else {
         text = "Lazy value not initialized yet.";
      }

      return text;
   }
}
