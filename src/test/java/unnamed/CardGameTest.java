package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;

import game.GameMIDlet;

@RunWith(EmulatorRunner.class)
public class CardGameTest {
    // GameHandler's cases, named with ../shared/tools/hashname.
    static final String NEW_DEAL = "AQJYLZRW_0";      // store = new TileCounts()
    static final String SET_HAND = "AVUNQYSV_2";     // store.setHand(seat, cards)
    static final String SET_LANDLORD = "AATTPITD_1";      // store.setLandlord(seat)
    static final String COMPUTER_PLAY = "ACLWMFMT_1"; // store.computerPlay(seat)
    static final String HINT = "ACVQKYQF_1";          // store.hint(restart)
    static final String PLAY = "AHBWYREA_1";          // store.playerPlay(cards)
    static final String NEW_TRICK = "AKZLGFTR_0";     // store.newTrick()
    static final String BID_LEVELS = "AAXAXGGT_0";    // store.getBidLevels()
    static final String TABLE_CARDS = "ADEVSNAX_0";   // store.getTableCards()
    static final String TABLE_SEAT = "BLXTKWGG_0";    // store.getTableSeat()
    static final String TABLE_TYPE = "ASRPSLHR_0";    // store.getTableType()
    static final String CARDS_LEFT = "ASRCYOJB_0";    // store.getCardsLeft()
    static final String LOAD_USER = "AEXJLMFJ_0";     // user data read from its record
    static final String SET_LEVEL = "AAKZKUFZ_1";     // GameState.volumeLevel = level
    static final String GET_LEVEL = "AKUOGQVA_0";     // GameState.volumeLevel
    static final String SET_FLAG = "AAKLREGK_2";      // EventFlags.setFlag(index, value)
    static final String GET_FLAG = "AKUANAVQ_1";      // EventFlags.flags[index]
    static final String PUT_STAT = "AYRADFJP_2";      // SettingsStore.put(key, value)
    static final String GET_STAT = "APPRMGVF_1";      // SettingsStore.get(key)
    static final String SAVE_USER = "ARXIOYKQ_0";     // user data written to its record

    /**
     * JUnit builds a new test object per method, so each test has its own scene. HandJudge's table
     * is static and shared, so tests begin with NEW_DEAL to clear it.
     */
    private final ScriptRunner scene = new GameMIDlet().createScene("Scene_1");

    private ScriptValue call(String name, ScriptValue... args) {
        return scene.dispatch(null, name, args);
    }

    private int[] callCards(String name, ScriptValue... args) {
        ValueList list = call(name, args).getArray();
        int[] cards = new int[list.count];
        for (int i = 0; i < cards.length; i++) {
            // Every element must be a numeric ScriptValue.
            cards[i] = ((ScriptValue) list.elements[i]).number;
        }
        return cards;
    }

    static ScriptValue cards(int... cards) {
        ValueList list = new ValueList();
        for (int i = 0; i < cards.length; i++) {
            list.add(new ScriptValue(cards[i]));
        }
        ScriptValue value = new ScriptValue();
        value.setArray(list);
        return value;
    }

    static int[] without(int[] hand, int[] played) {
        // Each played card must be in the hand once, as in TileCounts.play.
        int[] rest = new int[hand.length - played.length];
        int n = 0;
        for (int i = 0; i < hand.length; i++) {
            boolean taken = false;
            for (int j = 0; j < played.length; j++) taken |= hand[i] == played[j];
            if (!taken) rest[n++] = hand[i];
        }
        return rest;
    }

    static ScriptValue yes() {
        ScriptValue value = new ScriptValue();
        value.setBoolean(true);
        return value;
    }

    static ScriptValue number(int n) {
        return new ScriptValue(n);
    }

    private int[][] hands = new int[3][];

    private void deal(long seed) {
        // A seeded Fisher–Yates shuffle, so each seed gives the same deal on every run.
        int[] deck = new int[54];
        for (int i = 0; i < 54; i++) deck[i] = i;
        Random random = new Random(seed);
        for (int i = 53; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int card = deck[i];
            deck[i] = deck[j];
            deck[j] = card;
        }
        call(NEW_DEAL);
        for (int seat = 0; seat < 3; seat++) {
            // 17 + 20 + 17 = 54: seat 0 takes deck 0..16, seat 1 deck 17..36, seat 2 deck 37..53.
            int[] hand = new int[seat == 1 ? 20 : 17];
            System.arraycopy(deck, seat == 0 ? 0 : seat == 1 ? 17 : 37, hand, 0, hand.length);
            call(SET_HAND, number(seat), cards(hand));
            hands[seat] = hand;
        }
        // Seat 1, holding twenty cards, is landlord and moves first.
        call(SET_LANDLORD, number(1));
    }

    @Test
    public void computerSeatsPlayLegalPlaysOrPassAndLeadAfterANewTrick() {
        // Fifty fixed deals, each played until some hand is empty.
        for (long seed = 1; seed <= 50; seed++) {
            deal(seed);
            int seat = 1;
            int passes = 0;
            for (int turn = 0; hands[0].length > 0 && hands[1].length > 0 && hands[2].length > 0; turn++) {
                // 300 turns bounds a game that stops making progress.
                assertTrue("seed " + seed + " ends", turn < 300);
                // Taken before the move, so the computer's play can be judged again against the
                // table it answered.
                int[] table = HandJudge.getLastCards();
                int mode = HandJudge.getMode();
                int[] played;
                if (seat == 0 && table == null) {
                    // The player leads the lowest card.
                    int low = hands[0][0];
                    for (int i = 0; i < hands[0].length; i++) {
                        // Jokers are passed over once a non-joker is seen; the lowest rank by card
                        // % 13 leads as a single, type 1.
                        if (hands[0][i] < 52 && (low > 51 || hands[0][i] % 13 < low % 13)) low = hands[0][i];
                    }
                    played = new int[] {low};
                    assertEquals(1, call(PLAY, cards(played)).number);
                } else if (seat == 0) {
                    // An empty hint is a pass, and nothing is played.
                    played = callCards(HINT, yes());
                    if (played.length > 0) {
                        assertTrue(call(PLAY, cards(played)).number > 0);
                    }
                } else {
                    played = callCards(COMPUTER_PLAY, number(seat));
                    if (table == null) {
                        assertTrue("a lead plays cards", played.length > 0);
                    }
                    if (played.length > 0) {
                        // The project's judge accepts the play against the table it was made on.
                        HandJudge.setLastCards(table);
                        HandJudge.setMode(mode);
                        HandJudge.judge(played, seat);
                        assertTrue("seed " + seed + " turn " + turn, HandJudge.getResult() > 0);
                        assertEquals(seat, call(TABLE_SEAT).number);
                    }
                }
                // Two passes in a row end the trick. TileCounts does not do this itself, so the
                // test calls NEW_TRICK.
                passes = played.length > 0 ? 0 : passes + 1;
                if (passes == 2) {
                    call(NEW_TRICK);
                    passes = 0;
                }
                // The test keeps its own copy of the hands to check CARDS_LEFT against.
                hands[seat] = without(hands[seat], played);
                assertEquals(hands[0].length + hands[1].length + hands[2].length, call(CARDS_LEFT).number);
                // Turns go 1, 2, 0, 1 and so on.
                seat = (seat + 1) % 3;
            }
        }
    }

    @Test
    public void judgeTakesAHigherPairAndRefusesASingleOnAPairAndABrokenStraight() {
        call(NEW_DEAL);
        // Ranks: 3 and 16 are 3s, 5 and 18 are 5s, 7 a 7; 8, 7, 6, 4, 3 skip rank 5.
        call(SET_HAND, number(0), cards(3, 16, 5, 18, 7, 8, 6, 4, 20));
        // Type 2 is a pair; 5 and 18, both rank 5, then beat the 3s.
        assertEquals(2, call(PLAY, cards(3, 16)).number);
        assertEquals(2, call(PLAY, cards(5, 18)).number);
        // A single on a pair is refused with -5, and the table keeps the pair.
        assertEquals(-5, call(PLAY, cards(20)).number);
        assertEquals(2, cards(callCards(TABLE_CARDS)).getArray().count);
        call(NEW_TRICK);
        // Ranks 8, 7, 6, 4, 3 miss 5, so this is no straight.
        assertEquals(-5, call(PLAY, cards(8, 20, 6, 4, 3)).number);
        // The refused play left the table empty, so the single 20 leads as type 1.
        assertEquals(1, call(PLAY, cards(20)).number);
    }

    @Test
    public void straightAndRunOfPairsBeatOnlyTheirOwnType() {
        call(NEW_DEAL);
        // A rank is card % 13 (0 is a 3): 2 2 2 4 4, 3 3 4 4 5 5, then straights and Q Q K K A A.
        call(SET_HAND, number(0), cards(12, 25, 38, 1, 14, 0, 13, 27, 40, 2, 15,
                16, 17, 18, 19, 20, 21, 4, 5, 6, 7, 8, 9, 10, 11, 22, 35, 23, 36, 24, 37));
        // Three rank-12 cards with a pair of rank 1: type 5.
        assertEquals(5, call(PLAY, cards(12, 25, 38, 1, 14)).number);
        // A straight, though legal, cannot follow type 5.
        assertEquals(-5, call(PLAY, cards(7, 8, 9, 10, 11)).number);
        assertArrayEquals(new int[] {12, 25, 38, 1, 14}, callCards(TABLE_CARDS));
        assertEquals(5, call(TABLE_TYPE).number);
        call(NEW_TRICK);
        // Pairs of ranks 0, 1 and 2: a run of pairs, type 8.
        assertEquals(8, call(PLAY, cards(0, 13, 27, 40, 2, 15)).number);
        // A six-card straight cannot follow a run of pairs.
        assertEquals(-5, call(PLAY, cards(16, 17, 18, 19, 20, 21)).number);
        // The table is sorted high to low, with ties in played order: 2, 15, then 27, 40, then 0,
        // 13.
        assertArrayEquals(new int[] {2, 15, 27, 40, 0, 13}, callCards(TABLE_CARDS));
        assertEquals(8, call(TABLE_TYPE).number);
        call(NEW_TRICK);
        // Ranks 3 to 8: a straight, type 7.
        assertEquals(7, call(PLAY, cards(16, 17, 18, 19, 20, 21)).number);
        // A run of pairs cannot follow a straight.
        assertEquals(-5, call(PLAY, cards(22, 35, 23, 36, 24, 37)).number);
        assertEquals(7, call(TABLE_TYPE).number);
        // Ranks 4 to 9 beat 3 to 8 at the same length.
        assertEquals(7, call(PLAY, cards(4, 5, 6, 7, 8, 9)).number);
    }

    @Test
    public void judgeKeepsJokersOutOfATripleAndComparesTheFoursOfQuartets() {
        call(NEW_DEAL);
        call(SET_HAND, number(0), cards(53, 1, 14, 0, 2, 15, 28, 41, 10, 9, 3, 16, 29, 42, 5, 4,
                12, 25, 11, 24, 6, 19, 32, 45, 7, 20, 33, 46, 18, 31, 17, 30, 8, 21, 34, 47, 23, 22));
        // A joker (53 % 13 is 1) with two 4s is no triple.
        assertEquals(-5, call(PLAY, cards(53, 1, 14, 0)).number);
        // Four 5s with K Q, then four 6s with 8 7: the fours decide, not the singles.
        assertEquals(11, call(PLAY, cards(10, 9, 2, 15, 28, 41)).number);
        // Four rank-3 cards beat it, though their singles 5 and 4 are lower.
        assertEquals(11, call(PLAY, cards(5, 4, 3, 16, 29, 42)).number);
        call(NEW_TRICK);
        // Four 9s with pairs of 2s and As, then four 10s with pairs of 8s and 7s; then four Js with
        // two singles, six cards on eight, is refused.
        assertEquals(11, call(PLAY, cards(12, 25, 11, 24, 6, 19, 32, 45)).number);
        assertEquals(11, call(PLAY, cards(7, 20, 33, 46, 18, 31, 17, 30)).number);
        assertEquals(-5, call(PLAY, cards(23, 22, 8, 21, 34, 47)).number);
        // The table still holds the eight cards.
        assertEquals(8, callCards(TABLE_CARDS).length);
    }

    @Test
    public void hintAnswersAHigherQuartetWithALowerBomb() {
        call(NEW_DEAL);
        call(SET_HAND, number(0), cards(8, 21, 34, 47, 5, 18, 4, 17, 3, 16, 29, 42, 1, 14, 0, 13));
        // Four rank-8 cards with pairs of ranks 5 and 4: type 11.
        assertEquals(11, call(PLAY, cards(8, 21, 34, 47, 5, 18, 4, 17)).number);
        int[] hint = callCards(HINT, yes());
        // The hint is the four rank-3 cards, a bomb of type 6, though rank 3 is below 8.
        assertEquals(4, hint.length);
        assertEquals(6, call(PLAY, cards(hint)).number);
    }

    @Test
    public void hintOnALeadOffersOnlyTheRocket() {
        call(NEW_DEAL);
        call(SET_HAND, number(0), cards(0, 1, 14, 2, 3, 6, 19, 32, 45));
        // On an empty table with no jokers, the hint is empty.
        assertEquals(0, callCards(HINT, yes()).length);
        // A new hand with a restarting hint rebuilds the hinter from that hand.
        call(SET_HAND, number(0), cards(0, 1, 14, 53, 52));
        assertArrayEquals(new int[] {53, 52}, callCards(HINT, yes()));
    }

    @Test
    public void hintWingsAPlaneOnlyWithCardsItHolds() {
        call(NEW_DEAL);
        // J J, 7 7 7, 6 6 6, 5 5 on the table; A A A K K K with one pair left for wings: no hint.
        call(SET_HAND, number(0), cards(8, 21, 17, 4, 30, 3, 42, 16, 41, 28, 50,
                37, 24, 10, 23, 36, 9, 20, 19, 5, 43, 1, 14));
        // Ten cards, play type 10.
        assertEquals(10, call(PLAY, cards(8, 21, 17, 4, 30, 3, 42, 16, 41, 28)).number);
        assertEquals(0, callCards(HINT, yes()).length);
        call(NEW_TRICK);
        // 6, 5, 4 4 4, 3 3 3 on the table: 5 5 5 6 6 6 with two single wings.
        call(SET_HAND, number(0), cards(3, 2, 14, 40, 27, 26, 39, 0, 53, 12, 48, 9,
                35, 47, 21, 33, 20, 19, 6, 16, 29, 42, 41, 28, 15));
        // Eight cards, also type 10.
        assertEquals(10, call(PLAY, cards(3, 2, 14, 40, 27, 26, 39, 0)).number);
        int[] hint = callCards(HINT, yes());
        assertEquals(8, hint.length);
        // The hint is judged legal against the table.
        assertEquals(10, call(PLAY, cards(hint)).number);
    }

    @Test
    public void hintBeatsTheComputersLead() {
        call(NEW_DEAL);
        call(SET_HAND, number(0), cards(53, 12, 25, 11, 9, 2));
        call(SET_HAND, number(1), cards(0, 15, 30, 44));
        call(SET_HAND, number(2), cards(52, 51, 38, 7, 20, 33));
        call(SET_LANDLORD, number(1));
        // Seat 1 leads on an empty table, so it must play cards.
        int[] lead = callCards(COMPUTER_PLAY, number(1));
        assertTrue(lead.length > 0);
        int[] hint = callCards(HINT, yes());
        assertTrue(hint.length > 0);
        assertTrue(call(PLAY, cards(hint)).number > 0);
        // The player's play makes seat 0 the table's seat.
        assertEquals(0, call(TABLE_SEAT).number);
    }

    private void seats(int[] seat0, int[] seat1, int[] seat2) {
        call(NEW_DEAL);
        call(SET_HAND, number(0), cards(seat0));
        call(SET_HAND, number(1), cards(seat1));
        call(SET_HAND, number(2), cards(seat2));
        // Seat 1 is landlord and is the seat asked to move in these tests.
        call(SET_LANDLORD, number(1));
    }

    @Test
    public void computerLeadsALonePairAndLeadsWithOnlyGroupsLeft() {
        // A pair of 8s, a 2 and a 3 against two long hands: the pair leads.
        seats(new int[] {30, 31, 32, 33, 34},
                new int[] {5, 18, 12, 0},
                new int[] {40, 41, 42, 43, 44});
        // 18 then 5 is the finder's order, kept by the stable sort since both are rank 5.
        assertArrayEquals(new int[] {18, 5}, callCards(COMPUTER_PLAY, number(1)));
        // Only pairs left, seat 2 down to one card, seat 0 to a pair: a card of the lowest pair.
        seats(new int[] {5, 18},
                new int[] {0, 13, 4, 17, 8, 21},
                new int[] {50});
        assertArrayEquals(new int[] {13}, callCards(COMPUTER_PLAY, number(1)));
    }

    @Test
    public void computerFollowsWithOnlyGroupsLeft() {
        // Two runs of two triples, 4s and 5s, 9s and 10s, on three 3s: one triple of them.
        seats(new int[] {0, 13, 26, 3, 4},
                new int[] {1, 14, 27, 2, 15, 28, 6, 19, 32, 7, 20, 33, 9},
                new int[] {34, 35, 36, 37});
        assertEquals(4, call(PLAY, cards(0, 13, 26)).number);
        // Three cards: one of the hand's triples of rank 1, 2, 6 or 7.
        assertEquals(3, callCards(COMPUTER_PLAY, number(1)).length);
        // The follow made seat 1 the table's seat.
        assertEquals(1, call(TABLE_SEAT).number);
        // Both jokers and pairs on a single from seat 0, which has one card left: the rocket.
        seats(new int[] {7, 6},
                new int[] {53, 52, 0, 13, 4, 17},
                new int[] {30, 31, 32, 33});
        assertEquals(1, call(PLAY, cards(7)).number);
        assertArrayEquals(new int[] {53, 52}, callCards(COMPUTER_PLAY, number(1)));
        // Pairs 3 to 6 and J to K on a pair of 10s, then on a 10 with seat 2 down to one card:
        // the higher run answers.
        int[] runs = {0, 13, 1, 14, 2, 15, 3, 16, 8, 21, 9, 22, 10, 23};
        seats(new int[] {7, 20, 11, 24}, runs, new int[] {30, 31});
        assertEquals(2, call(PLAY, cards(7, 20)).number);
        assertArrayEquals(new int[] {8, 21}, callCards(COMPUTER_PLAY, number(1)));
        seats(new int[] {7, 11, 24}, runs, new int[] {30});
        assertEquals(1, call(PLAY, cards(7)).number);
        assertArrayEquals(new int[] {8}, callCards(COMPUTER_PLAY, number(1)));
    }

    @Test
    public void computerKeepsItsBombWhenThePairLeftIsNotTheHighest() {
        // Seat 0 leads a 10 and keeps K K; seat 1's top card is a Q. Seat 2 beats the 10 with a J.
        seats(new int[] {7, 10, 23},
                new int[] {22, 3, 4},
                new int[] {8, 2, 15, 28, 41, 1});
        assertEquals(1, call(PLAY, cards(7)).number);
        assertArrayEquals(new int[] {8}, callCards(COMPUTER_PLAY, number(2)));
    }

    @Test
    public void computerMeldsChainsOfPairsAndDoubledStraightsIntoRunsOfPairs() {
        // Both jokers, A A K K Q Q and 8 8 7 7 6 6: the lower run of pairs leads.
        seats(new int[] {0, 1, 2, 3, 4, 5, 7, 8, 9, 11, 12, 13},
                new int[] {53, 52, 50, 24, 10, 49, 22, 48, 6, 19, 31, 44, 17, 43},
                new int[] {14, 15, 16, 18, 20, 21, 23, 25, 26, 27, 28, 29});
        assertArrayEquals(new int[] {6, 19, 31, 44, 17, 43}, callCards(COMPUTER_PLAY, number(1)));
        // Two straights 3 to 7 and two 9 to K on five pairs 4 to 8: the pairs 9 to K.
        seats(new int[] {31, 44, 30, 43, 29, 42, 28, 41, 27, 40, 5},
                new int[] {0, 1, 2, 3, 4, 13, 14, 15, 16, 17, 6, 7, 8, 9, 10, 19, 20, 21, 22, 23},
                new int[] {45, 46, 47, 48, 49});
        assertEquals(8, call(PLAY, cards(31, 44, 30, 43, 29, 42, 28, 41, 27, 40)).number);
        // Pairs of ranks 10, 9, 8, 7 and 6, each pair in finder order.
        assertArrayEquals(new int[] {23, 10, 22, 9, 21, 8, 20, 7, 19, 6}, callCards(COMPUTER_PLAY, number(1)));
    }

    @Test
    public void computerFindsRunsInALongHandAndGrowsThemWithTripleCards() {
        // A dealt twenty-card hand: a legal lead.
        seats(new int[] {30, 31, 32, 33, 34},
                new int[] {51, 50, 23, 22, 35, 21, 8, 33, 7, 32, 5, 43, 4, 3, 15, 41, 40, 14, 0, 26},
                new int[] {44, 45, 46, 47, 48});
        int[] lead = callCards(COMPUTER_PLAY, number(1));
        assertTrue(lead.length > 0);
        // The same empty table newTrick leaves, so the lead is judged as a lead.
        HandJudge.setLastCards(null);
        HandJudge.setMode(-5);
        HandJudge.judge(lead, 1);
        assertTrue(HandJudge.getResult() > 0);
        // 9 8 7 6 5, three 4s and a 3: the straight goes down to the 3 with a 4 from the three.
        seats(new int[] {30, 31, 32, 33, 34},
                new int[] {6, 5, 4, 3, 2, 27, 14, 1, 0},
                new int[] {40, 41, 42, 43, 44});
        // Ranks 6 down to 0: card 1, taken from the rank-1 triple, completes the straight.
        assertArrayEquals(new int[] {6, 5, 4, 3, 2, 1, 0}, callCards(COMPUTER_PLAY, number(1)));
        // 9, three 8s and 7 6 5 4 3: up to the 9 with an 8 from the three.
        seats(new int[] {30, 31, 32, 33, 34},
                new int[] {6, 5, 18, 31, 4, 3, 2, 1, 0},
                new int[] {40, 41, 42, 43, 44});
        // 31 is the rank-5 card taken from 5, 18 and 31.
        assertArrayEquals(new int[] {6, 31, 4, 3, 2, 1, 0}, callCards(COMPUTER_PLAY, number(1)));
        // J, three 10s, 9 8 7 6 5, three 4s and a 3: both ends grow.
        seats(new int[] {30, 31, 32, 34, 35},
                new int[] {8, 7, 20, 33, 6, 5, 4, 3, 2, 1, 14, 27, 0},
                new int[] {40, 41, 42, 43, 44});
        // 33 (rank 7) and 27 (rank 1) come from the two triples.
        assertArrayEquals(new int[] {8, 33, 6, 5, 4, 3, 2, 27, 0}, callCards(COMPUTER_PLAY, number(1)));
    }

    @Test
    public void computerWingsAPlaneWithTwoPairsOfALongRunOfPairs() {
        // 3 3 3 4 4 4, pairs 7 to J, three Ks and a 2: the plane takes the pairs 7 7 and 8 8.
        seats(new int[] {30, 31, 32, 33, 34},
                new int[] {0, 13, 26, 1, 14, 27, 4, 17, 5, 18, 6, 19, 7, 20, 8, 21, 10, 23, 36, 12},
                new int[] {40, 41, 42, 43, 44});
        // Pairs of ranks 5 and 4 as wings, then the triples of ranks 1 and 0.
        assertArrayEquals(new int[] {18, 5, 17, 4, 27, 14, 1, 26, 13, 0}, callCards(COMPUTER_PLAY, number(1)));
    }

    @Test
    public void bidLevelsRankBothJokersAboveAWeakHand() {
        call(NEW_DEAL);
        call(SET_HAND, number(0), cards(53, 52, 12, 25, 38, 0, 1, 2, 3, 4));
        call(SET_HAND, number(1), cards(13, 14, 15, 16, 17, 5, 6, 7, 8, 9));
        int[] levels = callCards(BID_LEVELS);
        // Both jokers lift seat 0 to the top level, 3; the weak hand gets 0.
        assertEquals(3, levels[0]);
        assertEquals(0, levels[1]);
    }

    @Test
    public void userDataSurvivesSaveAndReload() {
        call(LOAD_USER);
        call(SET_LEVEL, number(3));
        call(SET_FLAG, number(5), yes());
        // A string key holding a number.
        call(PUT_STAT, new ScriptValue("wins"), number(7));
        call(SAVE_USER);

        // The program starting again: no user data in memory, the record is read.
        Prefs.remove("userData");
        call(LOAD_USER);
        assertEquals(3, call(GET_LEVEL).number);
        assertTrue(call(GET_FLAG, number(5)).isTrue());
        // Flag 6 was never set and reads false.
        assertFalse(call(GET_FLAG, number(6)).isTrue());
        assertEquals(7, call(GET_STAT, new ScriptValue("wins")).getNumber());
    }
}
