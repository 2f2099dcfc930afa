/*
 * Chooses cards to attach to a played group and removes them from the solver's grouped hand state.
 * plan picks a source using matchResult, the bestMovesFlag counts and in.state's hand, runs, pairs
 * and twin runs. It fills either a flat array (tempMeld) or rows of two (tripleMeld), then lays
 * them out around cards by rank with mergeSortedCards or mergeMelds. applyCards or applyRows then
 * takes the used values out of in.state. mergeSortedCards sorts its meld argument in place, so an
 * array applied after it is already in descending rank order.
 */
package unnamed;

public class CardHandPlanner {
	/**
	 * Meld cards ranked above cards[0] come first, then every entry of cards, then the lower meld
	 * cards. Rank is the value itself above 51 and value % 13 otherwise. For cards {5,5,5} with
	 * mergeKind 1, sortedMeld {9} gives {9,5,5,5} and sortedMeld {2} gives {5,5,5,2}.
	 */
	private static int[] mergeSortedCards(int[] cards, int[] sortedMeld, int mergeKind) {
		// Extra slots reserved for meld cards: cards.length / 3 when mergeKind is 1, otherwise 2;
		// e.g. 6 cards with mergeKind 1 gives 2 extra slots and a result of length 8.
		int cardCount = (mergeKind == 1 ? (cards.length / 3) * mergeKind : 2);
		int[] result = new int[cards.length + cardCount];
		boolean isCardsInserted = false;
		int cur = 0, remainingIndex = 0;
		
		// Exchange sort in place, descending by rank, so the caller's array is reordered and its
		// lowest ranks end up at the tail.
		for(int i = 0; i < sortedMeld.length; i++) {
			for(int j = i + 1; j < sortedMeld.length; j++) {
				if((sortedMeld[j] > 51 ? sortedMeld[j] : sortedMeld[j] % 13) > (sortedMeld[i] > 51 ? sortedMeld[i] : sortedMeld[i] % 13)) {
					int temp = sortedMeld[i];
					sortedMeld[i] = sortedMeld[j];
					sortedMeld[j] = temp;
				}
			}
		}
		
		// Only the last cardCount entries, the lowest ranks after sorting, are placed. With fewer
		// than cardCount entries nothing is copied and result stays all zeros.
		if(!(sortedMeld.length < cardCount)) {
			for(int i = sortedMeld.length - cardCount; i < sortedMeld.length; i++)
				if((sortedMeld[i] > 51 ? sortedMeld[i] : sortedMeld[i] % 13) > (int)(cards[0] % 13)) {
					result[cur] = sortedMeld[i];
					cur++;
					// Cards are inserted right after this entry when it is the last one or the
					// next entry ranks below cards[0].
					if(isCardsInserted == false && (i == sortedMeld.length - 1 || sortedMeld[i + 1] % 13 < cards[0] % 13)) {
						for(int j = 0; j < cards.length; j++)
							result[cur + j] = cards[j];
						isCardsInserted = true;
					}
				}
				else {
					if(isCardsInserted == false) {
						for(int j = 0; j < cards.length; j++)
							result[j] = cards[j];
						isCardsInserted = true;
					}
					// Sorting puts every higher entry first, so cur is final here and the tail
					// starts straight after cards. Example: three cards, cardCount 2 and meld
					// {9,2} put 9 at 0, the cards at 1 to 3, and 2 at 5-2+1+0 = 4.
					result[result.length - cardCount + cur + remainingIndex] = sortedMeld[i];
					remainingIndex++;
				}
		}
			
		return result;
	}
	
	/**
	 * Uses the same layout as mergeSortedCards but keeps both values of a row together. Rows are
	 * read from meldCount - 1 down to 0 without sorting. Example: cards {7,7,7}, mergeKind 1 and
	 * row {10,23} give {10,23,7,7,7}.
	 */
	private static int[] mergeMelds(int[] cards, int[][] melds, int mergeKind) {
		int meldCount = 0;
		
		// meldCount rows of two values each are merged; mergeKind 1 gives cards.length / 3, 2 and 4
		// give fixed counts, 3 gives cards.length / 6, and other values give 0 and copy nothing.
		if(mergeKind == 1) meldCount = (cards.length / 3) * mergeKind;
		if(mergeKind == 2) meldCount = 2;
		if(mergeKind == 3) meldCount = cards.length / 6;
		if(mergeKind == 4) meldCount = 1;
		
		int[] result = new int[cards.length + meldCount * 2];
		boolean isCardsInserted = false;
		int cur = 0, remainingIndex = 0;
		
		for(int i = meldCount - 1; i >= 0; i--) {
			if(melds[i][0] % 13 > (int)(cards[0] % 13)) {
				result[cur++] = melds[i][0];
				result[cur++] = melds[i][1];
				// Cards follow this row when it is row 0 or when the next row read, i - 1, ranks
				// below cards[0].
				if(isCardsInserted == false && (i == 0 || (i > 0 && melds[i - 1][0] % 13 < cards[0] % 13))) {
					for(int j = 0; j < cards.length; j++)
						result[cur + j] = cards[j];
					isCardsInserted = true;
				}
			}
			else {
				if(isCardsInserted == false) {
					for(int j = 0; j < cards.length; j++)
						result[j] = cards[j];
					isCardsInserted = true;
				}
				result[result.length - meldCount * 2 + cur + remainingIndex] = melds[i][0];
				result[result.length - meldCount * 2 + 1 + cur + remainingIndex] = melds[i][1];
				remainingIndex += 2;
			}
		}
		
		return result;
	}
	
	// Picks cards to merge into the given cards and updates the solver state accordingly;
	// returns null when the result is not allowed for the solver's current move type
	final int[] plan(HandSolver in, int matchResult, int moveType, int[] cards, int[] sortedMeld, int[][] tripleMelds, int[] bestMovesFlag, int cardsStatus, int seat, int tableSeat) {
		if(cards == null) return null;
		
		// A four-card play attaches 2 cards and other plays attach cards.length / 3, e.g. 6 cards
		// attach 2 and 9 attach 3.
		int meldSize = (cards.length == 4 && cards.length % 4 == 0 ? 2 : cards.length / 3);
		int[] tempMeld = new int[meldSize];
		int[][] tripleMeld = new int[meldSize][2];
		
		// Three sources are tried in order: single cards, the tail of a long run, then pairs.
		if(matchResult == 1) {
			int runCount = in.state.countRuns();
			
			// The last meldSize entries of sortedMeld are taken when bestMovesFlag[0] covers
			// meldSize.
			if(bestMovesFlag[0] >= tempMeld.length) {
				for(int i = 0; i < tempMeld.length; i++)
					tempMeld[i] = sortedMeld[sortedMeld.length - tempMeld.length + i];
				cards = mergeSortedCards(cards, tempMeld, cardsStatus);
				applyCards(1, tempMeld, in);
			}
			else if(runCount > 0) {
				// A run is cut only if more than 4 values remain, e.g. meldSize 2 needs a run of
				// at least 7.
				for(int i = 0; i < runCount; i++)
					if(in.state.runs[i].length - tempMeld.length > 4) {
						for(int j = 0; j < tempMeld.length; j++)
							tempMeld[j] = in.state.runs[i][in.state.runs[i].length - tempMeld.length + j];
						cards = mergeSortedCards(cards, tempMeld, cardsStatus);
						applyCards(2, tempMeld, in);
						break;
					}
			}
			else if(bestMovesFlag[1] * 2 >= tempMeld.length && (tableSeat != seat && in.cardsHeld(tableSeat) < 3 || (tableSeat == seat && (in.cardsHeld(((seat + 1) % 3)) < 3 || in.cardsHeld(((seat + 2) % 3)) < 3)))) {
				int currSet = 0;
				// Fills from the end, two per pair. For meldSize 3, slots 2 and 1 get pair 0's
				// second and first values, and slot 0 gets pair 1's second value.
				for(int i = tempMeld.length - 1; i >= 0; i -= 2, currSet++) {
					tempMeld[i] = tripleMelds[currSet][1];
					if(i > 0) tempMeld[i - 1] = tripleMelds[currSet][0];
				}
				cards = mergeSortedCards(cards, tempMeld, cardsStatus);
				applyCards(3, tempMeld, in);
			}
		}
			
		else if(matchResult == 2) {
			// Only row references are assigned, so tripleMeld rows are the same arrays as in
			// tripleMelds.
			if(bestMovesFlag[1] >= tempMeld.length) {
				for(int i = 0; i < tripleMeld.length; i++) tripleMeld[i] = tripleMelds[i];
				cards = mergeMelds(cards, tripleMeld, cardsStatus);
				applyRows(1, tripleMeld, in);
			}
		}
		
		else if(matchResult == 3) {
			// Results returned inside this branch skip the in.moveType filter at the end of plan.
			if(in.state.countUngrouped()== 1) {
				if(bestMovesFlag[0] >= tempMeld.length) {
					int[] result = mergeSortedCards(cards, sortedMeld, cardsStatus);
					applyCards(1, sortedMeld, in);
					return result;
				}
				else if(bestMovesFlag[1] >= tempMeld.length) {
					int[] result = mergeMelds(cards, tripleMelds, cardsStatus);
					applyRows(3, tripleMelds, in);
					return result;
				}
			}
			if(moveType == 3 && in.matchesKind(seat, tableSeat, 2, 1)) {
				if(bestMovesFlag[0] >= tempMeld.length) {
					int[] result = mergeSortedCards(cards, sortedMeld, cardsStatus);
					for(int i = 0; i < tempMeld.length; i++) tempMeld[i] = sortedMeld[sortedMeld.length - tempMeld.length + i];
					applyCards(1, tempMeld, in);
					return result;
				}
				else if(bestMovesFlag[1] >= tempMeld.length) {
					int[] result = mergeMelds(cards, tripleMelds, cardsStatus);
					for(int i = 0; i < tripleMeld.length; i++) tripleMeld[i] = tripleMelds[i];
					applyRows(3, tripleMeld, in);
					return result;
				}
			}

			// -5 marks an empty hand or no pairs. minMeld is the last hand entry and maxRun is the
			// rank of the first pair.
			int minMeld = -5, maxRun = -5;
			if(in.state.countHand() > 0) minMeld = in.state.hand[in.state.countHand() - 1];
			if(in.state.countPairs() > 0) maxRun = in.state.pairs[0][0] % 13;
			
			chosen: {
				if(bestMovesFlag[0] >= tempMeld.length) {
					if(bestMovesFlag[1] >= tempMeld.length) {
						// On equal counts singles win when minMeld's rank minus 3 is below maxRun,
						// e.g. minMeld 4 and maxRun 8 give 1 < 8.
						if(bestMovesFlag[0] > bestMovesFlag[1] || (bestMovesFlag[0] == bestMovesFlag[1] && (minMeld > 51 ? minMeld : minMeld % 13) - 3 < (maxRun % 13))) {
							for(int i = 0; i < tempMeld.length; i++) tempMeld[i] = sortedMeld[sortedMeld.length - tempMeld.length + i];
							cards = mergeSortedCards(cards, tempMeld, cardsStatus);
							applyCards(1, tempMeld, in);
							break chosen;
						}
					}
					else {
						for(int i = 0; i < tempMeld.length; i++) tempMeld[i] = sortedMeld[sortedMeld.length - tempMeld.length + i];
						cards = mergeSortedCards(cards, tempMeld, cardsStatus);
						applyCards(1, tempMeld, in);
						break chosen;
					}
				}
				if(bestMovesFlag[1] >= tempMeld.length && ((maxRun < 12 || in.state.countUngrouped() == 1))) {
					for(int i = 0; i < tripleMeld.length; i++) tripleMeld[i] = tripleMelds[i];
					cards = mergeMelds(cards, tripleMeld, cardsStatus);
					applyRows(1, tripleMeld, in);
					break chosen;
				}
				// Mixes pairs with singles when together they cover meldSize. This is allowed only
				// for moveType 2 and when maxRun is below 12 or fewer than 4 cards are ungrouped.
				if(bestMovesFlag[0] + bestMovesFlag[1] * 2 >= tempMeld.length && moveType == 2 && (maxRun < 12 || in.state.countUngrouped() < 4)) {
					if(bestMovesFlag[1] * 2 >= tempMeld.length) {
						if(tripleMelds != null && tripleMelds.length > 0) {
							int[] tempMN = tempMeld;
							int[][] tripleMN = tripleMelds;
							for(int i = 0; i < tempMN.length; i++) {
								if(i % 2 == 0) tempMN[i] = tripleMN[i / 2][0];
								if(i % 2 == 1) tempMN[i] = tripleMN[i / 2][1];
							}
							tempMeld = tempMN;
							cards = mergeSortedCards(cards, tempMeld, cardsStatus);
							applyCards(3, tempMN, in);
						}
						break chosen;
					}
					for(int i = 0; i < tempMeld.length; i++) {
						if(i < bestMovesFlag[1] * 2) {
							tempMeld[i] = tripleMelds[i / 2][i % 2];
							if(i % 2 == 0) { applyCards(3, tripleMelds[i / 2], in); }
						}
						else {
							// Singles are read from the end of sortedMeld after the pair slots.
							// Example: meldSize 3 and one pair fill slots 0 and 1 from the pair,
							// and slot 2 takes index length-1-2+2, the last entry.
							int[] index = new int[] {sortedMeld.length - 1 - i + bestMovesFlag[1] * 2};
							tempMeld[i] = sortedMeld[index[0]];
							in.state.updateHand(index, tempMeld[i]);
						}
					}
					cards = mergeSortedCards(cards, tempMeld, cardsStatus);
					break chosen;
				}
				
				// If the counts cannot cover meldSize, the tail of a long run is cut, or else of a
				// twin run.
				if(bestMovesFlag[0] + bestMovesFlag[1] * 2 < tempMeld.length) {
					boolean isApplied = false;
					if(in.state.runs != null) {
						for(int i = 0; i < in.state.runs.length; i++) {
							if(in.state.runs[i].length - tempMeld.length > 4) {
								for(int j = 0; j < tempMeld.length; j++)
									tempMeld[j] = in.state.runs[i][in.state.runs[i].length - tempMeld.length + j];
								cards = mergeSortedCards(cards, tempMeld, cardsStatus);
								applyCards(2, tempMeld, in);
								isApplied = true;
								break;
							}
						}
						if(isApplied == true) break chosen;
					}
					if(in.state.twinRuns != null) {
						for(int i = 0; i < in.state.twinRuns.length; i++) {
							// A twin run must keep more than 5 values after losing 2 * meldSize,
							// e.g. meldSize 2 needs at least 10.
							if(in.state.twinRuns[i].length - tempMeld.length * 2 > 5) {
								for(int j = 0; j < tripleMeld.length; j++) {
									tripleMeld[j][0] = in.state.twinRuns[i][in.state.twinRuns[i].length - tempMeld.length * 2 + 2 * j];
									tripleMeld[j][1] = in.state.twinRuns[i][in.state.twinRuns[i].length - tempMeld.length * 2 + 2 * j + 1];
								}
								cards = mergeMelds(cards, tripleMeld, cardsStatus);
								applyRows(2, tripleMeld, in);
								break chosen;
							}
						}
					}
				}
			}
		}
			
		// in.moveType 11 rejects four-card results, and any positive in.moveType rejects lengths
		// divisible by 3.
		if(cards != null && (in.moveType == 11 && cards.length == 4 || (in.moveType > 0 && cards.length % 3 == 0)))
			cards = null;
		return cards;
	}
	
	
	/**
	 * Type 1 clears trailing hand entries, type 2 removes values from a run, and type 3 consumes
	 * pairs.
	 */
	private static void applyCards(int mergeType, int[] mergeEntities, HandSolver in) {
		int[] index = new int[mergeEntities.length];
		
		if(mergeType == 1) {
			// Indexes count back from the last hand entry, e.g. a hand of 5 and two entities give
			// {4,3}.
			for(int i = 0; i < mergeEntities.length; i++) index[i] = in.state.countHand() - i - 1;
			in.state.updateHand(index, -5);
		}
			
		else if(mergeType == 2) {
			boolean isFound = false;
			int mergeCount = 0;
			for(int i = 0; i < in.state.countRuns(); i++) {
				for(int j = 0; j < in.state.runs[i].length; j++) {
					// Values must appear in the run in the same order as in mergeEntities.
					if(mergeEntities[mergeCount] == in.state.runs[i][j]) {
						index[mergeCount] = j;
						mergeCount++;
					}
					if(mergeCount == mergeEntities.length) { isFound = true; break; }
				}
				if(isFound == true) {
					in.state.updateRun(i, null, index);
					return;
				}
			}
		}
			
		else if(mergeType == 3) {
			// For an odd count, one value from pair length / 2 goes back to the hand. Then
			// updatePairs(0, null) is called once per pair touched, e.g. twice for length 3.
			if(mergeEntities.length % 2 == 1)
				in.state.updateHand(null, in.state.pairs[mergeEntities.length / 2][1]);
			for(int i = 0; i < mergeEntities.length / 2 + mergeEntities.length % 2; i++)
				in.state.updatePairs(0, null);
		}
	}
	
	/**
	 * Type 1 matches pairs by their first value. Any other type needs both values of every row
	 * found in one twin run.
	 */
	private static void applyRows(int mergeType, int[][] mergeEntityRows, HandSolver in) {
		int[] index = new int[mergeEntityRows.length * 2];
		
		if(mergeType == 1) {
			for(int i = 0; i < mergeEntityRows.length; i++) {
				for(int j = 0; j < in.state.pairs.length; j++) {
					if(mergeEntityRows[i][0] == in.state.pairs[j][0])
						in.state.updatePairs(j, null);
				}
			}
		}
		else {
			boolean isFound = false;
			int mergeCount = 0;
			// Both values of every row are matched against twin runs, in the run's order.
			for(int i = 0; i < in.state.countTwinRuns(); i++) {
				for(int j = 0; j < in.state.twinRuns[i].length; j++) {
					if(mergeEntityRows[mergeCount / 2][mergeCount % 2] == in.state.twinRuns[i][j]) {
						index[mergeCount] = j;
						mergeCount++;
					}
					// index has two slots per row, so a full match means every value was located.
					if(mergeCount == index.length) { isFound = true; break; }
				}
				if(isFound == true) {
					in.state.updateTwinRuns(i, null, index);
					return;
				}
			}
		}
	}
}
