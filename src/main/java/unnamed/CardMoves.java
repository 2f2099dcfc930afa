/*
 * Finds a group in twinRuns to play, either the first one when leading or one that beats the fixed
 * tiles. When no group of exactly matching length qualifies, it cuts a longer group down to size.
 * Groups that are played or split are written back to the solver state through updateTwinRuns,
 * updatePairs and HandMelder.editRow. Any move found sets HandJudge mode 8.
 */
package unnamed;

public final class CardMoves {

    static int[] findMove(HandSolver solver, int seat, int tableSeat, int lastSeat) {
        int[] result = null;

        int[][] runsAndSets = solver.state.twinRuns;

        if (runsAndSets != null && runsAndSets.length > 0) {
            // With no fixed tiles the first group is taken whole and removed from the state.
            if (solver.fixedTiles == null) {
                result = runsAndSets[0];
                solver.state.updateTwinRuns(0, null, null);
            } else {
                int relation = HandSolver.relation(seat, tableSeat);

                // Passes when the table seat is in relation 3, the last seat differs from it, and
                // the next seat holds one card.
                if (relation == 3 && lastSeat != tableSeat && solver.counts.getCount((seat + 1) % 3) == 1) {
                    return null;
                }

                // Worked out case by case, an exact-length match is searched for in two cases.
                // With relation 2, the last seat must differ from the table seat. With any other
                // relation, either the last seat is the table seat or fewer than 3 ungrouped tiles
                // remain.
                if (!((relation == 2 || (lastSeat != tableSeat && solver.state.countUngrouped() >= 3)) && (relation != 2 || lastSeat == tableSeat))) {
                    for (int i = 0; i < runsAndSets.length; i++) {
                        if (runsAndSets[i].length == solver.fixedTiles.length) {
                            // Only a group of the same length with a higher leading rank, modulo
                            // 13, qualifies; the first one found is taken and removed.
                            if (runsAndSets[i][0] % 13 > solver.fixedTiles[0] % 13) {
                                result = runsAndSets[i];
                                solver.state.updateTwinRuns(i, null, null);
                                break;
                            }
                        }

                    }
                }

                // Longer groups are tried only when no exact match was found. That needs a
                // relation other than 2 with the last seat being the table seat, or relation 2
                // with the last seat differing from it.
                if ((relation != 2 && lastSeat == tableSeat || relation == 2 && lastSeat != tableSeat) && result == null) {
                    // Pick a longer option that beats the fixed tiles and find where to cut it.
                    int bestIndex = -5;
                    int start = 0;
                    if (runsAndSets[0].length > solver.fixedTiles.length && runsAndSets[0][0] % 13 > solver.fixedTiles[0] % 13) {
                        bestIndex = 0;
                    }
                    // A later group replaces the pick only if it is shorter than the group before
                    // it, still longer than the fixed tiles and higher in leading rank, so
                    // bestIndex ends on the last such group.
                    for (int i = 1; i < runsAndSets.length; i++) {
                        if (runsAndSets[i - 1].length > runsAndSets[i].length && runsAndSets[i].length > solver.fixedTiles.length
                                && runsAndSets[i][0] % 13 > solver.fixedTiles[0] % 13) {
                            bestIndex = i;
                        }
                    }

                    int[] data;
                    if (bestIndex < 0) {
                        data = null;
                    } else {
                        // extra is how many tiles the chosen group has beyond the fixed tiles. Up
                        // to 5 extra, the start is searched in steps of 2 so the cut falls on a
                        // pair boundary.
                        int extra = runsAndSets[bestIndex].length - solver.fixedTiles.length;
                        if (extra <= 5) {
                            for (int i = 0; i < runsAndSets[bestIndex].length - solver.fixedTiles.length + 2; i += 2) {
                                // A start qualifies when its tile beats the fixed lead, the cut
                                // still fits inside the group, and either it is among the last
                                // starts tried or the tile two places on no longer beats the fixed
                                // lead.
                                if ((i >= runsAndSets[bestIndex].length - solver.fixedTiles.length + 2 - 3
                                        || runsAndSets[bestIndex][i + 2] % 13 <= solver.fixedTiles[0] % 13) && runsAndSets[bestIndex][i] % 13 > solver.fixedTiles[0] % 13
                                        && i + extra < runsAndSets[bestIndex].length) {
                                    start = i;
                                    break;
                                }
                            }
                        } else if (runsAndSets[bestIndex][extra] % 13 > solver.fixedTiles[0] % 13) {
                            start = extra;
                        } else {
                            start = 0;
                        }
                        // data holds the group index, the start position and the extra count.
                        data = new int[]{bestIndex, start, extra};
                    }

                    if (data != null) {
                        int[] move = null;
                        // Move types 8 and 9 take as many tiles as are fixed. Types 5 and 10 take
                        // three per block of four or five fixed tiles, so 8 fixed tiles give a
                        // move of 6.
                        if (solver.moveType == 8 || solver.moveType == 9) {
                            move = new int[solver.fixedTiles.length];
                        }
                        if (solver.moveType == 5 || solver.moveType == 10) {
                            move = new int[(solver.fixedTiles.length % 4 == 0 ? solver.fixedTiles.length / 4 : solver.fixedTiles.length / 5) * 3];
                        }

                        // Above 5 extra tiles, the cut positions go to HandMelder.editRow to
                        // shorten the group in place. Otherwise the tiles before and after the cut
                        // go back to the state as pairs and the group is removed.
                        if (data[2] > 5) {
                            int[] cutPositions = new int[move.length];

                            for (int index = 0; index < cutPositions.length; ++index) {
                                cutPositions[index] = data[1] + index;
                                move[index] = runsAndSets[data[0]][data[1] + index];
                            }

                            HandMelder.editRow(runsAndSets, -data[2], data[0], cutPositions, false);
                        } else {
                            for (int index = data[1]; index < data[1] + move.length; ++index) {
                                move[index - data[1]] = runsAndSets[data[0]][index];
                            }

                            for (int index = 0; index < data[1] - 1; index += 2) {
                                solver.state.updatePairs(-5, new int[]{runsAndSets[data[0]][index], runsAndSets[data[0]][index + 1]});
                            }

                            for (int index = data[1] + move.length; index < runsAndSets[data[0]].length - 1; index += 2) {
                                solver.state.updatePairs(-5, new int[]{runsAndSets[data[0]][index], runsAndSets[data[0]][index + 1]});
                            }

                            solver.state.updateTwinRuns(data[0], null, null);
                        }

                        result = move;
                    }
                }
            }
        }

        if (result != null) {
            // Mode 8 is set for every move returned, whichever path found it.
            HandJudge.setMode(8);
        }

        return result;
    }
}
