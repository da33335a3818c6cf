/*
 * Abstract source of ints whose static default is a ThreadLocalRandomProvider, created once in the
 * static initializer. Companion is a Default that forwards each call to that shared instance, so
 * callers can use it without choosing an implementation.
 */
package random;

import java.io.Serializable;

import app.random.ThreadLocalRandomProvider;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class RandomSource {
   public static final Default Companion = new Default((DefaultConstructorMarker)null);
   private static final RandomSource defaultInstance;

   public abstract int nextInt();

   public abstract int nextIntBounded(int until);

   static {
      defaultInstance = new ThreadLocalRandomProvider();
   }

   public static final RandomSource getDefaultInstance() {
      return defaultInstance;
   }

   // Delegates every call to the platform's default instance
   public static final class Default extends RandomSource implements Serializable {
      /**
       * The marker argument is ignored; this constructor just calls the private one.
       */
      public Default(DefaultConstructorMarker marker) {
         this();
      }

      @Override
      public int nextInt() {
         return RandomSource.getDefaultInstance().nextInt();
      }

      @Override
      public int nextIntBounded(int until) {
         return RandomSource.getDefaultInstance().nextIntBounded(until);
      }

      private Default() {
      }
   }
}
