/*
 * Suggests which of a player's cards to play against the cards last on the table, one candidate
 * per call to suggest, so that repeated calls step through alternatives. Cards above 51 keep their
 * own value and the others compare by value % 13, and the working hand in cards runs from the
 * highest rank at index 0 to the lowest at its end. suggest reads the table hand, picks a search
 * by handType that scans toward higher ranks from cursor, and falls back to bombs and then the two
 * top jokers. searchGroups and the straight, accordion and plane searches keep cursor and
 * searchPhase between calls, and reset sets their starting values. Kicker searches shrink cards
 * with removeCards and set it back to originalCards afterwards.
 */
package unnamed;

public final class HandHinter {
	/**
	 * Working hand, highest first; kicker searches replace it with a copy minus the main group.
	 */
	int[] cards;
	/**
	 * Hand that cards is set back to after each kicker search.
	 */
	int[] originalCards;
	/**
	 * Last played cards, read again on every suggest; the searches compare ranks against fixed
	 * indices of it.
	 */
	private int[] tableHand;
	/**
	 * Picks the search in suggest and decides which group sizes searchGroups collects.
	 */
	int handType;
	/**
	 * Result slots filled by searchGroups (one group per call) or findGroups (several groups, the
	 * newest at the front).
	 */
	private int[] singles;
	private int[] pairs;
	private int[] triples;
	private int[] bombs;
	/**
	 * Index in cards where the next scan resumes; it moves toward index 0 (higher ranks) and wraps
	 * to the last index when used up.
	 */
	private int cursor;
	/**
	 * Group size that searchGroups collects in the current pass: 1 singles, 2 pairs, 3 triples, 4
	 * bombs and the joker pair, wrapping from 4 back to 1.
	 */
	private int searchPhase;
	private int[] extraCards = null;
	/**
	 * Set once searchGroups finds any group after reset; while it is false, a phase-4 pass that
	 * finds nothing ends the search instead of wrapping.
	 */
	private boolean foundAny;

	/**
	 * Instantiates a new hand hinter.
	 *
	 * @param cards the cards
	 */
	public HandHinter(int[] cards) {
		// Only stores the array; cursor and searchPhase stay 0 until reset is called.
		this.cards = cards;
	}
	

	/**
	 * Resets the hand hinter.
	 */
	public final void reset() {
		// Scanning starts at the lowest card, so cards must be non-null here.
		cursor = cards.length - 1;
		searchPhase = 1;
		extraCards = null;
		singles = null;
		pairs = null;
		triples = null;
		bombs = null;
		foundAny = false;
	}
	
	/**
	 * Suggests a hand to play. Uses the external {@link HandJudge#getLastCards()} method
	 *
	 * @return the int[]
	 */
	public final int[] suggest() {
		tableHand = HandJudge.getLastCards();
		
		if (cards == null || cards.length == 0) {
			return null;
		}
		// handType 3 has no search, so nothing is suggested.
		if (handType == 3) {
			return null;
		}
		
		int[] result = null;
		// Kickers are found anew for each suggestion, so none comes from its group.
		extraCards = null;
		// A hand with fewer cards than the table hand cannot match it, so only bombs and the
		// rocket are tried below.
		if (tableHand != null && cards.length >= tableHand.length) {
			switch (handType) {
			case 1:	// single
				result = getSingle();
				break;
			case 2:	// pair
				result = getPair();
				break;
			case 4:	// triples
				result = getTriples();
				break;
			case 5:	// attached
				result = getAttached();
				break;
			case 6: // bombs
				result = getBombs();
				break;
			case 7: // straight
				result = getStraight();
				break;
			case 8: // accordion
				result = getAccordion();
				break;
			case 9: // planes without wings
				result = suggestPlanes(tableHand);
				break;
			case 10: // planes with wings
				result = getPlanesWithWings();
				break;
			case 11: // quartet
				result = suggestAttached(tableHand);
				break;
			default:
				break;
			}
		}
		
		// searchGroups reads tableHand, so bombs are tried only when there is a table hand; this
		// also covers searches that found nothing.
		if (result == null && tableHand != null) {
			result = getBombs();
		}
		if (result == null) {
			// use the rocket if you have it
			result = cards.length > 1 && cards[0] == 53 && cards[1] == 52 ? new int[]{cards[0], cards[1]} : null;
		}
		
		return result;
	}

	/**
	 * Gets the attached.
	 *
	 * @return the attached
	 */
	private int[] getAttached() {
		int[] result = null;
		
		// getTriples may hand back a bomb (4 cards) or the joker pair (2 cards), which are played
		// as they are; otherwise, with handType 5, it has already taken the triple out of cards,
		// so the kicker search cannot pick its cards.
		result = getTriples();
		
		if (result != null) {
			if (result.length == 4 || result.length == 2) {
				return result;
			}
			
			// A four-card table hand takes one single kicker, placed before the triple when it
			// ranks higher and after it otherwise, so the result stays highest first; a rank-9
			// kicker with a rank-3 triple gives kicker, T, T, T.
			if (tableHand.length == 4) {
				if (extraCards == null) {
					extraCards = findGroups(1, 1);
				}
				int[] tempResult = result;
				result = new int[4];
				
				if (extraCards != null) {
					if (extraCards[0] % 13 > tempResult[0] % 13) {
						result[0] = extraCards[0];
						for (int i = 0; i < tempResult.length; i++) {
							result[i + 1] = tempResult[i];
						}
					} else {
						result[3] = extraCards[0];
						for (int i = 0; i < tempResult.length; i++) {
							result[i] = tempResult[i];
						}
					}
				}
			}
			// A five-card table hand takes a pair kicker, placed by the same rule.
			if (tableHand.length == 5) {
				if (extraCards == null) {
					extraCards = findGroups(2, 2);
				}
				int[] tempResult = result;
				result = new int[5];
				if (extraCards != null) {
					if (extraCards[0] % 13 > tempResult[0] % 13) {
						result[0] = extraCards[0];
						result[1] = extraCards[1];
						for (int i = 0; i < tempResult.length; i++) {
							result[i + 2] = tempResult[i];
						}
					} else {
						result[3] = extraCards[0];
						result[4] = extraCards[1];
						for (int i = 0; i < tempResult.length; i++) {
							result[i] = tempResult[i];
						}
					}
				}
			}
			
			cards = originalCards;
			// Any result whose first card has rank 0 is dropped, including the all-zero array left
			// when findGroups found no kicker.
			if (result[0] % 13 == 0) {
				result = null;
			}
		}
		
		return result;
	}

	/**
	 * Suggest attached.
	 *
	 * @param fTableHand the table hand
	 * @return the int[]
	 */
	private int[] suggestAttached(int[] fTableHand) {
		int[] result = null;
		result = getBombs();
		if (result != null) {
			// Index 3 of a six-card quartet lies in the four wherever it starts (0, 1 or 2); a
			// bomb ranked below it is returned alone.
			if (fTableHand.length == 6 && result[0] % 13 < fTableHand[3] % 13) {
				return result;
			}
			// In an eight-card quartet the four can start at index 0, 2 or 4; whichever pair of
			// positions holds cards of one rank marks it.
			if (fTableHand.length == 8 && ((fTableHand[0] % 13 == fTableHand[2] % 13 && result[0] % 13 < fTableHand[0] % 13) || (fTableHand[2] % 13 == fTableHand[4] % 13 && result[0] % 13 < fTableHand[2] % 13) || (fTableHand[4] % 13 == fTableHand[6] % 13 && result[0] % 13 < fTableHand[4] % 13))) {
				return result;
			}
			
			// The bomb leaves cards so the kicker search cannot reuse its cards; cards is set back
			// below.
			cards = removeCards(result);
			// Six cards take two singles; eight cards take two pairs, which is four cards from
			// findGroups with type 2.
			if (fTableHand.length == 6) {
				if (extraCards == null) {
					extraCards = findGroups(2, 1);
				}
				result = extraCards == null ? null : mergeSingles(result, extraCards);
			} else if (fTableHand.length == 8) {
				if (extraCards == null) {
					extraCards = findGroups(4, 2);
				}
				result = extraCards == null ? null : mergeSorted(result, extraCards);
			}
			cards = originalCards;
		}
		
		return result;
	}

	/**
	 * Pads the given array at the front.
	 *
	 * @param arr the arr
	 * @param size the size
	 * @return the int[]
	 */
	private static int[] padArray(int[] arr, int size) {
		// A null input yields a zero-filled array of the given size.
		if (arr == null) {
			return new int[size];
		}
		int[] oldArr = arr;
		// New slots open at the front and old entries shift right, so [7, 8] padded by 1 gives [0,
		// 7, 8]; callers fill the front, so groups found later (higher ranks) come first.
		int[] newArr = new int[arr.length + size];
		for (int i = 0; i < oldArr.length; i++) {
			newArr[i + size] = oldArr[i];
		}
		return newArr;
	}

	/**
	 * Merges sorted.
	 *
	 * @param arr the arr
	 * @param arr2 the arr2
	 * @return the int[]
	 */
	private int[] mergeSorted(int[] arr, int[] arr2) {
		int[] arr1 = arr;
		int resInd = 0;
		boolean done = false;
		// The length comes from tableHand. arr2 holds kicker pairs two entries at a time, highest
		// first; pairs ranked above arr1[0] go before arr1, the rest after it, and arr1 is
		// inserted once.
		int[] result = new int[tableHand.length];
		
		for (int a2Ind = 0; a2Ind < arr2.length; a2Ind += 2) {
			if (arr2[a2Ind] % 13 > arr1[0] % 13) {
				result[resInd] = arr2[a2Ind];
				result[resInd + 1] = arr2[a2Ind + 1];
				resInd += 2;
				// arr1 follows a higher pair when that pair is the last one or the next pair ranks
				// below arr1.
				if (!done && (a2Ind == arr2.length - 2 || (a2Ind < arr2.length - 2 && (arr2[a2Ind + 2] % 13 < arr1[0] % 13)))) {
					for (int k = 0; k < arr1.length; k++) {
						result[resInd] = arr1[k];
						resInd++;
					}
					done = true;
				}
			} else {
				if (!done) {
					for (int j = 0; j < arr1.length; j++) {
						result[resInd] = arr1[j];
						resInd++;
					}
				}
				done = true;
				result[resInd] = arr2[a2Ind];
				result[resInd + 1] = arr2[a2Ind + 1];
				resInd += 2;
			}
			
			// Returns once the result is full, and null if the pairs run out first; a rank-5 bomb
			// with pairs ranked 9 and 3 for eight cards gives 9, 9, the bomb (resInd 6), then 3, 3
			// (resInd 8 ≥ 7).
			if (resInd >= tableHand.length - 1) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Merges singles.
	 *
	 * @param arr the arr
	 * @param arr2 the arr2
	 * @return the int[]
	 */
	private int[] mergeSingles(int[] arr, int[] arr2) {
		int[] oldArr = arr;
		int bInd = 0;
		int k = 0;
		boolean done = false;
		// Same ordering for single kickers: each single above arr[0] precedes arr, and arr goes
		// before the first single that is not higher, or after the last; a rank-4 triple with
		// singles ranked 10 and 2 gives 10, triple, 2.
		int[] newArr = new int[tableHand.length];
		for (int j = 0; j < arr2.length; j++) {
			if (arr2[j] % 13 > oldArr[0] % 13) {
				newArr[k] = arr2[j];
				k++;
				if (j == arr2.length - 1 && !done) {
					for (bInd = 0; bInd < oldArr.length; bInd++) {
						newArr[k] = oldArr[bInd];
						k++;
					}
					done = true;
				}
			} else {
				if (!done) {
					for (bInd = 0; bInd < oldArr.length; bInd++) {
						newArr[k] = oldArr[bInd];
						k++;
					}
				}
				done = true;
				newArr[k] = arr2[j];
				k++;
			}
		}
		return newArr;
	}

	/**
	 * Suggests planes patterns.
	 *
	 * @param tableHand2 the table hand
	 * @return the int[]
	 */
	private int[] suggestPlanes(int[] tableHand2) {
		int[] planes = null;
		// Three cards per triple: handType 9 uses the whole table hand, handType 10 counts triples
		// as length/4 with single wings or length/5 with pair wings, so 8 or 10 table cards both
		// give 6.
		if (handType == 9) {
			planes = new int[tableHand2.length];
		}
		if (handType == 10) {
			planes = new int[tableHand2.length % 4 == 0 ? (tableHand2.length / 4) * 3 : (tableHand2.length / 5) * 3];
		}
		
		// planes is filled from its end, lowest triple first, while k walks toward higher ranks.
		int i = planes.length - 1;
		int k = cursor;
		
		// Walks upward from the cursor, at first the lowest card (cards are kept highest first, so
		// the end holds the lowest ranks); jokers (52, 53) and rank 12 end the search because
		// neither may be part of a plane.
		while (k > 4 && cards[k] <= 51) {
			if (cards[k] % 13 == 12 || cards[k - 3] % 13 == 12 || (cards[k] % 13 == cards[k - 3] % 13) && cards[k - 4] % 13 == 12) {
				return null;
			}
			// Triples ranked below the table hand's card at index 4 are skipped.
			if (cards[k] % 13 < tableHand2[4] % 13) {
				k--;
				continue;
			}
			
			// A triple at k..k-2 directly followed by a triple of the next rank is taken, and k
			// moves to that next triple.
			if (cards[k] % 13 == cards[k - 1] % 13 && cards[k] % 13 == cards[k - 2] % 13 && cards[k] % 13 + 1 == cards[k - 3] % 13 && cards[k - 3] % 13 == cards[k - 4] % 13 && cards[k - 3] % 13 == cards[k - 5] % 13) {
				planes[i] = cards[k];
				planes[i - 1] = cards[k - 1];
				planes[i - 2] = cards[k - 2];
				i -= 3;
				k -= 3;
			} else if (k > 5 && cards[k] % 13 == cards[k - 1] % 13 && cards[k] % 13 == cards[k - 2] % 13 && cards[k] % 13 + 1 == cards[k - 4] % 13 && cards[k - 4] % 13 == cards[k - 5] % 13 && cards[k - 4] % 13 == cards[k - 6] % 13) {
				planes[i] = cards[k];
				planes[i - 1] = cards[k - 1];
				planes[i - 2] = cards[k - 2];
				i -= 3;
				k -= 4;
			} else if (i > 2) {
				i = planes.length - 1;
				if (handType == 9) {
					planes = new int[tableHand2.length];
				}
				if (handType == 10) {
					planes = new int[tableHand2.length % 4 == 0 ? (tableHand2.length / 4) * 3 : (tableHand2.length / 5) * 3];
				}
				k--;
			}
			
			// After the first triple is placed, cursor moves so the next suggestion starts one
			// rank higher.
			if (i == planes.length - 4) {
				cursor = k;
			}
			
			// The previous step already checked that this last triple has the next rank. cursor
			// wraps to the lowest card when too few ranks remain up to 11 for another run: with
			// two triples and a rank-11 cursor card, 0 < 1.
			if (i == 2) {
				planes[i] = cards[k];
				planes[i - 1] = cards[k - 1];
				planes[i - 2] = cards[k - 2];
				if (11 - cards[cursor] % 13 < (tableHand2.length % 4 == 0 ? (tableHand2.length / 4) - 1 : (tableHand2.length / 5) - 1)) {
					cursor = cards.length - 1;
				}
				// For wings, the plane cards leave cards so the wing search cannot use them;
				// getPlanesWithWings sets cards back.
				if (handType == 10) {
					cards = removeCards(planes);
				}
				return planes;
			}
		}
		return null;
	}
	
	/**
	 * Gets the bombs.
	 *
	 * @return the bomb
	 */
	private int[] getBombs() {
		int[] result = null;
		
		searchGroups();
		
		// bombs is filled only in phase 4, so when searchGroups stops at a smaller group this
		// returns null.
		if (bombs.length > 0) {
			result = bombs;
		}
		
		return result;
	}
	
	/**
	 * Gets the triples.
	 *
	 * @return the triples
	 */
	private int[] getTriples() {
		int[] result = null;
		
		searchGroups();
		
		if (triples.length > 0) {
			result = triples;
		}
		
		// A bomb is returned instead of a triple and is not taken out of cards.
		if (bombs.length > 0) {
			return bombs;
		}
		
		if (triples.length > 0 && result != null) {
			if (handType == 5) {	// only if an attached is suggested
				cards = removeCards(result);
			}
		}
		
		return result;
	}
	
	/**
	 * Removes cards.
	 *
	 * @param cardsToRemove the cards to remove
	 * @return the int[]
	 */
	private int[] removeCards(int[] cardsToRemove) {
		// The new length assumes each card to remove occurs in cards; cards are matched by value.
		int[] newArray = new int[cards.length - cardsToRemove.length];
		int i, n;
		int pos = 0;
		boolean adding;
		for (i = 0; i < cards.length; i++) {
			adding = false;
			// a card is kept only if the scan reaches the last entry without a match
			for (n = 0; n < cardsToRemove.length && cards[i] != cardsToRemove[n]; n++) {
				if (n == cardsToRemove.length - 1) {
					adding = true;
				}
			}
			if (!adding) {
				continue;
			}
			newArray[pos] = cards[i];
			pos++;
		}
		return newArray;
	}

	/**
	 * Gets the straight.
	 *
	 * @return the straight
	 */
	private int[] getStraight() {
		int k, g;
		int result[] = new int[tableHand.length];

		// result is filled from its end, lowest card first, while g moves up from cursor; rank 12
		// and the jokers stop the scan.
		k = result.length - 1;
		g = cursor;
		while (g >0 && cards[g] <= 51 && cards[g] % 13 != 12) {
			// Cards not above the table hand's last, lowest card are skipped.
			if ((cards[g] > 51 ? cards[g] : cards[g] % 13) <= (tableHand[tableHand.length - 1] % 13)) {
				g--;
				continue;
			}
			
			// The next rank may sit up to four places on, past duplicates of the current rank; the
			// current card is kept and g jumps to the first card of that rank.
			if (cards[g] % 13 + 1 == cards[g - 1] % 13) {
				result[k] = cards[g];
				k--;
				g--;
			} else if (g > 1 && cards[g] % 13 + 1 == cards[g - 2] % 13) {
				result[k] = cards[g];
				k--;
				g = g - 2;
			} else if (g > 2 && cards[g] % 13 + 1 == cards[g - 3] % 13) {
				result[k] = cards[g];
				k--;
				g = g - 3;
			} else if (g > 3 && cards[g] % 13 + 1 == cards[g - 4] % 13) {
				result[k] = cards[g];
				k--;
				g = g - 4;
			} else if (k > 0) {
				k = result.length - 1;
				g--;
				result = new int[tableHand.length];
			}
			// After the first card, cursor moves so the next suggestion starts one rank higher.
			if (k == result.length - 2) {
				cursor = g;
			}
			// When one slot is left, the card at g closes the run unless it is a joker or rank 12.
			if (k > 0 || cards[g] >= 52 || cards[g] % 13 >= 12) {
				continue;
			}
			result[k] = cards[g];
			// A five-card straight with a rank-8 cursor card leaves 11 - 8 = 3 < 4, so cursor
			// wraps to the lowest card.
			if (11 - cards[cursor] % 13 < result.length - 1) {
				cursor = cards.length - 1;
			}
			return result;
		}
		return null;
	}

	/**
	 * Gets the accordion.
	 *
	 * @return the accordion
	 */
	private int[] getAccordion() {
		int k, g;
		int result[] = new int[tableHand.length];

		k = result.length - 1;
		
		g = cursor;
		while (g > 0 && cards[g] <= 51 && cards[g] % 13 != 12) {
			if (cards[g] % 13 <= (tableHand[tableHand.length - 1] % 13)) {
				g--;
				continue;
			}
			
			// A pair at g, g-1 followed by a pair of the next rank, directly or after one or two
			// more cards of the current rank; the lower pair is kept and g jumps to the next pair.
			if (g > 2 && cards[g] % 13 == cards[g - 1] % 13 && cards[g] % 13 + 1 == cards[g - 2] % 13 && cards[g - 2] % 13 == cards[g - 3] % 13) {
				result[k] = cards[g];
				result[k - 1] = cards[g - 1];
				k -= 2;
				g -= 2;
			} else if (g > 3 && cards[g] % 13 == cards[g - 1] % 13 && cards[g] % 13 + 1 == cards[g - 3] % 13 && cards[g - 3] % 13 == cards[g - 4] % 13) {
				result[k] = cards[g];
				result[k - 1] = cards[g - 1];
				k -= 2;
				g -= 3;
			} else if (g > 4 && cards[g] % 13 == cards[g - 1] % 13 && cards[g] % 13 + 1 == cards[g - 4] % 13 && cards[g - 4] % 13 == cards[g - 5] % 13) {
				result[k] = cards[g];
				result[k - 1] = cards[g - 1];
				k -= 2;
				g -= 4;
			} else if (k > 1) {
				k = result.length - 1;
				g--;
				result = new int[tableHand.length];
			}
			// k reaches length - 3 after the first pair, and cursor then moves up.
			if (k == result.length - 3) {
				cursor = g;
			}
			// When k is 1, the final pair at g and g-1 fills slots 0 and 1.
			if (k != 1 || cards[g] >= 52 || cards[g] % 13 >= 12) {
				continue;
			}
			result[k] = cards[g];
			result[k - 1] = cards[g - 1];
			// cursor wraps when the ranks left up to 11 cannot hold another run of result.length /
			// 2 pairs.
			if (11 - cards[cursor] % 13 < (result.length / 2) - 1) {
				cursor = cards.length - 1;
			}
			return result;
		}
		return null;
	}

	/**
	 * Gets the planes with wings.
	 *
	 * @return the planes with wings
	 */
	private int[] getPlanesWithWings() {
		int k = 0;
		// For handType 10, suggestPlanes has already taken the plane cards out of cards.
		int[] planes = suggestPlanes(tableHand);
		int[] bomb = null;
		int[] result = null;
		if (planes == null) {
			bomb = getBombs();
			if (bomb != null) {
				return bomb;
			}
		}
		
		if (planes == null || planes[0] % 13 < tableHand[4] % 13) {
			return null;
		}
		
		// k is the number of wing cards: one single per triple (8 table cards give 2), or one pair
		// per triple (10 table cards give (10/5) << 1 = 4).
		k = tableHand.length % 4 == 0 ? tableHand.length / 4 : (tableHand.length / 5) << 1;
		result = planes;
		
		if (tableHand.length % 4 == 0) {
			if (extraCards == null) {
				extraCards = findGroups(k, 1);
			}
			result = extraCards == null ? null : mergeSingles(result, extraCards);
		} else if (tableHand.length % 5 == 0) {
			if (extraCards == null) {
				extraCards = findGroups(k, 2);
			}
			result = extraCards == null ? null : mergeSorted(result, extraCards);
		}
		
		cards = originalCards;
		
		return result != null ? result : null;
	}
	
	/**
	 * Gets the pair.
	 *
	 * @return the pair
	 */
	private int[] getPair() {
		int[] result = null;
		
		searchGroups();
		
		// searchGroups leaves at most one group array non-empty, so one branch applies; a triple
		// is split to its first two cards.
		if (pairs.length > 0) {
			result = pairs;
		} else if (triples.length > 0) {
			result = new int[] {triples[0], triples[1]};
		} else if (bombs.length > 0) {
			result = bombs;
		}
		
		return result;
	}
	
	/**
	 * Gets the single.
	 *
	 * @return the single
	 */
	private int[] getSingle() {
		int[] result = null;
		
		searchGroups();
		
		// Pairs and triples found in later phases give up their first card.
		if (singles.length > 0) {
			result = singles;
		} else if (pairs.length > 0) {
			result = new int[] {pairs[0]};
		} else if (triples.length > 0) {
			result = new int[] {triples[0]};
		} else if (bombs.length > 0) {
			result = bombs;
		}
		
		return result;
	}

	/**
	 * Finds the specified groups.
	 *
	 * @param amount the amount
	 * @param type the type
	 * @return the int[]
	 */
	private int[] findGroups(int amount, int type) {
		// Unlike searchGroups, this ignores cursor and searchPhase, scans the whole hand from its
		// lowest card and collects every group size in one pass, each array growing until it holds
		// amount or more cards.
		singles = new int[0];
		pairs = new int[0];
		triples = new int[0];
		bombs  = new int[0];
		
		int i, k;
		i = cards.length - 1;
		while (i >= 0) {
			k = cards[i] > 51 ? cards[i] : cards[i] % 13;
			// With handType 1, ranks not above the table's first card are skipped.
			if (handType == 1 && k <= (tableHand[0] > 51 ? tableHand[0] : tableHand[0] % 13)) {
				i--;
				continue;
			}
			
			if (i == 0 || (i > 0 && k != (cards[i - 1] > 51 ? cards[i - 1] : cards[i - 1] % 13))) {
				// Singles are collected only for type 1, and the scan stops once there are enough.
				if (type == 1) {
					if (singles.length < amount) {
						singles = padArray(singles, 1);
						singles[0] = cards[i];
					}
					if (singles.length == amount) {
						break;
					}
				}
			} else if (i == 1 || (i > 1 && k != (cards[i - 2] > 51 ? cards[i - 2] : cards[i - 2] % 13))) {
				if (pairs.length < amount) {
					pairs = padArray(pairs, 2);
					pairs[1] = cards[i];
					pairs[0] = cards[i - 1];
				}
				i--;
			} else if ((i <= 2 || (i > 2 && k != (cards[i - 3] > 51 ? cards[i - 3] : cards[i - 3] % 13)))) {
				if (triples.length < amount) {
					triples = padArray(triples, 3);
					for (int j = 0; j < 3; j++) {
						triples[j] = cards[i - 2 + j];
					}
				}
				i -= 2;
			} else if (i == 3 || (i > 3 && k != (cards[i - 4] > 51 ? cards[i - 4] : cards[i - 4] % 13))) {
				if (bombs.length < amount) {
					bombs = padArray(bombs, 4);
					for (int j = 0; j < 4; j++) {
						bombs[j] = cards[i - 3 + j];
					}
				}
				i -= 3;
			}
			
			if (i == 1 && k == (cards[i - 1] > 51 ? cards[i - 1] : cards[i - 1] % 13)) {
				break;
			}
			i--;
		}
		
		int[] result = null;
		// Kickers come from the smallest groups first (singles, then cards split from pairs,
		// triples and bombs); amount 2 with one single s and one pair gives s and the pair's first
		// entry.
		if (type == 1) {
			if (singles.length + pairs.length + triples.length + bombs.length >= amount) {
				result = new int[amount];
				for (i = 0; i < amount; i++) {
					if (i < singles.length) {
						result[i] = singles[i];
					} else if (i < singles.length + pairs.length) {
						result[i] = pairs[i - singles.length];
					} else if (i < singles.length + pairs.length + triples.length) {
						result[i] = triples[i - singles.length - pairs.length];
					} else if (i < singles.length + pairs.length + triples.length + bombs.length) {
						result[i] = bombs[i - singles.length - pairs.length - triples.length];
					}
				}
			}
		} else {
			// Type 2 fills amount cards from pairs, then triples and bombs, so amount counts
			// cards, not pairs.
			if (pairs.length + triples.length + bombs.length >= amount) {
				result = new int[amount];
				for (i = 0; i < amount; i++) {
					if (i < pairs.length) {
						result[i] = pairs[i];
					} else if (i < pairs.length + triples.length) {
						result[i] = triples[i - pairs.length];
					} else if (i < pairs.length + triples.length + bombs.length) {
						result[i] = bombs[i - pairs.length - triples.length];
					}
				}
			}
		}
		// On failure cards is set back to originalCards, since callers may have shrunk it.
		if (result == null) {
			cards = originalCards;
		}
		return result;
	}

	/**
	 * Searches for groups.
	 */
	private void searchGroups() {
		// Collects one group per call, resuming at cursor in the current phase; the outer loop
		// wraps cursor and phase until a group is found or a phase-4 pass with nothing found so
		// far ends it.
		singles = new int[0];
		pairs = new int[0];
		triples = new int[0];
		bombs  = new int[0];
		int i, k, tableKicker;
		boolean done = false;
		while (!done) {
			for (i = cursor; i >= 0; i--) {
				// jokers (52, 53) keep their own value, other cards compare by rank
				k = cards[i] > 51 ? cards[i] : cards[i] % 13;
				// For handType 5 and a table hand grouped by rank, index 2 lies inside the triple
				// whether it sits at the front or back of four or five cards; other types compare
				// against the first card.
				tableKicker = handType == 5 ? tableHand[2] % 13 : (tableHand[0] > 51 ? tableHand[0] : tableHand[0] % 13);
				// Cards not above that value are skipped in phases 1 to 3, and in phase 4 only for
				// handType 6, so other types accept any bomb.
				if ((searchPhase < 4 || (handType == 6 && searchPhase == 4)) && k <= tableKicker) {
					if (i == 0) {
						cursor = i - 1;
					}
					if (!foundAny && searchPhase == 4) {
						if (i == 0 && singles.length == 0 && pairs.length == 0 && triples.length == 0 && bombs.length == 0) {
							done = true;
							break;
						}
					}
					continue;
				}
				
				// Run length is read toward index 0: a rank that differs from cards[i - 1] is a
				// single, from cards[i - 2] a pair, and so on; i then skips the rest of the run.
				if (i == 0 || (i > 0 && k != (cards[i - 1] > 51 ? cards[i - 1] : cards[i - 1] % 13))) {
					if (handType == 1 && searchPhase == 1) {
						singles = padArray(singles, 1);
						singles[0] = cards[i];
					}
				} else if (i == 1 || (i > 1 && k != (cards[i - 2] > 51 ? cards[i - 2] : cards[i - 2] % 13))) {
					if (handType < 3 && searchPhase == 2) {
						pairs = padArray(pairs, 2);
						pairs[1] = cards[i];
						pairs[0] = cards[i - 1];
					}
					i--;
				} else if (i == 2 || (i > 2 && k != (cards[i - 3] > 51 ? cards[i - 3] : cards[i - 3] % 13))) {
					if (handType < 6 && searchPhase == 3) {
						triples = padArray(triples, 3);
						for (int j = 0; j < 3; j++) {
							triples[j] = cards[i - 2 + j];
						}
					}
					i -= 2;
				} else if (i == 3 || (i > 3 && k != (cards[i - 4] > 51 ? cards[i - 4] : cards[i - 4] % 13))) {
					if (searchPhase == 4) {
						bombs = padArray(bombs, 4);
						for (int j = 0; j < 4; j++) {
							bombs[j] = cards[i - 3 + j];
						}
					}
					i -= 3;
				}
				
				// In phase 4, a 52 at i with a 53 just before it forms a two-card bomb, 53 first.
				if (searchPhase == 4 && i > 0 && k == 52 && cards[i - 1] == 53) {
					bombs = padArray(bombs, 2);
					for (int j = 0; j < 2; j++) {
						bombs[j] = cards[i - 1 + j];
					}
				}
				
				// The first group found ends the call, and cursor moves past it so the next call
				// continues from there.
				if (singles.length > 0 || pairs.length > 0 || triples.length > 0 || bombs.length > 0) {
					done = true;
					foundAny = true;
					cursor = i - 1;
					break;
				}
				
				if (!foundAny && searchPhase == 4 && i == 0 && singles.length == 0 && pairs.length == 0 && triples.length == 0 && bombs.length == 0) {
					done = true;
				}
				if (i == 0) {
					cursor = i - 1;
				}
			}
			
			// A pass that ran off index 0 starts the next phase from the lowest card.
			if (cursor < 0) {
				cursor = cards.length - 1;
				searchPhase++;
				if (searchPhase > 4) {
					searchPhase = 1;
				}
			}
		}
	}
}
