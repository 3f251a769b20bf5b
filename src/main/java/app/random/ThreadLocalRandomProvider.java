package app.random;

import i5.j_2;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Hands out the calling thread's ThreadLocalRandom, so it should not be passed to other threads.
 */
public final class ThreadLocalRandomProvider extends k5.a {
    @Override
    public final Random e() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        j_2.e(random, "current()");
        return random;
    }
}
