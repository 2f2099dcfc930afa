/*
 * Stores a fixed table of 128 boolean flags and holds static heuristics that judge a play from a
 * HandSolver's grouping counts and the three seats' tile counts. The flag table can be loaded from
 * a stream as a count followed by that many booleans, then changed with setFlag or the clear
 * methods. isRiskyPlay is the entry point: it settles many cases inline and hands others to
 * isWinningMove and hasNoHigherCards, which read the same solver fields (state, counts,
 * tileCountsByKind, fixedTiles, moveType). Seats are numbered modulo 3, so (seat + 1) % 3 and
 * (seat + 2) % 3 are the other two seats.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class EventFlags {
	boolean[] flags;
	
	/**
	 * Reads an int count, then that many booleans into the first slots; the count is capped at
	 * 128, and a zero or negative count reads nothing and leaves every flag false.
	 */
	public EventFlags(int id, DataInputStream dis) throws IOException {
		int size = Math.min(dis.readInt(), 128);
		flags = new boolean[128];
		for(int i = 0; i < size; i++) {
			flags[i] = dis.readBoolean();
		}
	}

	/**
	 * Every flag starts false and the table always has 128 entries.
	 */
	public EventFlags(int size) {
		flags = new boolean[128];
	}

	/**
	 * The valid range is 0 to flags.length - 1; any index outside it raises SolverException with
	 * code 4 instead of an array index error.
	 */
	public final void setFlag(int index, boolean value) {
		if(index < 0 || index >= flags.length) throw new SolverException(4, "Error event index : " + index);
		flags[index] = value;
	}
	
	/**
	 * There is no bounds check: an index of zero or less clears nothing, and one above
	 * flags.length throws ArrayIndexOutOfBoundsException after clearing the whole table.
	 */
	public final void clearFlagsBelow(int index) {
		for(int i = 0; i < index; i++) {
			flags[i] = false;
		}
	}
	
	public final void clearFlags() {
		clearFlagsBelow(flags.length);
	}

	/**
	 * Leaves flags null, so the array must be assigned before any flag method is called.
	 */
	public EventFlags() {}
	
	/**
	 * Returns early at many points. The moveType 3 and moveType 6 checks apply to both branches;
	 * after them, out_of_position == 1 selects a branch keyed on round, and any other value
	 * selects a branch keyed on the group count of the solver's state.
	 */
	public static boolean isRiskyPlay(HandSolver solver, int last_turn, int last_player, int last_move, int round, int my_direction, int out_of_position) {
		if (solver.moveType == 3) return false;
		// jokers (52, 53) compare by their own value, other cards by rank (index % 13)
		if(solver.moveType == 6 && (last_move > 51 ? last_move:last_move % 13) <= (solver.fixedTiles[0] > 51 ? solver.fixedTiles[0] : solver.fixedTiles[0] % 13)) return false;
		// Only the pos == 1 and pos == 3 paths assign this; the other paths either return directly
		// or leave it false.
		boolean result = false;
		if(out_of_position == 1) {
			// These are renamed copies: player holds last_turn, so last == player below means
			// last_player equals last_turn.
			int turn = my_direction; 
			int pos = round;
			int last = last_player;
			int player = last_turn;
			int	order[] = solver.state.hand;
			if(pos == 1) {
				int unGrouped = solver.state.countUngrouped();
				if(unGrouped == 1) return true;
				result = isWinningMove(solver, turn, last, order, player);
			}
			else if(pos == 2) {
				// Kind 13 is where hasNoHigherCards looks up tiles above 51, so this sums kind 12
				// with that bucket.
				int richCards = solver.tileCountsByKind[12] + solver.tileCountsByKind[13];
				if(solver.moveType == 11) return true;
				if(solver.isHandComplete() && richCards == 0 && solver.countBonusTiles() > 1 && solver.state.countUngrouped() < 5) return true;
				// Non-null jokers count as one extra group. For example, 1 quad plus jokers gives
				// quads = 2.
				int quads = solver.state.countQuads() + (solver.state.jokers != null ? 1 : 0);
				if(solver.state.countUngrouped() < 3) return true;
				if(solver.state.countUngrouped() == 3 && (solver.state.countTriples() > 0 || solver.state.countTwinRuns() > 0 || solver.state.countTwinTriples() > 0 || solver.state.countRuns() > 0)) return true;
				// Since quads is never below countQuads(), the test passes exactly when
				// countUngrouped() - 3 < quads. For example, 4 ungrouped and quads 2 gives 1 < 2.
				if(solver.state.countUngrouped() - 3 < solver.state.countQuads() || solver.state.countUngrouped() - 3 < quads) {
					if(solver.state.countHand() > 0 && solver.state.countHand() < 3) {
						if(hasNoHigherCards(solver)) return true;
					}
					else {
						if(solver.state.countQuads() > 1) {
							if(quads >= solver.state.countUngrouped() - 1) return true;
							if(solver.state.countTwinRuns() > 0 || solver.state.countTwinTriples() > 0) return true;
							if(hasNoHigherCards(solver)) return true;
						}
						// Looks only at the first entry of the last counted triple or run, so one
						// triple needs triples[0][0] and two triples need triples[1][0].
						if(solver.state.countTriples() == 1 && (solver.state.triples[0][0] > 7)) return true;
						else if(solver.state.countTriples() == 2 && (solver.state.triples[1][0] > 7)) return true;
						else if(solver.state.countRuns() == 1 && (solver.state.runs[0][0] > 7)) return true;
						else if(solver.state.countRuns() == 2 && (solver.state.runs[1][0] > 7)) return true;
					}
				}
				// For example, quads 2 with 4 ungrouped gives 5 > 4, so the play is reported as
				// true.
				if(quads > 1 && quads + 3 > solver.state.countUngrouped()) return true;
				// True when either other seat holds exactly one tile.
				boolean next_threatened_easy = solver.counts.getCount((turn + 1) % 3) == 1 || solver.counts.getCount((turn + 2) % 3) == 1;
				if(next_threatened_easy && solver.state.countUngrouped() >= 3) {
					// The flag survives only if the empty-statement branch on the next line is
					// taken; otherwise it is cleared.
					if(solver.state.countHand() >= 2 && (solver.state.countUngrouped() != 3 || (solver.state.countRuns() <= 0 && solver.state.countTwinRuns() <= 0 && solver.getState().countTriples() <= 0 && solver.getState().countTwinTriples() <= 0)))	{
						// && binds tighter than ||, so fixedTiles[0] < 7 alone keeps the flag,
						// whatever the hand count.
						if(solver.getState().countHand() == 3 && (solver.getState().getHand()[0] == 53 || (solver.getState().getHand()[0] == 52 && solver.remainingOfKind(13) == 1) || (solver.getState().getHand()[0] % 13 == 12 && solver.remainingOfKind(13) == 0)) || solver.fixedTiles[0] < 7);
						else next_threatened_easy = false;
					}
				}
				if(next_threatened_easy) return true;
			}
			else if(pos == 3) {
				// The result is stored rather than returned, so control still falls through to the
				// final return.
				boolean next_threatened = solver.counts.getCount((turn + 1) % 3) == 1;
				if(next_threatened) result = true;
				else if(last == player) {
					int richCards = solver.tileCountsByKind[12] + solver.tileCountsByKind[13];
					if(solver.counts.getCount(last) != 1 && solver.moveType != 11 && solver.counts.getCount((turn + 1) % 3) != 1); 
					else if(next_threatened = isWinningMove(solver, turn, last, order, player)) return next_threatened;
					else if(solver.cardsHeld(last) > 3 && solver.isHandComplete() && solver.moveType == 1 && hasNoHigherCards(solver)) return true;
					else if(solver.moveType == 2) {
						// Scans every kind above this rank and stays true only if none is held
						// more than once. For example, largest 10 with tileCountsByKind[13] = 2
						// gives false.
						int largest = solver.fixedTiles[0] % 13;
						next_threatened = true;
						for(int next_threatened_tmp = largest + 1; next_threatened_tmp < solver.tileCountsByKind.length; next_threatened_tmp++) {
							if(solver.tileCountsByKind[next_threatened_tmp] > 1) {
								next_threatened = false;
								break;
							}
						}
						if(next_threatened) return true;
					}
					if((richCards == 0 && solver.countBonusTiles() > 2) || solver.getState().countUngrouped() < 3 || (solver.isHandComplete() && solver.countBonusTiles() > 2))
						return true;
				}
				else {
					if(solver.getState().countUngrouped() < 3) return true;
				}
			}
		}
		else {
			// hasJokers() returns an int here and is added to the quad count.
			int groupNum = solver.getState().hasJokers() + solver.getState().countQuads();
			if(round == 1 || round == 3) {
				int[] hand = solver.counts.tilesAt(last_player);
				if(groupNum > 2) {
					if(last_turn == last_player) return true;
				}
				else if(groupNum == 2)  {
					if(solver.counts.getCount(last_player) > 4) return true;
					// groupNum is reused as a counter of last_player's tiles whose value is above
					// 11, meaning rank 12 or either joker.
					groupNum = 0;
					for(int i = 0; i < hand.length; i++) {
						int val = hand[i] > 51 ? hand[i] : hand[i] % 13;
						if(val > 11) groupNum++;
					}
					if(groupNum == 0) return true;
				}
				else if(groupNum == 1) {
					// Any count of 3 or more ends here with false unless the nested test returns
					// true.
					if(solver.counts.getCount(last_player) >= 3) {
						if(solver.moveType != 3 && solver.moveType != 6 && (solver.fixedTiles[0] >= 52 || (solver.fixedTiles[0] % 13) >= 12)) {
							if(hand[0] <= 51 && (hand[0] % 13) != 12 && HandJudge.getScore() == 2) return true;
						}
						return false;
					}
					else if(last_turn == last_player || solver.getState().countUngrouped() < 3) {
						// Returns false on tile 53, on a rank-12 tile followed by another rank-12
						// tile, or on four consecutive tiles of one rank; only adjacent entries
						// are compared. Tile 52 maps to 52, so it matches neither of the first two
						// tests.
						for(int j = 0; j < hand.length; j++) {
							int tmp = hand[j] > 51 ? hand[j] : hand[j] % 13;
							if(tmp == 53 || (j < hand.length - 1 && tmp == 12 && hand[j + 1] % 13 == 12)) return false;
							if(j < hand.length - 3 && tmp == (hand[j + 1] % 13) && (hand[j] % 13) == (hand[j + 2]) % 13 && (hand[j] % 13) == hand[j + 3] % 13) return false;
						}
						return true;
					}
				}
			}
			else {
				// When both other seats hold at least 3 tiles, the empty branch skips the
				// single-group test on the next line.
				if(solver.cardsHeld((my_direction + 1) % 3) >= 3 && solver.cardsHeld((my_direction + 2) % 3) >= 3); 
				else if(groupNum == 1 && solver.getState().countUngrouped() < 5 && (solver.getState().countHand() == 1 || (solver.getState().countHand() == 2 && (solver.getState().getHand()[0] == 53 || ((solver.getState().getHand()[0] == 52 || ((solver.getState().getHand()[0] % 13) == 12)) && solver.remainingOfKind(13) == 0))))) return true;
				if(solver.cardsHeld((my_direction + 1) % 3) == 1 || solver.cardsHeld((my_direction + 2) % 3) == 1) {
					// Reads getHand()[1], so the hand must have at least two entries whenever a
					// neighbour holds one tile.
					int threat_bottom = solver.getState().getHand()[1] > 51 ? solver.getState().getHand()[1] : solver.getState().getHand()[1] % 13;
					if(groupNum > 1 && threat_bottom > 7) return true;
				}
				if(solver.getState().countUngrouped() < 5 && solver.getState().countHand() < 2) return true;
				// The first clause needs more than 2 groups and a last player different from
				// last_turn; the second needs exactly 2 groups and fewer than 3 singles plus
				// pairs.
				if((groupNum > 2 && last_player != last_turn) || (groupNum == 2 && (solver.getState().countHand() + solver.getState().countPairs() < 3))) return true;
			}
		}
		return result;
	}
	
	/**
	 * Returns true when no counted kind ranks above the lowest hand tile. Any joker maps to kind
	 * 13, and tile 52 additionally fails if kind 13 still has a count. For example, hand[0] = 11
	 * fails if tileCountsByKind[12] or [13] is above 0. An empty hand gives false.
	 */
	public static boolean hasNoHigherCards(HandSolver solver) {
		if(solver.state.countHand() == 0) return false;
		int smallest = solver.state.hand[0] > 51 ? 13 : (solver.state.hand[0] % 13);
		for(int i = smallest + 1; i < solver.tileCountsByKind.length; i++) {
			if(solver.tileCountsByKind[i] > 0) return false;
		}
		if(smallest == 13 && solver.state.hand[0] == 52 && solver.tileCountsByKind[13] > 0) return false;
		return true;
	}
	
	public static boolean isWinningMove(HandSolver solver, int turn, int last, int[] order, int player) {
		if(solver.moveType == 11 && last == player) return true;
		// Only when last holds more than 2 tiles: with 3 ungrouped, any single run, triple or twin
		// kind wins; with 4 ungrouped, any two different kinds are needed.
		if(solver.counts.getCount(last) > 2) {
			if(solver.state.countUngrouped() == 3) {
				if(solver.state.countRuns() > 0) return true;
				if(solver.state.countTwinRuns() > 0) return true;
				if(solver.state.countTriples() > 0) return true;
				if(solver.state.countTwinTriples() > 0) return true;
			}
			if(solver.state.countUngrouped() == 4) {
				int runs = solver.state.countRuns();
				int triplets = solver.state.countTriples();
				int tRuns = solver.state.countTwinRuns();
				int tReplets = solver.state.countTwinTriples();
				if((runs > 0 && triplets > 0) || (runs > 0 && tRuns > 0) || (runs > 0 && tReplets > 0) || (triplets > 0 && tRuns > 0)
				|| (triplets > 0 && tReplets > 0) || (tRuns > 0 && tReplets > 0)) return true;
			}
		}
		// -5 marks a missing hand or pair, so the >= 0 tests below fail for it.
		int minTriple = -5;
		int minRun = -5;
		if(solver.state.countHand() > 0) minTriple = solver.state.hand[0] > 51 ? solver.state.hand[0] : solver.state.hand[0] % 13;
		if(solver.state.countPairs() > 0) minRun = solver.state.pairs[0][0] % 13;
		int pegTri = solver.fixedTiles[0] > 51 ? solver.fixedTiles[0] : solver.fixedTiles[0] % 13;
		int groupNum = solver.state.countQuads();
		// Needs last to hold one tile, a moveType condition, and a condition on order, where
		// order[order.length - 2] is the second-to-last entry of the state's hand array.
		if(solver.counts.getCount(last) == 1
				&& ((solver.moveType == 1 && ((minTriple >= 0 && minTriple <= pegTri) || (minTriple > pegTri && !hasNoHigherCards(solver))))
				|| (solver.moveType == 2 && minRun >= 0 && minRun < pegTri)
				|| (solver.moveType != 1 && solver.moveType != 2))
				&& (order.length < 2 || order[order.length - 2] > 51 || order[order.length - 2] % 13 == 12
				|| (turn != last && solver.counts.tilesAt(last)[0] < 51 && solver.counts.tilesAt(last)[0] % 13 < 7))) return true;
		// A two-tile holder is checked only when jokers or quads exist; otherwise the result comes
		// from hasNoHigherCards.
		if(solver.counts.getCount(last) == 2) {
			if(!(solver.state.jokers == null && groupNum <= 0)) {
				int[] hand = solver.counts.tilesAt(last);
				// Tiles 53 then 52 are rejected first; any other two tiles with different values
				// are then rejected as not a pair.
				if(hand[0] == 53 && hand[1] == 52) return false;
				if((hand[0] > 51 ? hand[0] : hand[0] % 13) != (hand[1] > 51 ? hand[1] : hand[1] % 13)) return false;
				// Compares the pair's rank with the rank of each other seat's first tile; a joker keeps
				// its own value, so a joker in either seat's first slot makes this true.
				int next = solver.counts.tilesAt((last + 1) % 3)[0], other = solver.counts.tilesAt((last + 2) % 3)[0];
				if(hand[0] % 13 < (next > 51 ? next : next % 13) || hand[0] % 13 < (other > 51 ? other : other % 13)) return true;
				// Fewer than 2 singles plus pairs in the solver's own state also counts as a win.
				if(solver.state.countHand() + solver.state.countPairs() < 2) return true;
			}
			return hasNoHigherCards(solver);
		}
		else if(player == last && (solver.fixedTiles[0] == 53 || solver.fixedTiles[0] == 52 || solver.fixedTiles[0] % 13 == 12)) {
			int tri = solver.counts.tilesAt(last)[0];
			if(tri == 53 || tri == 52 || tri % 13 == 12);
			else return true;
		}
		return false;
	}
}
