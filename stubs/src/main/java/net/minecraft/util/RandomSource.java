// Stand-in for Minecraft's RandomSource: a seedable random number source backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    // nextBoolean
    boolean m_188499_();

    // nextDouble in [0, 1)
    double m_188500_();

    // nextFloat in [0, 1)
    float m_188501_();

    // nextInt in [0, bound)
    int m_188503_(int bound);

    // create
    static RandomSource m_216327_() {
        return new JavaRandomSource(new Random());
    }

    static RandomSource create() {
        return m_216327_();
    }

    // create(seed)
    static RandomSource m_216335_(long seed) {
        return new JavaRandomSource(new Random(seed));
    }

    /**
     * Only four kinds of draw are offered; Minecraft's RandomSource also has nextLong,
     * nextGaussian, setSeed and fork.
     */
    final class JavaRandomSource implements RandomSource {
        private final Random random;

        JavaRandomSource(Random random) {
            this.random = random;
        }

        @Override
        public boolean m_188499_() {
            return random.nextBoolean();
        }

        @Override
        public double m_188500_() {
            return random.nextDouble();
        }

        @Override
        public float m_188501_() {
            return random.nextFloat();
        }

        @Override
        public int m_188503_(int bound) {
            return random.nextInt(bound);
        }
    }
}
