package unnamed;

/**
 * Enemy figures by type (unit kind - 2): 0 to 3 soldiers (2 and 3 shoot), 4 to 7 commanders (7
 * strikes at the hero from afar), 8 the chest, 9 and 10 generals (10 shoots). The first commit's
 * values are not recoverable; these are plain working values chosen so that every type moves,
 * attacks and can be beaten.
 */
public interface EnemyTable {
    /**
     * Per type: resistance against hero 0, resistance against hero 1, hp percent, drop waves
     * (getDropWaves), unused, attack range in pixels.
     */
    int[][] enemyParams = {{0, 0, 10, 1, 0, 24}, {5, 5, 12, 1, 0, 24}, {0, 0, 8, 1, 0, 96}, {5, 5, 10, 1, 0, 96},
            {10, 10, 60, 3, 0, 28}, {10, 10, 60, 3, 0, 28}, {15, 15, 70, 3, 0, 28}, {15, 15, 70, 3, 0, 120},
            {0, 0, 100, 0, 0, 0}, {10, 10, 30, 2, 0, 28}, {10, 10, 30, 2, 0, 96}};
    /** Damage per attack subtype 1 to 5. */
    int[][] enemyStats = {{10, 12, 15, 15, 15}, {12, 15, 18, 18, 18}, {10, 10, 10, 10, 10}, {12, 12, 12, 12, 12},
            {30, 40, 50, 50, 50}, {30, 40, 50, 50, 50}, {35, 45, 55, 60, 60}, {35, 45, 55, 60, 60},
            {0, 0, 0, 0, 0}, {20, 25, 30, 30, 30}, {20, 20, 20, 20, 20}};
    /** Attack subtypes a type picks from. */
    byte[][] attackPatterns = {{1, 2}, {1, 2}, {1}, {1}, {1, 2, 3}, {1, 2, 3}, {1, 2, 4}, {1, 2, 3, 4}, {1}, {1, 2}, {1}};
    String[] enemyNames = {"刀兵", "枪兵", "弓兵", "弩兵", "主将", "主将", "主将", "主将", "宝箱", "武将", "武将"};
}
