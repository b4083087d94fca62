package unnamed;

/**
 * Action offsets and per-frame movement of the battle units. The first commit's values are not
 * recoverable; these are plain working values chosen for the rigs: a hero block of 18 actions holds
 * 0 idle, 1 walk, attacks 2, 3, 6, 7 with their rest poses 4, 5, 8, 9, strong attacks 10 and 12 with
 * their rest poses 11 and 13, 14 hurt, 15 knockdown and 17 death. Movement rows give pixels per
 * animation frame along the facing (negative pushes the unit back).
 */
public interface UnitTables {
    /** Added to the hero's direction code for normal attack k; its rest pose is 2 further on. */
    int[] attackActions = {2, 3, 6, 7};
    /** Added to the hero's direction code for strong attack k; its rest pose is 1 further on. */
    int[] strongActions = {10, 12, 10, 12};
    /** Hero 0 movement, rows for states 25 (hurt), 26 (knockdown) and 27. */
    int[][] hero0Moves = {{-4, -2, -2}, {-8, -8, -6, -4, -2}, {0}};
    /** Hero 1 movement, row state - 1 for states 1 to 27. */
    int[][] hero1Moves = {{2, 2, 2}, {0}, {2, 2, 2}, {0}, {2, 2, 2}, {0}, {2, 2, 2}, {0},
            {4, 4, 2}, {0}, {4, 4, 2}, {0}, {4, 4, 2}, {0}, {4, 4, 2}, {0}, {4, 4, 2}, {0}, {4, 4, 2}, {0},
            {4, 4, 2}, {0}, {4, 4, 2}, {0}, {-4, -2, -2}, {-8, -8, -6, -4, -2}, {0}};
    /**
     * Enemy movement by type (unit kind - 2): rows 0 to 4 for attack subtypes 1 to 5 (state 40),
     * then state - 40 for 45 (hurt), 46 (hit), 47 (heavy hit) and 48 (down). Shooters and the
     * chest do not lunge.
     */
    int[][][] enemyMoves = {
            {{2, 2}, {2, 2}, {2, 2}, {2, 2}, {2, 2}, {-4, -2}, {-6, -4, -2}, {-8, -8, -6, -4, -2}, {0}},
            {{2, 2}, {2, 2}, {2, 2}, {2, 2}, {2, 2}, {-4, -2}, {-6, -4, -2}, {-8, -8, -6, -4, -2}, {0}},
            {{0}, {0}, {0}, {0}, {0}, {-4, -2}, {-6, -4, -2}, {-8, -8, -6, -4, -2}, {0}},
            {{0}, {0}, {0}, {0}, {0}, {-4, -2}, {-6, -4, -2}, {-8, -8, -6, -4, -2}, {0}},
            {{4, 4, 2}, {4, 4, 2}, {4, 4, 2}, {4, 4, 2}, {4, 4, 2}, {-2}, {-4, -2}, {-6, -4, -2}, {0}},
            {{4, 4, 2}, {4, 4, 2}, {4, 4, 2}, {4, 4, 2}, {4, 4, 2}, {-2}, {-4, -2}, {-6, -4, -2}, {0}},
            {{4, 4, 2}, {4, 4, 2}, {4, 4, 2}, {4, 4, 2}, {4, 4, 2}, {-2}, {-4, -2}, {-6, -4, -2}, {0}},
            {{0}, {0}, {0}, {0}, {0}, {-2}, {-4, -2}, {-6, -4, -2}, {0}},
            {{0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}},
            {{2, 2}, {2, 2}, {2, 2}, {2, 2}, {2, 2}, {-4, -2}, {-6, -4, -2}, {-8, -8, -6, -4, -2}, {0}},
            {{0}, {0}, {0}, {0}, {0}, {-4, -2}, {-6, -4, -2}, {-8, -8, -6, -4, -2}, {0}}};
}
