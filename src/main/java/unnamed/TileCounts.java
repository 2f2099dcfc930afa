package unnamed;

/**
 * The card table of one deal, shared by the script (GameHandler's store commands) and the computer
 * players (HandSolver.counts). Seats are 0..2, seat 0 is the player; a card is 0..53, its rank is
 * card % 13, and 52 and 53 are the jokers. HandJudge holds the table: the last cards played, the
 * seat that played them (its last value), the trick's play type (its mode) and, as its score, how
 * many seats have passed since that play.
 *
 * Script side:
 * new TileCounts() starts a deal with an empty table (the next play leads).
 * setHand(seat, cards) gives a seat its hand; setLandlord(seat) and getLandlord() are the
 * landlord's seat.
 * computerPlay(seat) lets the computer at that seat play (HandSolver.findMove): its cards leave
 * the hand and become the table; an empty list is a pass.
 * playerPlay(cards) plays the player's (seat 0) cards: the play's type from HandJudge, or -5 when
 * it is not a legal play or does not beat the table; a legal play becomes the table.
 * hint(restart) hints a play for seat 0 against the table (HandHinter): true starts the
 * candidates over, false gives the next one.
 * newTrick() starts a new trick; newDeal() clears hands, landlord and table; releaseFinders()
 * releases the computer players' finders.
 * getBidLevels() is each seat's bid level 0..3 (HandSolver.scoreLevel), getTableCards() the cards
 * on the table, getTableType() the table's play type, getTableSeat() the seat that played it and
 * getCardsLeft() the number of cards the three seats still hold.
 */
public final class TileCounts {
    /**
     * A seat's entry stays null until setHand; getCount and tilesAt treat that as no cards.
     */
    private int[][] hands = new int[3][];
    private HandSolver[] players = new HandSolver[3];
    /**
     * Every card played this deal, in play order; passed to each solver's removeTiles along with
     * its own hand.
     */
    private int[] played = new int[0];
    private int landlord = -1;
    /**
     * Mirrors HandJudge's score: raised on each pass, back to 0 on a play or newTrick.
     */
    private int passes;
    private HandHinter hinter;

    public TileCounts() {
        newDeal();
    }

    public final void setHand(int seat, int[] cards) {
        // Kept as a sorted copy, so later changes to the caller's array do not reach the hand; the
        // solver gets its own copy again.
        hands[seat] = sorted(cards);
        players[seat] = new HandSolver(copy(hands[seat]), this);
    }

    public final void setLandlord(int seat) {
        landlord = seat;
    }

    public final int getLandlord() {
        return landlord;
    }

    public final int[] computerPlay(int seat) {
        // Every seat's solver sees its hand and the cards it cannot see, so the finders can look
        // at the other seats too.
        for (int i = 0; i < 3; i++) {
            if (hands[i] != null) {
                players[i] = new HandSolver(copy(hands[i]), this);
                players[i].removeTiles(hands[i]);
                players[i].removeTiles(played);
                players[i].ensureState();
            }
        }
        // With no cards on the table, the seat is passed as the last player, so it leads.
        // players[seat] must have been set by setHand.
        int[] cards = players[seat].findMove(seat, HandJudge.getLastCards() == null ? seat : HandJudge.getLastValue());
        // A pass leaves hand and table alone. The trick does not end here even after two passes;
        // newTrick must be called.
        if (cards == null || cards.length == 0) {
            HandJudge.setScore(++passes);
            return new int[0];
        }
        // Sorted high to low so the table and the played list keep one order whatever the finder
        // returns.
        cards = sorted(cards);
        play(seat, cards);
        return cards;
    }

    public final int playerPlay(int[] cards) {
        cards = sorted(cards);
        // Judged as seat 0 against the current table; a result of 0 or below changes neither hand
        // nor table.
        HandJudge.judge(cards, 0);
        int type = HandJudge.getResult();
        if (type > 0) {
            play(0, cards);
        }
        return type;
    }

    public final int[] hint(boolean restart) {
        // Rebuilt on restart or first use; otherwise the same hinter gives its next candidate.
        if (restart || hinter == null) {
            hinter = new HandHinter(copy(hands[0]));
            hinter.originalCards = copy(hands[0]);
            // The table's play type, -5 after newTrick, tells the hinter what it has to beat.
            hinter.handType = HandJudge.getMode();
            hinter.reset();
        }
        return hinter.suggest();
    }

    public final void newTrick() {
        HandJudge.setLastCards(null);
        HandJudge.setMode(-5);
        // The seat of the last play is kept, so getTableSeat still names it after a new trick.
        HandJudge.setScore(passes = 0);
    }

    public final void newDeal() {
        hands = new int[3][];
        players = new HandSolver[3];
        played = new int[0];
        landlord = -1;
        hinter = null;
        newTrick();
        // Set to -5 only here: no seat has played yet this deal.
        HandJudge.setLastValue(-5);
    }

    public final void releaseFinders() {
        for (int i = 0; i < 3; i++) {
            if (players[i] != null) {
                players[i].releaseFinders();
            }
        }
    }

    public final int[] getBidLevels() {
        int[] levels = new int[3];
        for (int i = 0; i < 3; i++) {
            // A seat with no hand counts as level 0.
            levels[i] = players[i] == null ? 0 : players[i].scoreLevel();
        }
        return levels;
    }

    public final int[] getTableCards() {
        return HandJudge.getLastCards();
    }

    public final int getTableType() {
        return HandJudge.getMode();
    }

    public final int getTableSeat() {
        return HandJudge.getLastValue();
    }

    public final int getCardsLeft() {
        return getCount(0) + getCount(1) + getCount(2);
    }

    // ── Computer players' view ──────────────────────────────────────────────

    /** The number of cards a seat holds. */
    public final int getCount(int seat) {
        return hands[seat] == null ? 0 : hands[seat].length;
    }

    /** A seat's cards, high to low: 53, 52, then by rank. */
    public final int[] tilesAt(int seat) {
        // Returns the stored array itself, not a copy; changing it changes the hand.
        return hands[seat] == null ? new int[0] : hands[seat];
    }

    /** The plays a seat has left: its arranged hand's ungrouped count (arranged before each move). */
    public final int meldsOf(int seat) {
        // Needs setHand for that seat first, else players[seat] is null and this throws.
        return players[seat].getState().countUngrouped();
    }

    public final HandSolver getPlayer(int seat) {
        return players[seat];
    }

    private void play(int seat, int[] cards) {
        int[] hand = hands[seat];
        // Each card must be in the hand exactly once. rest is sized hand minus cards, so a card
        // not held, or one given twice, leaves it too short and the copy throws.
        int[] rest = new int[hand.length - cards.length];
        int n = 0;
        for (int i = 0; i < hand.length; i++) {
            boolean taken = false;
            for (int j = 0; j < cards.length && !taken; j++) {
                taken = hand[i] == cards[j];
            }
            if (!taken) {
                rest[n++] = hand[i];
            }
        }
        hands[seat] = rest;
        // played grows by each play's cards and is emptied only by newDeal.
        int[] all = new int[played.length + cards.length];
        System.arraycopy(played, 0, all, 0, played.length);
        System.arraycopy(cards, 0, all, played.length, cards.length);
        played = all;
        HandJudge.setLastCards(cards);
        HandJudge.setLastValue(seat);
        // Any play resets the pass count.
        HandJudge.setScore(passes = 0);
    }

    private static int[] copy(int[] cards) {
        int[] result = new int[cards.length];
        System.arraycopy(cards, 0, result, 0, cards.length);
        return result;
    }

    /** A copy sorted high to low: 53, 52, then by rank. */
    private static int[] sorted(int[] cards) {
        int[] result = copy(cards);
        for (int i = 1; i < result.length; i++) {
            int card = result[i];
            int j = i - 1;
            // Insertion sort, stable: equal ranks keep their input order. For 3, 53, 16 the ranks
            // are 3, 53, 3, and the result is 53, 3, 16.
            while (j >= 0 && rankOf(result[j]) < rankOf(card)) {
                result[j + 1] = result[j];
                j--;
            }
            result[j + 1] = card;
        }
        return result;
    }

    private static int rankOf(int card) {
        // Jokers keep their own number, above every other rank 0..12, so 53 sorts before 52. For
        // example, 27 gives 1 and 52 gives 52.
        return card > 51 ? card : card % 13;
    }
}
