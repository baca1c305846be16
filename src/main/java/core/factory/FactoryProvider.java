package core.factory;

import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.Random;

public abstract class FactoryProvider {

    /**
     * Each call returns a new FallbackThreadLocalRandom instance; subclasses may override this.
     */
    public Random defaultFactory() {
        return new FallbackThreadLocalRandom();
    }
}
