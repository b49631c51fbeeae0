package unnamed;

/**
 * The values the integrity gates compare against: 0-7 GameCanvas.integrityGate0..7, 8-13
 * GameWorld.check8..13, 14-17 GameRenderer.integrityValue14..17, 18 ItemWheel.tokenA and 19
 * ItemWheel.tokenB.
 */
public final class CheckTable {
    public static final int[] values = {7244, 65180, 53724, 30997, 25583, 18947, 49081, 25417,
            58351, 24952, 59499, 56674, 39702, 58351, 63642, 19920, 63148, 65180, 55249, 2258};
}
