/*
 * Supplies a java.util.Random taken from its RandomHolder on every call, throwing through Kotlin's
 * null check if the holder returns null.
 */
package random;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

public final class StorageRandom extends AbstractRandom {
   private final RandomHolder implStorage = new RandomHolder();

   @Override
   public Random getRandom() {
      Object random = this.implStorage.get();
      Intrinsics.checkNotNullExpressionValue(random, "implStorage.get()");
      return (Random)random;
   }
}
