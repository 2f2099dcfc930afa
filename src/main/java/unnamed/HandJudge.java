/*
 * Judges whether a card set may be played over the last play, keeping table state in static
 * fields. A card's rank is its value % 13 and values above 51 are jokers; judge tries each hand
 * type in turn and takes the first match, which sets lastCards and lastValue, may set mode, and
 * leaves its type code in result, or -5 when nothing matches.
 */
package unnamed;

public final class HandJudge {
	/**
	 * Type code of the play to follow; 0 or below lets a new type lead. After the joker pair (3)
	 * only the joker-pair check can still pass.
	 */
	public static int mode = -5;
	private static int[] lastCards;
	private static int result;
	private static int lastValue = -5;
	private static int score = -5;

	/**
	 * Each block runs only while hand is negative, so later checks are skipped once a type
	 * matches; when following a play, a type generally needs mode to equal its code and a rank
	 * higher than lastCards.
	 */
	public static void judge(final int[] cards, final int value) {
		int hand = -5;

		// single card
		if (cards.length == 1 && (mode < 0 || mode == 1)) {
			// A joker on either side compares by raw value, so 52 or 53 beats any plain card and
			// 53 beats 52; plain cards compare by rank, so 14 beats 13 (rank 1 over 0) but 0 does
			// not beat 13.
			if (lastCards == null) {
				hand = 1;
			} else if ((cards[0] > 51 || lastCards[0] > 51) && cards[0] > lastCards[0]) {
				hand = 1;
			} else if (cards[0] < 52 && lastCards[0] < 52
					&& cards[0] % 13 > lastCards[0] % 13)
				hand = 1;
			else
				hand = -5;
		} else {
			hand = -5;
		}

		if (hand < 0) {
			// pair
			hand = cards.length == 2
					&& cards[0] <= 51
					&& cards[1] <= 51
					&& (mode <= 0 || mode == 2)
					&& cards[0] % 13 == cards[1] % 13
					&& (lastCards == null || (lastCards != null && cards[0] % 13 > lastCards[0] % 13)) ? 2
					: -5;
		}

		// The joker pair must be 53 then 52 and has no mode test, so it goes over any play.
		if (hand < 0) {
			// both jokers
			hand = cards.length == 2 && cards[0] == 53 && cards[1] == 52 ? 3
					: -5;
		}

		if (hand < 0) {
			// three of a kind
			hand = cards.length == 3
					&& (mode <= 0 || mode == 4)
					&& cards[0] <= 51
					&& cards[1] <= 51
					&& cards[2] <= 51
					&& cards[0] % 13 == cards[1] % 13
					&& cards[0] % 13 == cards[2] % 13
					&& (lastCards == null || (lastCards != null && cards[0] % 13 > lastCards[0] % 13)) ? 4
					: -5;
		}

		// A bomb goes over any play but the joker pair; over another bomb it needs a higher rank.
		if (hand < 0) {
			// bomb: four of a kind
			hand = cards.length == 4
					&& (mode != 3)
					&& cards[0] <= 51
					&& cards[1] <= 51
					&& cards[2] <= 51
					&& cards[3] <= 51
					&& cards[0] % 13 == cards[1] % 13
					&& cards[0] % 13 == cards[2] % 13
					&& cards[0] % 13 == cards[3] % 13
					&& (lastCards == null || (lastCards != null && (mode != 6 || (mode == 6 && cards[0] % 13 > lastCards[0] % 13)))) ? 6
					: -5;
		}

		if (hand < 0) {
			// three with a single or a pair
			if ((mode < 0 && cards.length != 4 && cards.length != 5)
					|| (mode > 0 && mode != 5)
					|| (mode == 5 && cards.length != lastCards.length)) {
				hand = -5;
			} else {
				// The triple holds no joker; the single may be one.
				if (cards.length == 4 && cards[1] <= 51 && cards[2] <= 51
						&& ((cards[0] % 13 == cards[1] % 13 && cards[0] % 13 == cards[2] % 13 && cards[0] <= 51) || (cards[1] % 13 == cards[2] % 13 && cards[1] % 13 == cards[3] % 13 && cards[3] <= 51))
						&& (lastCards == null || (lastCards != null && cards[1] % 13 > lastCards[1] % 13)))
					hand = 5;
				else {
					// The triple's rank is read where it must sit: cards[1] in XXXY or YXXX,
					// cards[2] in XXXYY or YYXXX; the five-card form rejects any joker.
					boolean hasJoker = false;
					for (int count = 0; count < cards.length; count++) {
						if (cards.length == 5
								&& cards[count] > 51) {
							hasJoker = true;
							break;
						}
					}

					if (!hasJoker
							&& cards.length == 5
							&& ((cards[0] % 13 == cards[1] % 13
									&& cards[0] % 13 == cards[2] % 13 && cards[3] % 13 == cards[4] % 13) || (cards[0] % 13 == cards[1] % 13
									&& cards[2] % 13 == cards[3] % 13 && cards[2] % 13 == cards[4] % 13))
							&& (lastCards == null || (lastCards != null && cards[2] % 13 > lastCards[2] % 13))) {
						hand = 5;
					} else
						hand = -5;
				}
			}
		}

		if (hand < 0) {
			// straight of five or more cards
			int count = 0;
			// Five or more cards falling one rank at a time, with no jokers and no rank 12; over a
			// straight of equal length the first rank must be higher, so ranks 11,10,9,8,7 beat
			// 10,9,8,7,6.
			if ((cards.length < 5
					|| (lastCards != null && (mode != 7 || cards.length != lastCards.length)) || mode == 3)) {
				hand = -5;
			} else {
				while (count < cards.length - 1) {
					if (cards[count] > 51 || cards[count + 1] > 51
							|| cards[count] % 13 == 12
							|| (cards[count] % 13 - 1 != cards[count + 1] % 13)) {
						hand = -5;
						break;
					}
					count++;
				}
				if (count >= cards.length - 1)
					hand = (lastCards != null && (lastCards == null || cards[0] % 13 <= lastCards[0] % 13)) ? -5
							: 7;
			}
		}

		if (hand < 0) {
			// run of three or more pairs
			int count = 0;
			// An even count of six or more, checked two at a time: each pair shares a rank one
			// above the next pair, as in 5,5,4,4,3,3.
			if ((lastCards != null && (mode != 8 || cards.length != lastCards.length))
					|| mode == 3 || (cards.length < 6 || (cards.length % 2 != 0))) {
				hand = -5;
			} else {
				while (count < cards.length - 1) {
					if (cards[count] > 51 || cards[count + 1] > 51
							|| cards[count] % 13 == 12
							|| (cards[count] % 13 != cards[count + 1] % 13)
							|| (count < cards.length - 2 && (cards[count] % 13 - 1 != cards[count + 2] % 13))) {
						hand = -5;
						break;
					}
					++count;
					++count;
				}
				if (count >= cards.length - 1)
					hand = (lastCards == null || (lastCards != null && cards[0] % 13 > lastCards[0] % 13)) ? 8
							: -5;
			}
		}

		if (hand < 0) {
			// run of triples
			int pairs = 0;
			int count = 0;
			// count grows at each card matching the two after it; for ranks 5,5,5,4,4,4 that is
			// indexes 0 and 3, so count equals needPairs (2) and the hand is type 9. A rank change
			// passes only where the card three ahead is one rank lower.
			if ((lastCards == null && (cards.length < 6 || (cards.length % 3 != 0)))
					|| (lastCards != null && ((mode != 9 || cards.length != lastCards.length)))) {
				hand = -5;
			} else {
				final int needPairs = cards.length / 3;

				while (pairs < cards.length) {
					if (cards[pairs] > 51
							|| cards[pairs] % 13 == 12) {
						hand = -5;
						break;
					}
					if ((pairs < cards.length - 1 && cards[pairs]
							% 13 != cards[pairs + 1] % 13) || (pairs < cards.length - 2 && cards[pairs]
							% 13 != cards[pairs + 2] % 13)) {
						if (pairs == cards.length - 3
								|| (pairs < cards.length - 3 && cards[pairs]
										% 13 - 1 != cards[pairs + 3] % 13)) {
							hand = -5;
							break;
						}
					} else if (pairs < cards.length - 2) {
						++count;
					}
					++pairs;
				}

				if (pairs >= cards.length)
					hand = (count == needPairs && (lastCards == null || (lastCards != null && cards[0] % 13 > lastCards[0] % 13))) ? 9
							: -5;
			}
		}

		if ((hand < 0)) {
			// run of triples with attached cards
			hand = checkPairRun(cards);
		}

		// Six cards hold the four at index 0, 1 or 2; eight cards hold it at 0, 2 or 4 beside two
		// pairs. Over this type the length must match and fourRank must be higher.
		if (hand < 0) {
			// four with two singles or two pairs
			hand = mode != 3 && (lastCards == null || mode == 11 && cards.length == lastCards.length) ? (cards.length == 6 && ((cards[0]
					% 13 == cards[1] % 13
					&& cards[0] % 13 == cards[2] % 13 && cards[0] % 13 == cards[3] % 13)
					|| (cards[1] % 13 == cards[2] % 13
							&& cards[1] % 13 == cards[3] % 13 && cards[1] % 13 == cards[4] % 13) || (cards[2]
					% 13 == cards[3] % 13
					&& cards[2] % 13 == cards[4] % 13 && cards[2] % 13 == cards[5] % 13))
					&& (lastCards == null || (lastCards != null && fourRank(cards) > fourRank(lastCards))) ? 11
					: ((cards.length == 8 && ((cards[0] % 13 == cards[1] % 13
							&& cards[0] % 13 == cards[2] % 13
							&& cards[0] % 13 == cards[3] % 13
							&& cards[4] % 13 == cards[5] % 13 && cards[6] % 13 == cards[7] % 13)
							|| (cards[0] % 13 == cards[1] % 13
									&& cards[2] % 13 == cards[3] % 13
									&& cards[2] % 13 == cards[4] % 13
									&& cards[2] % 13 == cards[5] % 13 && cards[6] % 13 == cards[7] % 13)
							|| (cards[0] % 13 == cards[1] % 13
									&& cards[2] % 13 == cards[3] % 13
									&& cards[4] % 13 == cards[5] % 13
									&& cards[4] % 13 == cards[6] % 13 && cards[4] % 13 == cards[7] % 13)) && (lastCards == null || (lastCards != null && fourRank(cards) > fourRank(lastCards)))) ? 11
							: -5))
					: -5;
		}

		// mode changes only when leading or for a joker pair or bomb: after singles (1) a bomb
		// sets 6, so only a higher bomb or the joker pair follows.
		if (hand > 0) {
			if (mode <= 0 || hand == 3 || hand == 6)
				mode = hand;
			setLastCards(cards);
			lastValue = value;
		}

		// A rejected play leaves mode, lastCards and lastValue as they were.
		result = hand;
		return;
	}

	/** The rank of the four in a sorted four with two singles or two pairs. */
	private static int fourRank(final int[] cards) {
		int i = 0;
		// In ranks 9,4,4,4,4,2 index 1 is the first card matching the card three ahead, so 4 is
		// returned.
		while (cards[i] % 13 != cards[i + 3] % 13)
			i++;
		return cards[i] % 13;
	}

	/**
	 * Type 10: a run of triples each carrying a single (length a multiple of four) or a pair
	 * (multiple of five). needPairs is the triple count; pairs counts triples and count
	 * attachments, and both must reach it. Twenty cards go the four-based way, as the five-based
	 * walk needs under 20.
	 */
	private static int checkPairRun(final int[] cards) {
		if (((lastCards == null) && (cards.length < 8 || (cards.length % 4 != 0 && cards.length % 5 != 0)))
				|| (lastCards != null && (((mode == 10)
						&& cards.length != lastCards.length) || (mode != 10)))) {
			return -5;
		}

		if (cards[0] % 13 == 12 && cards[1] % 13 == 12 && cards[2] % 13 == 12)
			return -5;

		final int needPairs = (cards.length % 4 == 0) ? cards.length / 4
				: cards.length / 5;
		int pairs = 0;
		int pos = 0;
		int max3 = -1;
		int count = 0;

		while (pos < cards.length) {
			if (cards.length % 4 == 0 && pos < cards.length - 1) {
				if (cards[pos] % 13 == cards[pos + 1] % 13
						&& (pos >= cards.length - 2 || cards[pos] % 13 == cards[pos + 2] % 13)
						&& (pos != cards.length - 2 || cards[pos] % 13 != cards[pos + 1] % 13)) {
					if ((pos < cards.length - 2)
							&& (cards[pos] % 13 == cards[pos + 2] % 13)) {
						if ((pos < cards.length - 4 && cards[pos] % 13 - 1 == cards[pos + 4] % 13) || ((pos < cards.length - 2) && (pairs == needPairs - 1) && (cards[pos]
								% 13 == cards[pos + 2] % 13))) {
							++pairs;
							pos += 3;
							if ((pos == cards.length - 1)) {
								count++;
								break;
							}
							continue;
						}
						if ((pos < cards.length - 2)) {
							if ((cards[pos] % 13 != cards[pos + 2] % 13)) {
								count += 2;
								break;
							}
							pairs++;
							break;
						}
					} else {
						if ((pos != cards.length - 2))
							break;
						count++;
						count++;
					}
				} else {
					count++;
					++pos;
					if ((pos == cards.length - 1)) {
						if (count < needPairs) {
							count++;
						}
						break;
					}
				}
			}
			// For ranks 6,6,6,5,5,5,9,9,3,3 this walk takes the 6 triple (max3 = 6), the 5 triple,
			// then the pairs 9,9 and 3,3, ending with pairs and count both at 2.
			if ((cards.length % 5 == 0) && (cards.length < 20)) {
				if ((pos >= cards.length - 1)
						|| (cards[pos] % 13 != cards[pos + 1] % 13))
					break;
				if ((pos < cards.length - 2) && (pairs < needPairs)
						&& (cards[pos] % 13 == cards[pos + 2] % 13)) {
					if ((pos < cards.length - 3)
							&& (cards[pos] % 13 - 1 == cards[pos + 3] % 13) || ((pos < cards.length - 2)
							&& (pairs == needPairs - 1) && (cards[pos]
							% 13 == cards[pos + 2] % 13))) {
						if (pairs == 0) {
							max3 = cards[pos] % 13;
						}
						pairs++;
						pos += 3;
						continue;
					}
					if ((pos == cards.length - 3)) {
						if (pairs == 0) {
							max3 = cards[pos] % 13;
						}
						pairs++;
						break;
					}
					if ((pos < cards.length - 3)
							&& (cards[pos] % 13 == cards[pos + 3] % 13)) {
						count += 2;
						pos += 4;
						continue;
					}
				}
				if ((pos < cards.length - 1)
						&& (cards[pos] % 13 == cards[pos + 1] % 13)) {
					count++;
					pos += 2;
				}
			}
		}

		// Over a four-based run the rank at cards[needPairs] must be higher; over a five-based one
		// max3 must beat the first triple in lastCards, found by testing positions 0, 2, 4, 6 and,
		// from 15 cards, 8.
		if (pairs == needPairs && needPairs == count) {
			if ((lastCards == null)
					|| (lastCards != null && cards.length % 4 == 0 && cards[needPairs]
							% 13 > lastCards[needPairs] % 13)) {
				return 10;
			} else if ((lastCards != null && cards.length % 5 == 0)) {
				int aLastCard = -1;
				if (lastCards[0] % 13 == lastCards[2] % 13) {
					aLastCard = lastCards[0] % 13;
				} else if (lastCards[2] % 13 == lastCards[4] % 13) {
					aLastCard = lastCards[2] % 13;
				} else if (lastCards[4] % 13 == lastCards[6] % 13) {
					aLastCard = lastCards[4] % 13;
				} else if (lastCards.length >= 15
						&& lastCards[6] % 13 == lastCards[8] % 13) {
					aLastCard = lastCards[6] % 13;
				}

				if (max3 > aLastCard) {
					return 10;
				}
			}
		}
		return -5;
	}

	public static int[] getLastCards() {
		return lastCards;
	}

	public static synchronized void setLastCards(final int[] aLastPokers) {
		lastCards = aLastPokers;
	}

	public static int getMode() {
		return mode;
	}

	public static void setMode(final int aMode) {
		mode = aMode;
	}

	public static void setLastValue(int last) {
		lastValue = last;
	}

	public static int getLastValue() {
		return lastValue;
	}

	public static int getScore() {
		return score;
	}

	public static void setScore(int aPoint) {
		score = aPoint;
	}

	public static int getResult() {
		return result;
	}
}
