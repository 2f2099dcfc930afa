/*
 * Picks a frame, an int array taken from the solver state's quads, and passes it to the inherited
 * plan search. matchFrame yields nothing when there are no quads or moveType is 3, and it removes
 * the chosen quad once the choice is final. selectFrame uses moveType to decide whether plan runs
 * and with which arguments, then sets HandJudge's mode when plan returns a frame.
 */
package unnamed;

public final class MeldFinder extends CardHandPlanner {
  
  static int[] matchFrame(HandSolver solver, int seat, int tableSeat, int lastSeat, int trig, boolean fixed) {
    HandMelder handMelder;
    int[][] quads;
    if ((quads = (handMelder = solver.state).quads) == null || quads.length == 0 || solver.moveType == 3) {
      return null;
    } else {
      int[] frame = null;
      // With fixed tiles present, the first quad whose leading value passes EventFlags.isRiskyPlay
      // is taken and always removed; otherwise quads[0] is taken and removed only when fixed.
      if (solver.fixedTiles != null) {
        int rel = HandSolver.relation(seat, tableSeat);
        for (int i2 = 0; i2 < quads.length; i2++) {
          if (EventFlags.isRiskyPlay(solver, lastSeat, tableSeat, quads[i2][0], rel, seat, trig)) {
            frame = quads[i2];
            solver.state.removeQuad(i2);
            break;
          }
        }
      } else {
        frame = quads[0];
        if (fixed) {
          handMelder.removeQuad(0);
        }
      }
      if (frame != null) {
        if (frame.length == 4) {
          HandJudge.setMode(6);
        }
        return frame;
      }
      return null;
    }
  }
  
  final int[] selectFrame(HandSolver solver, int seat, int tableSeat, int lastSeat) {
    int[] hand = solver.state.hand;
    int[][] pairs = solver.state.pairs;
    int ungroupedCount = solver.state.countUngrouped();
    boolean kindMatch = solver.matchesKind(seat, tableSeat, 3, 1);
    int[] playable = HandSolver.countPlayable(hand, pairs, ungroupedCount, kindMatch);
    // when not fixed, the first quad is removed once a frame was found
    boolean fixed = true;
    int[] frame = null;
    if (solver.moveType < 0) {
      // For example, a hand of length 5 with 4 triples and no twin triples gives 1, so it counts
      // as fixed and plan is not tried.
      fixed = hand.length - solver.state.countTriples() + solver.state.countTwinTriples() <= 1;
      if (!fixed) {
        frame = plan(solver, 3, 3, matchFrame(solver, seat, tableSeat, lastSeat, 1, false), hand, pairs, playable, 2, seat, tableSeat);
      }
    } else if (solver.moveType == 11) {
      if (HandJudge.getLastValue() == 3) {
        // Seat order wraps across three players, so after seat 2 comes seat 0.
        int nextSeat = (seat + 1) % 3;
        // When the last judged value is 3, another seat played last and the next seat's count is
        // 1, no frame is offered.
        if (lastSeat != tableSeat && solver.counts.getCount(nextSeat) == 1) {
          return null;
        }
      }
      if (solver.fixedTiles.length == 6) {
        frame = plan(solver, 1, 1, matchFrame(solver, seat, tableSeat, lastSeat, 1, true), hand, pairs, playable, 2, seat, tableSeat);
      }
      if (solver.fixedTiles.length == 8) {
        frame = plan(solver, 2, 1, matchFrame(solver, seat, tableSeat, lastSeat, 1, true), hand, pairs, playable, 2, seat, tableSeat);
      }
    }
    if (frame != null) {
      if (!fixed) {
        solver.state.removeQuad(0);
      }
      // This replaces the mode 6 that matchFrame sets for a four-element quad.
      HandJudge.setMode(11);
    }
    return frame;
  }
  
}
