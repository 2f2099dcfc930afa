package unnamed;

public final class MeldFinder extends CardHandPlanner {
  
  /**
   * Picks a quad frame. With fixed tiles it takes the first risky one and removes it; otherwise it
   * takes the first quad, which is removed only when fixed is set. A four-element frame sets mode
   * 6.
   */
  static int[] matchFrame(HandSolver solver, int round, int target, int priority, int trig, boolean fixed) {
    HandMelder handMelder;
    int[][] quads;
    // There is nothing to match without quads or when the move type is 3.
    if ((quads = (handMelder = solver.state).quads) == null || quads.length == 0 || solver.moveType == 3) {
      return null;
    } else {
      int[] frame = null;
      if (solver.fixedTiles != null) {
        int rel = HandSolver.relation(round, target);
        for (int i2 = 0; i2 < quads.length; i2++) {
          if (EventFlags.isRiskyPlay(solver, priority, target, quads[i2][0], rel, round, trig)) {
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
  
  final int[] selectFrame(HandSolver solver, int round, int target, int priority) {
    int[] hand = solver.state.hand;
    int[][] pairs = solver.state.pairs;
    int ungroupedCount = solver.state.countUngrouped();
    boolean kindMatch = solver.matchesKind(round, target, 3, 1);
    int[] playable = HandSolver.countPlayable(hand, pairs, ungroupedCount, kindMatch);
    // when not fixed, the first quad is removed once a frame was found
    boolean fixed = true;
    int[] frame = null;
    if (solver.moveType < 0) {
      // This is fixed when at most one tile is left once triples are counted, with twin triples
      // added back.
      fixed = hand.length - solver.state.countTriples() + solver.state.countTwinTriples() <= 1;
      if (!fixed) {
        frame = plan(solver, 3, 3, matchFrame(solver, round, target, priority, 1, false), hand, pairs, playable, 2, round, target);
      }
    } else if (solver.moveType == 11) {
      if (HandJudge.getLastValue() == 3) {
        // Seat order wraps across three players, so after round 2 comes round 0.
        int nextRound = (round + 1) % 3;
        if (priority != target && solver.counts.getCount(nextRound) == 1) {
          return null;
        }
      }
      if (solver.fixedTiles.length == 6) {
        frame = plan(solver, 1, 1, matchFrame(solver, round, target, priority, 1, true), hand, pairs, playable, 2, round, target);
      }
      if (solver.fixedTiles.length == 8) {
        frame = plan(solver, 2, 1, matchFrame(solver, round, target, priority, 1, true), hand, pairs, playable, 2, round, target);
      }
    }
    if (frame != null) {
      // When not fixed, matchFrame did not remove the quad, so it is removed here.
      if (!fixed) {
        solver.state.removeQuad(0);
      }
      HandJudge.setMode(11);
    }
    return frame;
  }
  
}
