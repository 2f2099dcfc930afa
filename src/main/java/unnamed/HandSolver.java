package unnamed;

/**
 * Move decision logic for a computer player.
 *
 * <p>Card values above 51 are jokers; {@code value % 13} is the rank.
 */
public final class HandSolver {

    /** Bonus score computed once from the tiles at construction. */
    private int score;

    // ── Instance fields ────────────────────────────────────────────────────

    /** The full hand tile array. */
    int[] tiles;

    /**
     * Move type for the current turn, read from {@link HandJudge}.
     * A negative value means the move is chosen by heuristic; 3 means no move is made.
     */
    public int moveType;

    /** Cards read from {@link HandJudge} for the current turn. */
    public int[] fixedTiles;

    /** The seat that played last, read from {@link HandJudge} each turn and passed on to the sub-solvers. */
    private int lastSeat;

    /**
     * Per-kind remaining tile count.
     * Index 0-12 = ranks; index 13 = cards above 51 (updated by {@link #removeTiles}).
     */
    public int[] tileCountsByKind = {4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 2};

    /** Per-seat card information. */
    public TileCounts counts;

    /** Sub-solvers, created at construction. */
    EventFlags rules;
    private MoveChooser     moveChooser;
    private MoveSelector    moveSelector;
    private CardChooser     cardChooser;
    private MeldFinder      meldFinder;
    private MeldChooser     meldChooser;
    private CardMoves       cardMoves;
    private RouteSelector   routeSelector;

    public HandMelder state;

    public HandSolver(int[] tiles, TileCounts counts) {
        this.tiles  = tiles;
        this.counts = counts;
        // Re-creates the counts array so each solver starts from full counts of 4 per rank and 2
        // for index 13, independent of the field initializer.
        this.tileCountsByKind = new int[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 2};
        this.rules          = new EventFlags();
        this.moveChooser     = new MoveChooser();
        this.moveSelector  = new MoveSelector();
        // The planner instance is discarded immediately; only its constructor runs here, before
        // the sequence finder is built.
        new CardHandPlanner(); // created but not kept
        this.cardChooser = new CardChooser();
        this.meldFinder     = new MeldFinder();
        this.meldChooser     = new MeldChooser();
        this.cardMoves     = new CardMoves();
        this.routeSelector = new RouteSelector();
        // Must run after tiles is assigned, since the score is read from the tile array; score is
        // never recomputed afterwards.
        computeScore();
    }

    /**
     * Nulls out all sub-solver references.
     */
    public final void releaseFinders() {
        rules          = null;
        moveChooser     = null;
        moveSelector  = null;
        cardChooser = null;
        meldFinder     = null;
        meldChooser     = null;
        cardMoves     = null;
        routeSelector = null;
    }


    // ── Initialization ─────────────────────────────────────────────────────

    /**
     * Compute the current score from the tile array.
     *
     * <p>Scoring rules (checked in order):
     * <ol>
     *   <li>53 immediately followed by 52 → +8</li>
     *   <li>53 on its own → +4</li>
     *   <li>52 → +3</li>
     *   <li>Any card of rank 12 → +2</li>
     *   <li>Any four cards of the same rank in a row → +5</li>
     * </ol>
     */
    private void computeScore() {
        int j = 0;
        while (j < tiles.length) {
            // A 53 in the last position takes no branch here and falls through to the end-of-array
            // check below.
            if (tiles[j] == 53) {
                if (j < tiles.length - 1) {
                    if (tiles[j + 1] == 52) {   // 53 followed by 52
                        score += 8;
                        // Both cards of the 53-52 pair are consumed, so a following 52 is not
                        // scored again; for example 53,52 scores 8, not 4 plus 3.
                        j += 2;
                    } else {
                        score += 4;           // 53 on its own
                        j++;
                    }
                    continue;
                }
            } else if (tiles[j] == 52) {
                score += 3;
                j++;
                continue;
            } else if (tiles[j] % 13 == 12) { // rank 12
                score += 2;
                j++;
                continue;
            } else if (j <= tiles.length - 4
                    && tiles[j] % 13 == tiles[j + 1] % 13
                    && tiles[j] % 13 == tiles[j + 2] % 13
                    && tiles[j] % 13 == tiles[j + 3] % 13) {
                score += 5;               // four of a kind
                j += 4;
                continue;
            }
            // In the last three positions, an unscored card below rank 12 stops the scan; this
            // early exit depends on the tiles being ordered so later cards would not score.
            if (j > tiles.length - 4) {
                int r = tiles[j] % 13;
                if (r < 12) return;
            }
            j++;
        }
    }

    /**
     * Maps the score to a level from 0 (weakest) to 3 (strongest).
     */
    public final int scoreLevel() {
        // Thresholds: score 7 or more gives 3, 5-6 gives 2, 3-4 gives 1, and 0-2 gives 0; for
        // example one 53 alone (4) gives level 1.
        if (score > 6) {
            return 3;
        }
        if (score > 4) {
            return 2;
        }
        if (score > 2) {
            return 1;
        }
        return 0;
    }

    // ── Main decision request ───────────────────────────────────────────────

    /**
     * Chooses the cards to play this turn.
     *
     * @return the chosen cards, or null when nothing is played.
     */
    public final int[] findMove(int seat, int tableSeat) {
        // All four turn values are re-read on every call, so fixedTiles and lastSeat always
        // reflect the latest HandJudge state, not a previous turn.
        moveType = HandJudge.getMode();
        fixedTiles = HandJudge.getLastCards();
        lastSeat = HandJudge.getLastValue();
        int passes = HandJudge.getScore();
        // getState() is used throughout below without a null check, so ensureState must have been
        // called before this method.
        int[] chosen = null;
        if (moveType < 0) {
            int[] picked;
            choose: {
                // Play melds or routes first unless the hand is better kept in groups
                boolean keepGroups = (getState().hasJokers() <= 0 && !matchesKind(seat, tableSeat, 4, 1)
                        && (cardsHeld((seat + 1) % 3) != 1 || getState().countHand() >= 2)
                        || getState().countUngrouped() >= 3)
                        && (cardsHeld((seat + 1) % 3) != 1
                        || getState().hasJokers() + getState().countQuads() < getState().countUngrouped() - 1);
                // When groups are not kept, melds take priority over routes; when neither exists,
                // control drops into the heuristic chain.
                if (!keepGroups) {
                    if (getState().countQuads() > 0) {
                        picked = MeldFinder.matchFrame(this, seat, tableSeat, lastSeat, 1, true);
                        break choose;
                    }
                    if (getState().hasJokers() > 0) {
                        picked = RouteSelector.selectBoundary(this, seat, tableSeat, lastSeat, 1);
                        break choose;
                    }
                }
                int[][] moveGroups;
                int[] result;
                if (!isRiskyPosition(seat, tableSeat) && (moveGroups = getState().getTwinRuns()) != null
                        && moveGroups.length > 0
                        && (moveGroups[0][0] % 13 <= 7 || moveGroups[0][0] % 13 > 7 && getState().countUngrouped() < 3)
                        && (result = CardMoves.findMove(this, seat, tableSeat, lastSeat)) != null) {
                    picked = result;
                    break choose;
                }
                int[][] sequenceGroups = getState().getTwinTriples();
                // -5 is below any rank, so with no triples the comparisons against topTriple fail
                // instead of matching a real rank.
                int topTriple = -5;
                if (getState().countTriples() > 0) {
                    topTriple = getState().getTriples()[0][0] % 13;
                }
                // The sequence is only led when its lowest rank is under the top triple's rank,
                // and high sequences (rank 8 and up) need another sequence, fewer than 3 groups or
                // fewer than 4 singles.
                if (!isRiskyPosition(seat, tableSeat) && sequenceGroups != null && sequenceGroups.length > 0
                        && (getState().countTriples() == 0
                        || getState().countTriples() > 0 && topTriple > sequenceGroups[0][0] % 13)
                        && (sequenceGroups[0][0] % 13 < 8 || sequenceGroups[0][0] % 13 > 7
                        && (sequenceGroups.length > 1 || getState().countUngrouped() < 3 || getState().countHand() < 4))
                        && (result = cardChooser.chooseWithExtras(this,
                        cardChooser.chooseFromRuns(this, seat, tableSeat, lastSeat),
                        seat, tableSeat, 2)) != null) {
                    picked = result;
                    break choose;
                }
                if (!isRiskyPosition(seat, tableSeat) && (getState().countRuns() > 1
                        || getState().countRuns() == 1 && (seat != tableSeat
                        && counts.getCount(tableSeat) < getState().getRuns()[0].length
                        || getState().countUngrouped() < 4 && (getState().countHand() == 0
                        || getState().countHand() == 1 && (getState().countTriples() > 0
                        || remainingOfKind(13) > 0
                        && (getState().getHand()[0] == 52 || getState().getHand()[0] % 13 == 12))
                        || getState().countHand() > 1 && getState().getHand()[0] < 52
                        && getState().getHand()[0] % 13 < 12)))
                        && (result = meldChooser.findBestGroup(this, seat, tableSeat, lastSeat, passes)) != null) {
                    picked = result;
                    break choose;
                }
                int tripleCount = getState().countTriples();
                if (!isRiskyPosition(seat, tableSeat)) {
                    if (getState().countTwinTriples() > 0) {
                        // sequenceGroups was fetched above; it is non-null here because
                        // sequenceCount() is positive.
                        if (tripleCount > 0 && getState().getTriples()[0][0] % 13 < sequenceGroups[0][0] % 13
                                && (result = cardChooser.chooseWithExtras(this,
                                cardChooser.chooseFromPiles(this, seat, tableSeat, lastSeat, passes),
                                seat, tableSeat, 1)) != null) {
                            picked = result;
                            break choose;
                        }
                    } else if (tripleCount > 0 && (tripleCount > 1 && topTriple < 10
                            || tripleCount > 0 && (getState().countUngrouped() < 3
                            || getState().countUngrouped() < 4 && topTriple < 12))
                            && (result = cardChooser.chooseWithExtras(this,
                            cardChooser.chooseFromPiles(this, seat, tableSeat, lastSeat, passes),
                            seat, tableSeat, 1)) != null) {
                        picked = result;
                        break choose;
                    }
                }
                int pairCount = getState().countPairs();
                if (shouldDiscardPair(seat, tableSeat)) {
                    if (getState().countTwinRuns() > 0) {
                        if (pairCount > 0 && getState().getPairs()[0][0] % 13 < getState().getTwinRuns()[0][0] % 13
                                && (result = moveSelector.choosePlay(this, seat, tableSeat, lastSeat, passes)) != null) {
                            picked = result;
                            break choose;
                        }
                    } else {
                        int[][] pairGroups = getState().getPairs();
                        if ((pairCount > 1 && pairGroups[0][0] % 13 < 11
                                || pairCount == 1 && getState().countUngrouped() < 4
                                && (pairGroups[0][0] % 13 < 12 || getState().countHand() == 0))
                                && (result = moveSelector.choosePlay(this, seat, tableSeat, lastSeat, passes)) != null) {
                            picked = result;
                            break choose;
                        }
                    }
                }
                int singleCount = getState().countHand();
                // The fourth argument passed to remainingCanBeat is the single count and the fifth
                // is the bonus tile count; they arrive there as tableSeat and followLen.
                if (hasPairWait(seat, tableSeat)
                        && remainingCanBeat(seat, tableSeat, singleCount, countBonusTiles())
                        && (result = moveChooser.selectCards(this, 1, seat, tableSeat, -5, passes)) != null) {
                    picked = result;
                } else if (getState().countRuns() == 1 && !isRiskyPosition(seat, tableSeat)
                        && (result = meldChooser.findBestGroup(this, seat, tableSeat, lastSeat, passes)) != null) {
                    picked = result;
                } else if (getState().countTriples() == 1
                        && (getState().countUngrouped() < 3 || getState().countUngrouped() < 4 && topTriple < 12)
                        && !isRiskyPosition(seat, tableSeat)
                        && (result = cardChooser.chooseWithExtras(this,
                        cardChooser.chooseFromPiles(this, seat, tableSeat, lastSeat, passes),
                        seat, tableSeat, 1)) != null) {
                    picked = result;
                } else if (canPlayOn(seat, tableSeat, passes)
                        && (result = moveSelector.choosePlay(this, seat, tableSeat, lastSeat, passes)) != null) {
                    picked = result;
                } else if (getState().countHand() > 0
                        && (result = moveChooser.selectCards(this, 1, seat, tableSeat, lastSeat, passes)) != null) {
                    picked = result;
                } else if ((result = meldFinder.selectFrame(this, seat, tableSeat, lastSeat)) != null) {
                    picked = result;
                } else if ((result = MeldFinder.matchFrame(this, seat, tableSeat, lastSeat, 1, true)) != null) {
                    picked = result;
                } else {
                    // Last resort: a route boundary is played only with fewer than 3 groups;
                    // otherwise null is returned and nothing is played.
                    picked = getState().getJokers() != null && getState().countUngrouped() < 3
                            ? RouteSelector.selectBoundary(this, seat, tableSeat, lastSeat, 1) : null;
                }
            }
            chosen = picked;
        } else if (moveType != 3) {
            // Returning null here passes instead of following when there are no melds or routes
            // and the other seat (relation 3) is down to one card.
            if (getState().hasJokers() + getState().countQuads() == 0 && relation(seat, tableSeat) == 3
                    && lastSeat != tableSeat && counts.getCount((seat + 1) % 3) == 1) {
                return null;
            }
            // Melds and then routes are always tried at level 1 before the move-type specific
            // finder.
            if ((chosen = MeldFinder.matchFrame(this, seat, tableSeat, lastSeat, 1, true)) == null) {
                chosen = RouteSelector.selectBoundary(this, seat, tableSeat, lastSeat, 1);
            }
            if (chosen == null) {
                switch (moveType) {
                    case 1:
                        chosen = moveChooser.selectCards(this, 1, seat, tableSeat, lastSeat, passes);
                        break;
                    case 2:
                        chosen = moveSelector.choosePlay(this, seat, tableSeat, lastSeat, passes);
                        break;
                    case 4:
                        chosen = cardChooser.chooseFromPiles(this, seat, tableSeat, lastSeat, passes);
                        break;
                    case 5:
                        chosen = cardChooser.chooseWithExtras(this,
                                cardChooser.chooseFromPiles(this, seat, tableSeat, lastSeat, passes),
                                seat, tableSeat, 1);
                        break;
                    case 6:
                        chosen = MeldFinder.matchFrame(this, seat, tableSeat, lastSeat, 1, true);
                        break;
                    case 7:
                        chosen = meldChooser.findBestGroup(this, seat, tableSeat, lastSeat, passes);
                        break;
                    case 8:
                        chosen = CardMoves.findMove(this, seat, tableSeat, lastSeat);
                        break;
                    case 9:
                        chosen = cardChooser.chooseFromRuns(this, seat, tableSeat, lastSeat);
                        break;
                    case 10:
                        chosen = cardChooser.chooseWithExtras(this,
                                cardChooser.chooseFromRuns(this, seat, tableSeat, lastSeat),
                                seat, tableSeat, 2);
                        break;
                    case 11:
                        chosen = meldFinder.selectFrame(this, seat, tableSeat, lastSeat);
                        break;
                    default:
                        break;
                }
            }
            // If the specific finder failed, the level-2 meld match is tried when following
            // another seat, or when leading with no routes or one route and both other seats
            // holding more than one card.
            if (chosen == null && (seat != tableSeat
                    || seat == tableSeat && (getState().hasJokers() <= 0 || getState().hasJokers() == 1
                    && cardsHeld((seat + 1) % 3) > 1 && cardsHeld((seat + 2) % 3) > 1))) {
                chosen = MeldFinder.matchFrame(this, seat, tableSeat, lastSeat, 2, true);
            }
            if (chosen == null) {
                chosen = RouteSelector.selectBoundary(this, seat, tableSeat, lastSeat, 2);
            }
            if (chosen != null) {
                return chosen;
            }
        }
        return chosen;
    }

    /**
     * Decides whether the single cards in hand are worth leading as a pair play.
     */
    private boolean remainingCanBeat(int seat, int tableSeat, int singleCount, int bonusCount) {
        // hand[singleCount-1] and hand[singleCount-2] read the highest and second-highest singles.
        if (singleCount == 0 && this.state.countPairs() > 0) return true;
        // With triples, the second-highest single must be below rank 12
        if ((this.state.countTriples() == 0 || this.state.countTriples() > 0 && singleCount > 1
                && this.state.hand[singleCount - 2] % 13 < 12)
                && bonusCount > 0 && singleCount > 0 && this.state.hand[singleCount - 1] % 13 < 12
                && (seat == tableSeat && cardsHeld((seat + 1) % 3) > 1 && cardsHeld((seat + 2) % 3) > 1
                || seat != tableSeat && cardsHeld(tableSeat) > 1)) return true;
        if (singleCount > 0 && this.state.hand[singleCount - 1] % 13 == 12 && this.state.countUngrouped() < 3)
            return true;
        return false;
    }

    /**
     * Decides whether a play from the triplet finder fits the current position.
     */
    private boolean canPlayOn(int seat, int tableSeat, int passes) {
        // This is the same test as isRiskyPosition but with the group threshold lowered from more
        // than 2 to more than 1.
        if (cardsHeld(tableSeat) > 1 && (relation(seat, tableSeat) == 3 && cardsHeld((seat + 1) % 3) == 1
                || relation(seat, tableSeat) == 1 && cardsHeld((seat + 2) % 3) == 1)
                && this.state.countUngrouped() > 1 && this.state.countQuads() == 0) return false;
        if (matchesKind(seat, tableSeat, 2, 2) && this.state.countUngrouped() > 1) return false;

        if (this.state.countPairs() > 0) {
            if (this.state.countHand() == 0 || this.state.pairs[0][0] % 13 < 12) {
                if (seat == tableSeat && cardsHeld((seat + 1) % 3) != 2
                        && cardsHeld((seat + 2) % 3) != 2) return true;
                if (seat != tableSeat && cardsHeld(tableSeat) != 2) return true;
            }
            // After two passes, with 3 or more groups, a pair play is refused.
            if (passes == 2 && this.state.countUngrouped() >= 3) return false;
            return true;
        }
        return false;
    }

    /** Checks whether an opponent seat holds more than two cards or exactly a pair. */
    private boolean hasPairWait(int seat, int tableSeat) {
        if (seat == tableSeat) {
            if (cardsHeld((seat + 1) % 3) > 2 && cardsHeld((seat + 2) % 3) > 2) return true;
            int[] cards;
            // Cards above 51 are compared by full value and others by rank, so two different
            // jokers do not count as a pair.
            if (cardsHeld((seat + 1) % 3) == 2
                    && ((cards = counts.tilesAt((seat + 1) % 3))[0] > 51 ? cards[0] : cards[0] % 13)
                    == (cards[1] > 51 ? cards[1] : cards[1] % 13))
                return true;
            int[] otherCards;
            if (cardsHeld((seat + 2) % 3) == 2
                    && ((otherCards = counts.tilesAt((seat + 2) % 3))[0] > 51 ? otherCards[0] : otherCards[0] % 13)
                    == (otherCards[1] > 51 ? otherCards[1] : otherCards[1] % 13))
                return true;
        } else {
            if (cardsHeld(tableSeat) > 2) return true;
            int[] cards;
            if (cardsHeld(tableSeat) == 2
                    && ((cards = counts.tilesAt(tableSeat))[0] > 51 ? cards[0] : cards[0] % 13)
                    == (cards[1] > 51 ? cards[1] : cards[1] % 13))
                return true;
        }
        return false;
    }

    // ── Danger detection ────────────────────────────────────────────────────

    /**
     * Determine whether the seat is in a risky position: an opponent next in turn holds a
     * single card while there are still several groups and no melds.
     */
    private boolean isRiskyPosition(int seat, int tableSeat) {
        // The position is risky only when the leading seat has more than one card and the seat
        // about to play (next or other) holds exactly one card, with over two groups and no melds.
        if (cardsHeld(tableSeat) > 1 &&
                ((relation(seat, tableSeat) == 3 && cardsHeld((seat + 1) % 3) == 1) ||
                        (relation(seat, tableSeat) == 1 && cardsHeld((seat + 2) % 3) == 1)) &&
                this.state.countUngrouped() > 2 && this.state.countQuads() == 0)
            return true;
        return false;
    }

    /**
     * Decides whether pairs may be played in the current position.
     */
    private boolean shouldDiscardPair(int seat, int tableSeat) {
        if (seat == tableSeat) {
            // When leading, pairs may be played if a seat holding two cards still has more than
            // one remaining.
            if (cardsHeld((seat + 1) % 3) == 2 && counts.meldsOf((seat + 1) % 3) > 1
                    || cardsHeld((seat + 2) % 3) == 2 && counts.meldsOf((seat + 2) % 3) > 1)
                return true;
            if (this.state.countUngrouped() < 3 && this.state.countPairs() > 0
                    && this.state.pairs[0][0] % 13 == 12) return true;
            if (cardsHeld((seat + 1) % 3) == 2 || cardsHeld((seat + 2) % 3) == 2)
                return false;
            return true;
        }

        if ((relation(seat, tableSeat) == 3 && cardsHeld((seat + 1) % 3) == 1
                || relation(seat, tableSeat) == 1 && cardsHeld((seat + 2) % 3) == 1)
                && this.state.countUngrouped() > 1 && this.state.countQuads() == 0)
            return false;

        if (cardsHeld(tableSeat) != 2) return true;
        if (counts.meldsOf(tableSeat) > 1) return true;
        return false;
    }

    // ── Scoring helpers ─────────────────────────────────────────────────────

    /**
     * Count high-bonus tiles in the hand.
     *
     * <p>Cards above 51 and rank-12 cards count 1; jokers present count 2; a top pair of rank 12
     * counts 2 and a top triple of rank 12 counts 3.
     */
    public final int countBonusTiles() {
        int total = 0;
        int[] c = this.state.hand;
        for (int i = 0; i < c.length; i++) {
            if (c[i] > 51 || c[i] % 13 == 12) {
                total++;
            }
        }

        // A non-null jokers field adds 2 regardless of how many jokers it holds.
        if (this.state.jokers != null) total += 2;

        int[][] pairs = this.state.pairs;
        // The last pair or triple group is taken as the top one; this relies on the groups being
        // sorted by rank ascending.
        if (this.state.countPairs() > 0 && pairs[pairs.length - 1][0] % 13 == 12) {
            total += 2;
        }

        int[][] triples = this.state.triples;
        if (this.state.countTriples() > 0 && triples[triples.length - 1][0] % 13 == 12) {
            total += 3;
        }

        return total;
    }

    // ── Static helpers ──────────────────────────────────────────────────────

    /**
     * Count entries of the two arrays. When {@code handSize} is above 3 and
     * {@code includeTrumpBonus} is false, cards above 51 and rank-12 cards are not counted.
     *
     * @return [0] = count from {@code tilesSorted}, [1] = count from {@code candidates}
     */
    static int[] countPlayable(int[] tilesSorted, int[][] candidates, int handSize, boolean includeTrumpBonus) {
        int[] count = new int[2];
        if (tilesSorted != null) {
            for (int i = 0; i < tilesSorted.length; i++) {
                // With handSize 3 or less, or includeTrumpBonus set, every entry is counted;
                // otherwise cards above 51 and rank-12 cards are skipped. Only the first card of
                // each candidate is checked.
                if (handSize < 4 || includeTrumpBonus
                        || handSize > 3 && tilesSorted[i] < 52 && tilesSorted[i] % 13 < 12) {
                    count[0]++;
                }
            }
        }
        if (candidates != null) {
            for (int i = 0; i < candidates.length; i++) {
                if (handSize < 4 || includeTrumpBonus
                        || handSize > 3 && candidates[i][0] < 52 && candidates[i][0] % 13 < 12) {
                    count[1]++;
                }
            }
        }
        return count;
    }

    /**
     * Return the relative seat position from {@code from} to {@code to}.
     *
     * @return 1 = next seat, 2 = same seat, 3 = the other seat
     */
    public static int relation(int from, int to) {
        // Example: relation(0,1)=1, relation(0,0)=2, relation(0,2)=3; seats are taken modulo 3.
        return (from + 1) % 3 == to ? 1 : from == to ? 2 : 3;
    }

    /**
     * Return the card count reported by {@link #counts} for the given seat.
     */
    public final int cardsHeld(int seat) {
        return counts.getCount(seat);
    }

    // ── State accessors ────────────────────────────────────────────────────

    /**
     * Lazily builds {@link #state} from {@link #tiles} if it has not been built yet,
     * and arranges it if needed.
     */
    public final void ensureState() {
        if (this.state == null) {
            // The state is built only once; later changes to tiles are not seen until state is set
            // to null.
            HandMelder o = new HandMelder(this.tiles);
            this.state = o;
        }
        // arrange() runs at most once per Hand, guarded by its arranged flag.
        if (!this.state.arranged) this.state.arrange();
    }

    /**
     * Return a reference to the current state object.
     */
    public final HandMelder getState() {
        return this.state;
    }

    // ── Card counting ───────────────────────────────────────────────────────

    /**
     * Subtract each card in {@code cards} from the per-kind counts.
     *
     * @param cards array of card values to remove
     */
    public final void removeTiles(int[] cards) {
        for (int i = 0; i < cards.length; i++) {
            if (cards[i] > 51) {
                // All cards above 51 share one counter, so the two jokers are not told apart.
                this.tileCountsByKind[13]--;  // index 13 = cards above 51
            } else {
                this.tileCountsByKind[cards[i] % 13]--;
            }
        }
    }

    /**
     * Return the remaining count at index 13 of {@link #tileCountsByKind}; the argument is not used.
     */
    public final int remainingOfKind(int kind) {
        // Only the count of cards above 51 is ever returned, whatever kind is asked for.
        return this.tileCountsByKind[13];
    }

    /**
     * Returns {@code true} when every entry of {@link #tileCountsByKind} has dropped below its
     * starting value (4 for ranks 0-12, 2 for index 13).
     */
    public final boolean isHandComplete() {
        int done = 0;
        int[] c = this.tileCountsByKind;
        for (int i = 0; i < c.length; i++) {
            // An entry counts as done only when it is below its starting value: under 4 for ranks
            // 0-12 and under 2 for index 13.
            if ((i >= 13 || c[i] >= 4) && (i != 13 || c[i] >= 2)) continue;
            done++;
        }
        return done == c.length;
    }

    // ── AI decision helpers ─────────────────────────────────────────────────

    /**
     * Compares the card counts of the seats concerned against {@code count}.
     *
     * @param mode 1 = check for fewer than {@code count} cards, otherwise check for exactly {@code count}
     */
    public final boolean matchesKind(int seat, int tableSeat, int count, int mode) {
        int checkSide = relation(seat, tableSeat);
        // For mode 1 the test is fewer than count cards; otherwise it is exactly count. With
        // relation 2 (leading) either other seat may match.
        if (mode == 1) {
            if ((checkSide == 2 &&
                    (cardsHeld((seat + 1) % 3) < count || cardsHeld((seat + 2) % 3) < count)) ||
                    checkSide != 2 && cardsHeld(tableSeat) < count)
                return true;
            return false;
        } else {
            if ((checkSide == 2 &&
                    (cardsHeld((seat + 1) % 3) == count ||
                            cardsHeld((seat + 2) % 3) == count)) ||
                    checkSide != 2 && cardsHeld(tableSeat) == count)
                return true;
            return false;
        }
    }

}
