/*
 * Chooses which grouped cards in the solver state to play, either to lead a new move or to beat
 * the fixed tiles already on the table, and records the choice in three fields. chooseFromPiles
 * searches triples and then the three-tile tails of twin triples; chooseFromRuns searches whole
 * twin triples. chooseWithExtras takes a picked group and lets the inherited plan extend it. It
 * then sets a HandJudge mode from the group's length and calls markChoice. markChoice reads the
 * recorded type and indexes to take the played tiles out of the state, so it must run after the
 * chooser whose selection it commits and before the next chooser resets the fields to -5.
 */
package unnamed;

public final class CardChooser extends CardHandPlanner {

    /**
     * Index into triples of the chosen group, or -5 for none; markChoice reads it when the meld
     * type is 1.
     */
    private int selectedTripleIndex;
    /**
     * 1 for a triple, 2 for the last three tiles of a twin triple, 3 for a whole twin triple, -5
     * for none; picks the branch taken in markChoice.
     */
    private int selectedMeldType;
    /**
     * Index into twinTriples of the chosen group for meld types 2 and 3.
     */
    private int selectedMeldIndex;

    public CardChooser() {
        // The EventFlags instance is created and not kept.
        new EventFlags();
        // -5 marks every selection as empty until a chooser fills it in.
        this.selectedTripleIndex = -5;
        this.selectedMeldType = -5;
        this.selectedMeldIndex = -5;
    }

    /**
     * Decides whether a meld whose leading rank is rank beats fixed tile 2. Rank 12 is allowed
     * only when few ungrouped tiles remain, or, when the last seat is the table seat, when that
     * seat holds fewer than 5.
     */
    private static boolean canPlayOn(HandSolver solver, int lastSeat, int tableSeat, int rank, int relation) {
        // Ranks are compared modulo 13, so tile 27, for example, has rank 1. With relation 1 or 3
        // and the last seat being the table seat, ranks up to 11 that are above fixed tile 2's
        // rank qualify outright.
        if (relation == 1 || relation == 3) {
            if (lastSeat == tableSeat) {
                if (rank > solver.fixedTiles[2] % 13) {
                    if (rank < 12) {
                        return true;
                    }
                    if (rank == 12 && (solver.state.countUngrouped() < 3 || solver.counts.getCount(tableSeat) < 5)) {
                        return true;
                    }
                }
            } else if (solver.state.countUngrouped() < 3 && rank > solver.fixedTiles[2] % 13) {
                // Reached when the last seat differs from the table seat: any higher rank, 12
                // included, qualifies only once fewer than 3 ungrouped tiles remain.
                return true;
            }
        }

        // Relation 2 ignores the last seat, and rank 12 has no seat-count escape here, only the
        // ungrouped count.
        if (relation == 2 && rank > solver.fixedTiles[2] % 13) {
            if (rank < 12) {
                return true;
            }
            if (rank == 12 && solver.state.countUngrouped() < 3) {
                return true;
            }
        }

        // Any other relation, or a rank not above the fixed tile, gives false.
        return false;
    }

    final int[] chooseFromPiles(HandSolver solver, int seat, int tableSeat, int lastSeat, int form) {
        int[] result = null;
        this.selectedTripleIndex = -5;
        this.selectedMeldType = -5;
        int[][] triples = solver.state.triples;

        // A negative move type means leading, so the first triple is offered as long as any triple
        // exists.
        if (solver.moveType < 0) {
            if (triples == null || triples.length == 0) {
                return null;
            }
            // Holds back when more than 3 ungrouped tiles remain and the last of exactly two
            // triples has rank 12.
            if (solver.state.countUngrouped() > 3 && triples.length == 2 && triples[triples.length - 1][0] % 13 == 12) {
                return null;
            }
            if (solver.moveType == 4) {
                solver.state.updateTriples(0, null);
            } else {
                this.selectedTripleIndex = 0;
            }
            this.selectedMeldType = 1;
            result = triples[0];
        } else {
            // The seat relation is computed once and passed to every canPlayOn test below.
            int relation = HandSolver.relation(seat, tableSeat);
            // When any triples exist the search never falls through to twin triples; if none of
            // them qualifies, result is still null and null is returned.
            if (triples != null && triples.length > 0) {
                for (int i = 0; i < triples.length; ++i) {
                    if (canPlayOn(solver, lastSeat, tableSeat, triples[i][0] % 13, relation)) {
                        // Move type 4 removes the triple from the state at once; other types only
                        // record its index for markChoice.
                        if (solver.moveType == 4) {
                            solver.state.updateTriples(i, null);
                        } else {
                            this.selectedTripleIndex = i;
                        }
                        this.selectedMeldType = 1;
                        return triples[i];
                    }
                }
                return result;
            }

            int[][] twinTriples = solver.state.twinTriples;
            if (twinTriples != null && twinTriples.length > 0) {
                for (int i = 0; i < twinTriples.length; ++i) {
                    // tail copies the last three tiles of the twin triple; a six-tile group
                    // [a,b,c,d,e,f] gives [d,e,f].
                    int[] tail = new int[]{0, 0, 0};

                    for (int j = 0; j < tail.length; ++j) {
                        tail[j] = twinTriples[i][j + twinTriples[i].length - tail.length];
                    }

                    // The loop keeps going after a match, so the last qualifying twin triple is
                    // the one chosen.
                    if (canPlayOn(solver, lastSeat, tableSeat, tail[0] % 13, relation)) {
                        result = tail;
                        this.selectedMeldIndex = i;
                        this.selectedMeldType = 2;
                    }
                }
                // Move type 4 removes the chosen tail now; other types leave it to chooseWithExtras.
                if (result != null && solver.moveType == 4) {
                    this.markChoice(solver, this.selectedTripleIndex, this.selectedMeldIndex);
                }
            }
        }

        return result;
    }

    /**
     * A null pick is returned unchanged; otherwise the pick may be replaced by what plan returns,
     * and markChoice runs only when a non-null group comes back.
     */
    final int[] chooseWithExtras(HandSolver solver, int[] picked, int seat, int tableSeat, int form) {
        if (picked == null) {
            return picked;
        } else {
            int[] hand = solver.state.hand;
            int[][] pairs = solver.state.pairs;
            // playable is computed once from the hand, pairs and ungrouped count, and every plan
            // call below shares it.
            int[] playable = HandSolver.countPlayable(hand, pairs, solver.state.countUngrouped(), solver.matchesKind(seat, tableSeat, 3, 1));

            // Leading passes 3 as plan's second argument. Answering passes 1 when the fixed tiles'
            // length is a multiple of 4 and 2 when it is a multiple of 5, so a length of 20 runs
            // plan twice, the second time on the first call's result.
            if (solver.moveType < 0) {
                if (hand != null && hand.length > 0 || pairs != null && pairs.length > 0) {
                    picked = plan(solver, 3, form, picked, hand, pairs, playable, 1, seat, tableSeat);
                }
            } else {
                // Passes when form 3 is active, the last seat to play is not the table seat, and
                // the next seat holds one card.
                if (form == 3 && HandJudge.getLastValue() != tableSeat && solver.counts.getCount((seat + 1) % 3) == 1) {
                    return null;
                }

                if (solver.fixedTiles.length % 4 == 0) {
                    picked = plan(solver, 1, form, picked, hand, pairs, playable, 1, seat, tableSeat);
                }

                if (solver.fixedTiles.length % 5 == 0) {
                    picked = plan(solver, 2, form, picked, hand, pairs, playable, 1, seat, tableSeat);
                }
            }

            // Lengths under 6 set mode 4 for multiples of 3 and mode 5 for multiples of 4 or 5;
            // longer groups set 9 or 10. For example, length 3 gives 4, length 4 gives 5, and
            // length 12 passes both tests, so the later call leaves mode 10.
            if (picked != null) {
                if (picked.length < 6) {
                    if (picked.length % 3 == 0) {
                        HandJudge.setMode(4);
                    }

                    if (picked.length % 4 == 0 || picked.length % 5 == 0) {
                        HandJudge.setMode(5);
                    }
                } else {
                    if (picked.length % 3 == 0) {
                        HandJudge.setMode(9);
                    }

                    if (picked.length % 4 == 0 || picked.length % 5 == 0) {
                        HandJudge.setMode(10);
                    }
                }

                // Commits the selection recorded by the chooser that produced the pick.
                this.markChoice(solver, this.selectedTripleIndex, this.selectedMeldIndex);
            }

            return picked;
        }
    }

    /**
     * Returns a whole twin triple: the first one when no fixed tiles are on the table, otherwise
     * the first that beats them under the seat rules, and null when none does.
     */
    final int[] chooseFromRuns(HandSolver solver, int seat, int tableSeat, int lastSeat) {
        this.selectedTripleIndex = -5;
        this.selectedMeldIndex = -5;
        this.selectedMeldType = -5;
        int[][] twinTriples;
        if ((twinTriples = solver.state.twinTriples) != null && twinTriples.length > 0) {
            if (solver.fixedTiles == null) {
                int[] first = twinTriples[0];
                // With no fixed tiles, move type 9 removes the first group at once; other types
                // record it as meld type 3 for markChoice.
                if (solver.moveType == 9) {
                    solver.state.updateTwinTriples(0, null, -5, false);
                } else {
                    this.selectedMeldIndex = 0;
                    this.selectedMeldType = 3;
                }

                return first;
            } else {
                int relation = HandSolver.relation(seat, tableSeat);
                // Set before the loop so that any group found below is committed by markChoice as
                // type 3.
                this.selectedMeldType = 3;

                for (int i = 0; i < twinTriples.length; ++i) {
                    // A group shorter than the fixed tiles ends the whole search with null instead
                    // of skipping to the next group.
                    if (twinTriples[i].length < solver.fixedTiles.length) {
                        return null;
                    }

                    // Relation 2 may always answer; relations 1 and 3 may answer only when the
                    // last seat is the table seat or fewer than 3 ungrouped tiles remain. Move
                    // types other than 9 and 10 never match.
                    int rank = twinTriples[i][0] % 13;
                    // Move type 9 compares against the first fixed tile's rank; type 10 against the
                    // middle fixed tile's rank.
                    if ((relation == 2 || (relation == 1 || relation == 3) && (lastSeat == tableSeat || solver.state.countUngrouped() < 3)) && (solver.moveType == 9 && rank > solver.fixedTiles[0] % 13 || solver.moveType == 10 && rank > solver.fixedTiles[solver.fixedTiles.length / 2] % 13)) {
                        // The group is left in the state here; only the recorded index lets
                        // markChoice remove it later.
                        int[] found = twinTriples[i];
                        this.selectedMeldIndex = i;
                        return found;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Takes the tiles of the last recorded choice out of the state and returns any leftover tiles
     * as smaller groups. Type 1 drops a triple, type 2 drops the tail of a twin triple, and type 3
     * drops the part of a twin triple that was played.
     */
    private void markChoice(HandSolver solver, int tripleIndex, int meldIndex) {
        int[][] twinTriples = solver.state.twinTriples;
        int[] head;
        if (this.selectedMeldType == 1) {
            solver.state.updateTriples(tripleIndex, null);
        } else if (this.selectedMeldType == 2) {
            // A twin triple of 9 or more tiles keeps its remainder as a twin triple through the -3
            // argument. A shorter one, such as 6 tiles, has lost its tail, so its first three
            // tiles go back as a triple and the twin entry is removed.
            if (twinTriples[meldIndex].length >= 9) {
                solver.state.updateTwinTriples(meldIndex, null, -3, false);
            } else {
                head = new int[]{0, 0, 0};

                for (int i = 0; i < head.length; ++i) {
                    head[i] = solver.state.twinTriples[meldIndex][i];
                }

                solver.state.updateTriples(-5, head);
                solver.state.updateTwinTriples(meldIndex, null, -5, false);
            }
        } else if (this.selectedMeldType == 3) {
            int usedCount = 0;
            if (solver.fixedTiles != null) {
                // usedCount is three tiles per block of four or five fixed tiles: 8 fixed tiles
                // give 8/4*3 = 6, 10 give 10/5*3 = 6 and 20 give 20/4*3 = 15.
                usedCount = (solver.fixedTiles.length % 4 == 0 ? solver.fixedTiles.length / 4 : solver.fixedTiles.length / 5) * 3;
            }

            // With no fixed tiles, or when the whole group was played, the twin triple is removed
            // outright.
            if (solver.fixedTiles == null || usedCount == twinTriples[meldIndex].length) {
                solver.state.updateTwinTriples(meldIndex, null, -5, false);
                return;
            }

            // A remainder of 6 or more tiles stays a twin triple through the argument 3; a smaller
            // remainder puts the group's first three tiles back as a triple and removes the twin
            // entry.
            if (twinTriples[meldIndex].length - usedCount >= 6) {
                solver.state.updateTwinTriples(meldIndex, null, 3, false);
            } else {
                head = new int[]{0, 0, 0};

                for (int i = 0; i < head.length; ++i) {
                    head[i] = solver.state.twinTriples[meldIndex][i];
                }

                solver.state.updateTriples(-5, head);
                solver.state.updateTwinTriples(meldIndex, null, -5, false);
            }
        }
    }
}
