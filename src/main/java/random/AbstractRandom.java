package random;

import java.util.Random;

/**
 * A RandomSource that draws from a java.util.Random supplied by the subclass (Kotlin's
 * AbstractPlatformRandom, which is internal to kotlin-stdlib).
 */
public abstract class AbstractRandom extends RandomSource {
   public abstract Random getRandom();

   @Override
   public int nextInt() {
      return getRandom().nextInt();
   }

   /** A number from 0 (inclusive) to until (exclusive); until must be positive. */
   @Override
   public int nextIntBounded(int until) {
      return getRandom().nextInt(until);
   }
}
