package random;

import java.util.Random;

import u5.i_2;

/**
 * Returns the Random kept in its own RandomHolder.
 */
public final class StorageRandom extends AbstractRandom {
   private final RandomHolder implStorage = new RandomHolder();

   @Override
   public Random getRandom() {
      Object random = this.implStorage.get();
      i_2.d(random, "implStorage.get()");
      return (Random)random;
   }
}
