package unnamed;

/**
 * Chooses when the held values are released from the solver's state.
 */
public final class RouteSelector {
    /**
     * Takes the held values of the solver's state when the current move allows it.
     *
     * @return the held values, or null
     */
    static int[] selectBoundary(HandSolver solver, int seat,
        int tableSeat, int lastSeat, int laneCount) {
        // Without held values there is nothing to release, so null is returned straight away.
        int[] lock = solver.state.jokers;
        if (lock == null) return null;
        if (solver.moveType < 0) {
            // When exactly one value is left ungrouped, the held values are always released.
            if (solver.state.countUngrouped() == 1) {
                HandJudge.setMode(3);
                solver.state.jokers = null;
                return lock;
            }
            if (lock == null) return null;

            // With three or more ungrouped values, release requires at most one card in hand and a
            // lone piece in the relevant group. When seat equals tableSeat, the check looks at
            // the other two seats, taken mod 3.
            if (solver.state.countUngrouped() >= 3) {
                if (seat != tableSeat) {
                    if (solver.state.countHand() >= 2
                            || solver.cardsHeld(tableSeat) != 1) {
                        return null;
                    }
                } else if (solver.state.countHand() >= 2
                        || solver.cardsHeld((seat+1)%3) != 1
                        && solver.cardsHeld((seat+2)%3) != 1) {
                    return null;
                }
            }
            // Each release path sets mode 3 and clears jokers, so the values are handed out only
            // once.
            HandJudge.setMode(3);
            solver.state.jokers = null;
            return lock;
        } else {
            int relation = HandSolver.relation(seat, tableSeat);

            if (solver.state.countUngrouped() == 2
                || EventFlags.isRiskyPlay(solver, lastSeat, tableSeat,
                    lock[0], relation, seat, laneCount)) {
                HandJudge.setMode(3);
                solver.state.jokers = null;
                return lock;
            }
        }
        return null;
    }
}
