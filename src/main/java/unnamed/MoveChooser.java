/*
 * Chooses which card a player gives up on a turn and changes game.state to match. selectCards is
 * the entry point. When game.moveType is negative it picks from the hand or breaks a meld through
 * pickSpecial and pickFollow. Otherwise it tries hand cards, pairs, runs, triples, twin triples
 * and twin runs in a fixed order, asking choosePlay whether each kind of play is allowed.
 * takeCards and sacrificeRuns carry out the chosen removal, and many paths also call
 * HandJudge.setMode(1). Cards are compared by a value that keeps numbers above 51 whole and takes
 * the rest modulo 13, and positions are counted modulo 3.
 */
package unnamed;

/**
 * Holds no fields. selectCards, pickFollow and pickSpecial are instance methods and the rest are
 * static; all of them read and change state only through the HandSolver passed in.
 */
public final class MoveChooser
{
	// Returns the kind of play (1-6) that may be made with the given card, or -5 if none.
	private static int choosePlay(HandSolver game, int move, int previousMove, int card, int turnInRound, int moveType, int options)
	{
		// -5 stands for "no play" and is never reassigned, so every return of resultOfPlay means
		// the card is refused.
		int resultOfPlay = -5;
		// Comparison value of the table card: 40 gives 1, while 52 stays 52. Callers pass card
		// already reduced the same way.
		int topCCards = game.fixedTiles[0] > 51 ? game.fixedTiles[0]
				: game.fixedTiles[0] % 13;
		// The card must be strictly higher; an equal value is refused.
		if (card <= topCCards)
		{
			return resultOfPlay;
		}

		// turnInRound gets the currentMove from selectCards (1, 2 or 3). Any other value, and any
		// branch below that does not return, ends at the final -5.
		if (turnInRound == 1)
		{
			if (move == previousMove)
			{
				if (moveType == 1)
				{
					// If previousMove holds exactly one card, a single-card play is always
					// allowed.
					if (game.cardsHeld(previousMove) == 1)
					{
						return 1;
					}
					else if (card == 53)
					{
						// For card 53, a table card of 52, or a table value of 12 with
						// tileCountsByKind[13] at zero, allows the play at once.
						if (game.fixedTiles[0] == 52)
						{
							return 1;
						}
						else if (game.fixedTiles[0] % 13 == 12 && game.tileCountsByKind[13] == 0)
						{
							return 1;
						}
					}

					// Values of 53 and above are refused unless previousMove has exactly one meld.
					// Every lower card reaches return 1, so kind 1 here is refused only in that
					// case.
					if (card >= 53)
					{
						if (game.counts.meldsOf(previousMove) != 1)
						{
							return -5;
						}
					}

					return 1;
				}
				else if (moveType == 2)
				{
					// && binds tighter than ||, so this reads: card is 12, or (score is 1 and move
					// equals previousMove), or previousMove holds one card.
					if (card == 12 || HandJudge.getScore() == 1 && move == previousMove
							|| game.cardsHeld(previousMove) == 1)
					{
						return 2;
					}
					return -5;
				}
				else if (moveType == 3)
				{
					// Kinds 3, 4 and 6 need no further test on this path once the card beats the
					// table.
					return 3;
				}
				else if (moveType == 4)
				{
					return 4;
				}
				else if (moveType == 5)
				{
					// Kind 5 needs previousMove to hold exactly one card.
					if (game.cardsHeld(previousMove) == 1)
					{
						return 5;
					}
					return -5;
				}
				else if (moveType == 6)
				{
					return 6;
				}
			}
			else
			{
				// Used only by the test for cards of value 12 below.
				int scoreDifference = game.countBonusTiles();
				if (moveType == 1)
				{
					if (game.cardsHeld(previousMove) == 1)
					{
						return 1;
					}
					else if (card < 52)
					{
						// (previousMove + 1) % 3 is the next position; for previousMove 2 that is
						// position 0.
						if (game.cardsHeld((previousMove + 1) % 3) > 1)
						{
							if (card < 12)
							{
								return 1;
							}
							else if (card >= 12)
							{
								// A card of value 12 needs more than two bonus tiles or fewer than
								// four ungrouped cards. For example, 3 bonus tiles allows it.
								if (scoreDifference > 2 || game.state.countUngrouped() < 4)
								{
									return 1;
								}
							}
						}

						if (game.cardsHeld(previousMove) == 1)
						{
							return 1;
						}
					}
				}
				else if (moveType == 2)
				{
					// Reads as: fewer than three melds for previousMove, or (fewer ungrouped than
					// those melds and a table value below 10). Kinds 3 and 4 below use the same
					// test, and kinds 5 and 6 get no play on this path.
					if (game.counts.meldsOf(previousMove) < 3
							|| game.state.countUngrouped() < game.counts.meldsOf(previousMove)
									&& topCCards < 10)
					{
						return 2;
					}
				}
				else if (moveType == 3)
				{
					if (game.counts.meldsOf(previousMove) < 3
							|| game.state.countUngrouped() < game.counts.meldsOf(previousMove)
									&& topCCards < 10)
					{
						return 3;
					}
				}
				else if (moveType == 4)
				{
					if (game.counts.meldsOf(previousMove) < 3
							|| game.state.countUngrouped() < game.counts.meldsOf(previousMove)
									&& topCCards < 10)
					{
						return 4;
					}
				}
			}
		}

		if (turnInRound == 2)
		{
			if (moveType == 1)
			{
				// Only when this whole condition holds, and the test below also holds, is a single
				// card refused; every other case returns 1. Because a card or table value of 52 or
				// more is required, a card below 52 over a table below 52 always returns 1.
				if ((topCCards != 52 && game.countBonusTiles() != 1 || card != 53) && card != 52
						&& (topCCards >= 52 || card >= 52)
						&& (move == previousMove || game.cardsHeld(move) >= 5 || card <= 51
								|| game.fixedTiles[0] <= 51 && topCCards <= 8))
				{
					// Refuses when at least four cards are ungrouped and neither of the other two
					// positions holds a single card.
					if (game.state.countUngrouped() >= 4
							&& game.cardsHeld((previousMove + 1) % 3) != 1
							&& game.cardsHeld((previousMove + 2) % 3) != 1)
					{
						return resultOfPlay;
					}
				}

				return 1;
			}
			else if (moveType == 2)
			{
				// Kinds 2 and 3 need a card value above 7 or another position down to one card.
				// For example, card 5 with both others holding three is refused.
				if (card > 7 || game.cardsHeld((previousMove + 1) % 3) == 1
						|| game.cardsHeld((previousMove + 2) % 3) == 1)
				{
					return 2;
				}
				else
				{
					return resultOfPlay;
				}
			}
			if (moveType == 3)
			{
				if (card > 7 || game.cardsHeld((previousMove + 1) % 3) == 1
						|| game.cardsHeld((previousMove + 2) % 3) == 1)
				{
					return 3;
				}
				else
				{
					return resultOfPlay;
				}
			}
			else if (moveType == 4)
			{
				// Kind 4 is always allowed on turn 2; kinds 5 and 6 fall through to -5.
				return 4;
			}
		}

		if (turnInRound == 3)
		{
			if (move == previousMove)
			{
				// Read only in the value-12 test of kind 1.
				int scoreDifference = game.countBonusTiles();
				if (moveType == 1)
				{
					// Special high pairings are accepted before the ordinary comparison below.
					if (topCCards == 52 && card == 53)
					{
						return 1;
					}
					else if (topCCards == 12)
					{
						if (card == 52)
						{
							return 1;
						}
						else if (card == 53 && game.tileCountsByKind[13] == 0)
						{
							return 1;
						}
					}

					// Both values below 52: cards under 12 pass; a 12 needs one of the extra
					// conditions.
					if (topCCards < 52 && card < 52)
					{
						if (card % 13 < 12)
						{
							return 1;
						}
						else if (card % 13 >= 12)
						{
							// A 12 passes with more than one bonus tile, options equal to 1, a
							// table value of 11, or fewer than four ungrouped cards.
							if (scoreDifference > 1 || options == 1 || topCCards == 11
									|| game.state.countUngrouped() < 4)
							{
								return 1;
							}
						}
					}

					if (game.cardsHeld(previousMove) == 1)
					{
						return 1;
					}
				}
				else if (moveType == 2)
				{
					// Grouped as: options is 1, or (card 12 with fewer than six melds and a table
					// value above 7), or a table value of 11, or previousMove has exactly one
					// meld.
					if (options == 1 || card == 12
							&& game.counts.meldsOf(previousMove) < 6 && topCCards > 7
							|| topCCards == 11 || game.counts.meldsOf(previousMove) == 1)
					{
						return 2;
					}
				}
				else if (moveType == 3)
				{
					if (options == 1 || card == 12
							&& game.counts.meldsOf(previousMove) < 6 && topCCards > 7
							|| topCCards == 11 || game.counts.meldsOf(previousMove) == 1)
					{
						return 3;
					}
				}
				else if (moveType == 4)
				{
					// Grouped as: (fewer than two ungrouped and one meld for previousMove) or
					// options equal to 1.
					if (game.state.countUngrouped() < 2 && game.counts.meldsOf(previousMove) == 1
							|| options == 1)
					{
						return 4;
					}
				}
			}
			else if (game.state.countUngrouped() < 3 || game.cardsHeld(previousMove) == 1)
			{
				if (moveType == 1)
				{
					return 1;
				}
				else if (moveType == 2 && card == 12)
				{
					return 2;
				}
				else if (moveType == 3 && card == 12)
				{
					return 3;
				}

			}
		}
		return -5;
	}

	/**
	 * Removes the cards for a play of the given kind from game.state and returns a one-element
	 * array with the card played. indexToRemove is a hand slot for kind 1 and a meld slot for
	 * other kinds. Kind 7 ignores the index and kind 8 uses twinRuns; any kind outside 1 to 8
	 * returns null.
	 */
	private static int[] takeCards(HandSolver game, int[] hand, int indexToRemove, int moveType)
	{
		int[] removedCards = null;
		if (moveType == 1)
		{
			HandJudge.setMode(1);
			// The played value is read from the hand array passed in, after updateHand has been
			// called.
			game.state.updateHand(new int[]
				{ indexToRemove }, -5);
			return new int[]
				{ hand[indexToRemove] };
		}
		else
		{
			if (moveType == 2)
			{
				// The pair's first card is played and its second goes to updateHand before the
				// pair slot is cleared.
				int[] pair = game.state.pairs[indexToRemove];
				game.state.updateHand(null, pair[1]);
				game.state.updatePairs(indexToRemove, null);

				removedCards = new int[1];
				removedCards[0] = pair[0];
				HandJudge.setMode(1);
				return removedCards;
			}
			else if (moveType == 3)
			{
				// For a run, only position 0 is dropped through updateRun and that first card is
				// played.
				int[] triple = game.state.runs[indexToRemove];
				game.state.updateRun(indexToRemove, null, new int[]
					{ 0 });

				removedCards = new int[1];
				removedCards[0] = triple[0];
				HandJudge.setMode(1);
				return removedCards;
			}
			else if (moveType == 4)
			{
				// The triple's cards 1 and 2 are added back as a pair and card 0 is played.
				int[] twinRun = game.state.triples[indexToRemove];
				game.state.updatePairs(-5, new int[]
					{ twinRun[1], twinRun[2] });
				game.state.updateTriples(indexToRemove, null);

				removedCards = new int[1];
				removedCards[0] = twinRun[0];
				HandJudge.setMode(1);
				return removedCards;
			}
			else if (moveType == 5)
			{
				int[] twinTriple = game.state.twinTriples[indexToRemove];
				// Cards 1 and 2 form a new pair and card 0 is the one played.
				game.state.updatePairs(-5, new int[]
					{ twinTriple[1], twinTriple[2] });
				if (twinTriple.length > 2)
				{
					game.state.updateTwinTriples(indexToRemove, null, 3, false);
				}
				else
				{
					game.state.updateTriples(indexToRemove, new int[]
						{ twinTriple[3], twinTriple[4], twinTriple[5] });
					game.state.updateTwinTriples(indexToRemove, null, -5, false);
				}

				removedCards = new int[1];
				removedCards[0] = twinTriple[0];
				HandJudge.setMode(1);
				return removedCards;
			}
			else if (moveType == 6)
			{
				// The whole run is cleared, cards from index 1 on go to updateHand, and card 0 is
				// played.
				int[] run = game.state.runs[indexToRemove];
				game.state.updateRun(indexToRemove, null, null);
				for (int i = 1; i < run.length; i++)
				{
					game.state.updateHand(null, run[i]);
				}

				removedCards = new int[1];
				removedCards[0] = run[0];
				HandJudge.setMode(1);
				return removedCards;
			}
			else if (moveType == 7)
			{
				// Index 1 of the jokers array goes to updateHand, the field is set to null, and
				// index 0 is played.
				int[] jokers = game.state.jokers;
				game.state.updateHand(null, jokers[1]);
				game.state.jokers = null;

				removedCards = new int[1];
				removedCards[0] = jokers[0];
				HandJudge.setMode(1);
				return removedCards;
			}
			else if (moveType == 8)
			{
				int[][] twinRuns = game.state.twinRuns;
				// The last tile returns to the hand and the second-to-last tile is the one played.
				int droppedTile = twinRuns[indexToRemove][twinRuns[indexToRemove].length - 1];
				game.state.updateHand(null, droppedTile);

				// When the outer twinRuns array has six entries, the leading cards are re-formed
				// two at a time into pairs. For a run of length 6, i takes 0 and 2, giving pairs
				// (0,1) and (2,3). Otherwise updateTwinRuns drops the last two positions.
				if (twinRuns.length == 6)
				{
					for (int i = 0; i < twinRuns[indexToRemove].length - 2; i += 2)
					{
						int[] pair =
							{ twinRuns[indexToRemove][i], twinRuns[indexToRemove][i + 1] };
						game.state.updatePairs(-5, pair);
					}
				}
				else
				{
					game.state.updateTwinRuns(-5, null, new int[]
						{ twinRuns[indexToRemove].length - 2, twinRuns[indexToRemove].length - 1 });
				}

				removedCards = new int[1];
				removedCards[0] = twinRuns[indexToRemove][twinRuns[indexToRemove].length - 2];
				HandJudge.setMode(1);
				return removedCards;
			}
		}
		return null;
	}

	/**
	 * Chooses the card to give up, removes it from game.state and returns it in a one-element
	 * array. Returns null when no card is given. move, previousMove and thirdMove are positions
	 * taken modulo 3.
	 */
	public final int[] selectCards(HandSolver game, int turnInRound, int move, int previousMove,
			int thirdMove, int options)
	{
		int[] hand = game.getState().getHand();
		int[][] pairs = game.getState().getPairs();
		// currentMove is passed to choosePlay as its turnInRound; this method tests it for 1, 2
		// and 3.
		int currentMove = HandSolver.relation(move, previousMove);

		// A negative game.moveType takes the branch that picks from the hand. The else branch
		// works out a kind of play for each candidate.
		if (game.moveType < 0)
		{
			boolean aboutToWin = false;
			// On a final turn with quads present, nothing is given while more than two cards
			// remain, or two remain with a low first card. For example, values {5, 30} give 5 <
			// 12, so the result is null.
			if (hand.length > 0 && game.getState().countQuads() > 0
					&& isFinalTurn(game, move, previousMove))
			{
				int topCCards = hand[0] > 51 ? hand[0] : hand[0] % 13;
				if (hand.length > 2 || hand.length == 2 && topCCards < 12)
				{
					return null;
				}
			}

			// pickSpecial is tried first, and any non-null result is returned unchanged.
			int[] pickedCards = pickSpecial(game, move, previousMove, hand, pairs, currentMove);
			if (pickedCards != null)
			{
				return pickedCards;
			}
			else if (hand.length == 0)
			{
				return null;
			}
			else if (hand[hand.length - 1] == 53)
			{
				aboutToWin = true;
			}
			else if (game.remainingOfKind(13) == 0 && hand[hand.length - 1] == 52)
			{
				aboutToWin = true;
			}
			else if (game.remainingOfKind(13) == 0 && hand[hand.length - 1] % 13 == 12)
			{
				aboutToWin = true;
			}

			if (aboutToWin)
			{
				// If pickFollow returns null, control skips the else block and the method returns
				// null at its end.
				pickedCards = pickFollow(game, move, previousMove, hand, pairs, currentMove);
				if (pickedCards != null)
				{
					return pickedCards;
				}
			}
			else
			{
				// Defaults to the top hand slot.
				int removeIndex = hand.length - 1;

				// Grouped as: (move equals previousMove and neither other position holds one card)
				// or (move differs and previousMove does not hold one card).
				if (move == previousMove && game.cardsHeld((move + 1) % 3) != 1
						&& game.cardsHeld((move + 2) % 3) != 1
						|| move != previousMove && game.cardsHeld(previousMove) != 1)
				{
					// The scan runs from the top slot down and stops at the first value above 7. A
					// value of 8 to 11 takes that slot; a higher value takes the slot above it, if
					// there is one. With values {12, 5} it skips 5, meets 12 at slot 0 and picks
					// slot 1. With {9, 4} it picks slot 0.
					if (game.getState().countUngrouped() > game.counts.meldsOf(previousMove))
					{
						for (int i = hand.length - 1; i >= 0; i--)
						{
							int currentCCard = hand[i] > 51 ? hand[i] : hand[i] % 13;
							if (currentCCard > 7 && currentCCard < 12)
							{
								removeIndex = i;
								break;
							}
							else if (currentCCard > 7)
							{
								if (i < hand.length - 1)
								{
									removeIndex = i + 1;
								}
								break;
							}
						}
					}
					else if (removeIndex == hand.length - 1 && removeIndex > 0
							&& canSplitLast(game, hand, removeIndex))
					{
						// canSplitLast allows stepping down from the top slot by one.
						removeIndex--;
					}
				}

				// This is the opposite case to the test above: another position is down to one
				// card. In that case chooseIndex overrides the slot.
				if (move == previousMove && (game.cardsHeld((move + 1) % 3) == 1
						|| game.cardsHeld((move + 2) % 3) == 1)
						|| move != previousMove && game.cardsHeld(previousMove) == 1)
				{
					removeIndex = chooseIndex(hand, currentMove, removeIndex);
				}
				if (game.getState().countUngrouped() < 3)
				{
					// Here a value above 51 counts as 13, not as itself, when checking isTopRank.
					if (isTopRank(game, hand[0] > 51 ? 13 : hand[0] % 13))
					{
						removeIndex = 0;
					}
					else if (game.getState().countUngrouped() == 2)
					{
						// With two ungrouped cards and one card in hand, nothing is given when
						// there are neither jokers nor quads, or when this is a final turn.
						if (hand.length == 1 && (game.getState().getJokers() == null
								&& game.getState().countQuads() == 0
								|| isFinalTurn(game, move, previousMove)))
						{
							return null;
						}
						if (hand.length == 2)
						{
							removeIndex = hand.length - 1;
						}
					}
				}

				game.getState().updateHand(new int[]
					{ removeIndex }, -5);
				HandJudge.setMode(1);
				return new int[]
					{ hand[removeIndex] };
			}
		}
		else
		{
			// card is an index into the hand or into the chosen meld list, and moveType is the
			// play kind. Both stay -5 until a candidate is accepted.
			int card = -5;
			int moveType = -5;
			int topCCards = game.fixedTiles[0] < 52 ? game.fixedTiles[0] % 13 : game.fixedTiles[0];
			// Slot 0 is played at once when it beats the table card and either of two things
			// holds. One is that move holds a single card. The other is that slot 0 is 53, or is
			// 52 or 12 modulo 13 with remainingOfKind(13) at most zero, while fewer than three
			// cards are ungrouped.
			if ((game.cardsHeld(move) == 1 || hand.length > 0 && (hand[0] == 53
					|| (hand[0] == 52 || hand[0] % 13 == 12) && game.remainingOfKind(13) <= 0)
					&& game.getState().countUngrouped() < 3)
					&& (hand[0] > 51 ? hand[0] : hand[0] % 13) > (game.fixedTiles[0] > 51
							? game.fixedTiles[0] : game.fixedTiles[0] % 13))
			{
				int[] hand1 = takeCards(game, hand, 0, 1);
				return hand1;
			}

			if (currentMove == 1)
			{
				if (hand.length > 0)
				{
					// When previousMove holds one card, only slot 0 is considered.
					if (game.cardsHeld(previousMove) == 1)
					{
						int currentHand = hand[0] < 52 ? hand[0] % 13 : hand[0];
						int[][] triples = game.getState().getTriples();
						if (game.getState().countHand() > 2 && currentHand > 51
								&& game.remainingOfKind(13) < 2 && game.fixedTiles[0] % 13 == 12)
						{
							return null;
						}
						int handCount = game.getState().countHand();
						// If the second-highest slot does not beat the table, the player gives
						// nothing.
						if (handCount > 1
								&& (hand[handCount - 2] > 51 ? hand[handCount - 2]
										: hand[handCount - 2] % 13) <= (game.fixedTiles[0] > 51
												? game.fixedTiles[0] : game.fixedTiles[0] % 13))
						{
							return null;
						}
						else if (noneBeats(pairs, currentHand, triples))
						{
							if ((moveType = choosePlay(game, thirdMove, previousMove, currentHand,
									currentMove, 1, options)) > 0)
							{
								card = 0;
							}
						}
					}
					else
					{
						for (int i = 0; i < hand.length; i++)
						{
							int currentHand = hand[i] < 52 ? hand[i] % 13 : hand[i];
							// Skips slot i when another position is ahead on melds, thirdMove
							// equals previousMove, and the slot above already beats the table.
							// That slot is tested by raw modulo 13. The first slot that choosePlay
							// accepts is then moved by adjustIndex.
							if (move != previousMove
									&& game.getState().countUngrouped() < game.counts
											.meldsOf(previousMove)
									&& thirdMove == previousMove && i < hand.length - 1
									&& hand[i + 1] % 13 > (game.fixedTiles[0] > 51
											? game.fixedTiles[0] : game.fixedTiles[0] % 13))
							{
								continue;
							}

							if ((moveType = choosePlay(game, thirdMove, previousMove, currentHand,
									currentMove, 1, options)) > 0)
							{
								card = adjustIndex(game, hand, i, currentMove, previousMove);
								break;
							}
						}
					}
				}
			}
			else
			{
				if (hand.length > 0)
				{
					// In currentMove 2 with another position down to one meld, slot 0 is tried
					// first.
					if (currentMove == 2 && (game.counts.meldsOf((move + 1) % 3) == 1
							|| game.counts.meldsOf((move + 2) % 3) == 1))
					{
						int currentHand = hand[0] < 52 ? hand[0] % 13 : hand[0];
						if ((moveType = choosePlay(game, thirdMove, previousMove, currentHand,
								currentMove, 1, options)) > 0)
						{
							// Both are modulo-13 tops of the last pair and last triple, or -5 when
							// the list is empty.
							int topPairIdx = -5;
							int topTripletIdx = -5;

							if (pairs != null && pairs.length > 0)
							{
								topPairIdx = game.getState().getPairs()[pairs.length - 1][0] % 13;
							}
							if (game.getState().countTriples() > 0)
							{
								topTripletIdx = game.getState().getTriples()[game.getState()
										.countTriples() - 1][0] % 13;
							}
							int moveToRun = -5;
							// If either meld top beats slot 0, the higher of the two is played as
							// kind 2 or kind 4. For example, pair 9 and triple 11 play the triple.
							// If the new choosePlay refuses, moveType turns negative and the
							// fallbacks below still run.
							if (topPairIdx >= 0 && topPairIdx > currentHand
									|| topTripletIdx >= 0 && topTripletIdx > currentHand)
							{
								// When the pair and triple tops are equal, the pair is played.
								if (topPairIdx >= topTripletIdx)
								{
									moveType = choosePlay(game, thirdMove, previousMove, topPairIdx,
											currentMove, 2, options);
									moveToRun = pairs.length - 1;
								}
								if (topTripletIdx >= 0 && topTripletIdx > topPairIdx)
								{
									moveType = choosePlay(game, thirdMove, previousMove,
											topTripletIdx, currentMove, 4, options);
									moveToRun = game.getState().countTriples() - 1;
								}
								if (moveType > 0)
								{
									return takeCards(game, hand, moveToRun, moveType);
								}
							}
							// If no meld top beat slot 0, the kind-1 result from above stands and
							// slot 0 is played.
							card = 0;
						}
					}
					if (currentMove == 3)
					{
						// Nothing is chosen, thirdMove differs from previousMove, and the next
						// position has one meld: no card is given.
						if (card < 0 && thirdMove != previousMove
								&& game.counts.meldsOf((move + 1) % 3) == 1)
						{
							return null;
						}
						else if (game.counts.meldsOf(previousMove) == 1 && thirdMove == previousMove)
						{
							int tripletsToDrop = 0;
							int singleCard = game.counts.tilesAt(previousMove)[0];

							for (int i = 0; i < hand.length; i++)
							{
								if ((hand[i] > 51 ? hand[i] : hand[i] % 13) < (singleCard > 51 ? singleCard : singleCard % 13))
								{
									tripletsToDrop++;
								}
							}

							if ((thirdMove == previousMove || tripletsToDrop < 2)
									&& (moveType = choosePlay(game, thirdMove, previousMove,
											hand[0] < 52 ? hand[0] % 13 : hand[0], currentMove, 1,
											options)) > 0)
							{
								card = 0;
							}
						}
					}
				}

				if (moveType < 0)
				{
					// Before the general scan, a low table value (below 4) with the next position
					// holding one card gives nothing.
					if (currentMove == 3 && topCCards < 4 && game.cardsHeld((move + 1) % 3) == 1)
					{
						return null;
					}
					// Scans from the top slot down, so the highest slot that choosePlay accepts
					// wins before adjustIndex moves it.
					for (int i = hand.length - 1; i >= 0; i--)
					{
						int currentHand = hand[i] < 52 ? hand[i] % 13 : hand[i];
						if ((moveType = choosePlay(game, thirdMove, previousMove, currentHand, currentMove,
								1, options)) > 0)
						{
							card = adjustIndex(game, hand, i, currentMove, previousMove);
							break;
						}
					}
				}
			}

			// The last pair is tried when its top is 12 modulo 13, when isSafe holds, or when
			// currentMove is 3 with a table value above 3 and the next position holding one card.
			if (moveType < 0 && game.getState().countPairs() > 0
					&& (game.getState().getPairs()[game.getState().countPairs()
							- 1][0] % 13 == 12 || isSafe(game, move, previousMove, thirdMove, currentMove)
									|| currentMove == 3 && topCCards > 3
											&& game.cardsHeld((move + 1) % 3) == 1))
			{
				if ((moveType = choosePlay(game, thirdMove, previousMove,
						game.getState().getPairs()[game.getState().countPairs() - 1][0] % 13,
						currentMove, 2, options)) > 0)
				{
					card = game.getState().countPairs() - 1;
				}
			}
			// If any twin run's first card beats the table, sacrificeRuns removes a card directly
			// and its result is returned.
			if (moveType < 0 && game.getState().countTwinRuns() > 0
					&& (currentMove == 1 && game.cardsHeld((move + 1) % 3) == 1
							|| currentMove == 3 && topCCards > 6
									&& game.cardsHeld((move + 1) % 3) == 1))
			{

				int[][] twinRuns = game.getState().getTwinRuns();
				int currentCCard = game.fixedTiles[0] > 51 ? game.fixedTiles[0]
						: game.fixedTiles[0] % 13;

				for (int i = 0; i < twinRuns.length; i++)
				{
					if (twinRuns[i][0] % 13 > currentCCard)
					{
						return sacrificeRuns(game, move, currentMove);
					}
				}
			}
			// Only runs longer than five entries are offered as kind 3; the first accepted one is
			// played.
			if (moveType < 0 && game.getState().countRuns() > 0)
			{
				for (int i = 0; i < game.getState().countRuns(); i++)
				{
					if (game.getState().getRuns()[i].length > 5)
					{
						if ((moveType = choosePlay(game, thirdMove, previousMove,
								game.getState().getRuns()[i][0] % 13, currentMove, 3,
								options)) > 0)
						{
							card = i;
							break;
						}
					}
				}
			}
			// card is set to the last triple even when choosePlay refuses. A negative moveType
			// still lets the later blocks run.
			if (moveType < 0 && game.getState().countTriples() > 0
					&& (isSafe(game, move, previousMove, thirdMove, currentMove)
							|| game.getState().countUngrouped() == 1
							|| thirdMove == previousMove && game.getState()
									.getTriples()[game.getState().countTriples() - 1][0] % 13 == 12
							|| currentMove == 3 && topCCards > 3
									&& game.cardsHeld((move + 1) % 3) == 1))
			{
				moveType = choosePlay(game, thirdMove, previousMove,
						game.getState().getTriples()[game.getState().countTriples() - 1][0] % 13,
						currentMove, 4, options);
				card = game.getState().countTriples() - 1;
			}
			if (moveType < 0 && game.getState().getTwinTriples() != null
					&& game.getState().getTwinTriples().length > 0)
			{
				for (int i = 0, length = game.getState().getTwinTriples().length; i < length; i++)
				{
					// Each twin triple is tried as kind 5, and the loop has no break.
					if ((moveType = choosePlay(game, thirdMove, previousMove,
							game.getState().getTwinTriples()[i][0] % 13, currentMove, 5,
							options)) > 0)
					{
						card = i;
					}
				}
			}
			if (moveType < 0 && game.getState().countRuns() > 0)
			{
				// Runs of exactly five entries are offered as kind 6 only on a final turn, or on
				// currentMove 3 with the stated table and count test.
				if (isFinalTurn(game, move, previousMove)
						|| currentMove == 3 && topCCards > 3 && game.cardsHeld((move + 1) % 3) == 1)
				{
					for (int i = 0; i < game.getState().countRuns(); i++)
					{
						if (game.getState().getRuns()[i].length == 5)
						{
							if ((moveType = choosePlay(game, thirdMove, previousMove,
									game.getState().getRuns()[i][0] % 13, currentMove, 6,
									options)) > 0)
							{
								card = i;
							}
						}
					}
				}
			}
			if (moveType < 0 && isThreat(game, previousMove, hand, currentMove, thirdMove))
			{
				// Kind 7 makes takeCards use game.state.jokers, so the value of card does not
				// matter here.
				moveType = 7;
			}

			if (moveType > 0)
			{
				return takeCards(game, hand, card, moveType);
			}
		}

		return null;
	}

	/**
	 * Returns true when each list is null or empty, or its last entry's first card modulo 13 is at
	 * most lowCCard. Only last entries are checked. For example, a last pair starting 22 gives 9,
	 * which does not beat lowCCard 10.
	 */
	private static boolean noneBeats(int[][] playerPairs, int lowCCard, int[][] counterPairs)
	{
		boolean beats = false;
		if ((playerPairs == null || playerPairs.length == 0)
				&& (counterPairs == null || counterPairs.length == 0)
				|| playerPairs != null && playerPairs.length > 0
						&& playerPairs[playerPairs.length - 1][0] % 13 <= lowCCard
						&& counterPairs != null && counterPairs.length > 0
						&& counterPairs[counterPairs.length - 1][0] % 13 <= lowCCard
				|| (playerPairs == null || playerPairs.length == 0) && counterPairs != null
						&& counterPairs.length > 0
						&& counterPairs[counterPairs.length - 1][0] % 13 <= lowCCard
				|| (counterPairs == null || counterPairs.length == 0) && playerPairs != null
						&& playerPairs.length > 0
						&& playerPairs[playerPairs.length - 1][0] % 13 <= lowCCard)
		{
			beats = true;
		}
		return beats;
	}

	/**
	 * Returns a slot to remove. One card gives slot 0. Two cards give slot 0 for currentMove 1 and
	 * slot 1 for currentMove 3. More cards give slot 1 for currentMove 1 (slot 2 when hand[1] is
	 * 12 modulo 13) and the top slot for currentMove 3. Other cases, and an empty hand, return
	 * idxToRemove unchanged.
	 */
	private static int chooseIndex(int[] hand, int currentMove, int idxToRemove)
	{
		if (hand.length == 1)
		{
			idxToRemove = 0;
		}
		else if (hand.length == 2)
		{
			if (currentMove == 1)
			{
				idxToRemove = 0;
			}
			else if (currentMove == 3)
			{
				idxToRemove = 1;
			}
		}

		else if (hand.length > 2)
		{
			if (currentMove == 1)
			{
				if (hand[1] % 13 < 12)
				{
					idxToRemove = 1;
				}
				else
				{
					idxToRemove = 2;
				}
			}
			else if (currentMove == 3)
			{
				idxToRemove = hand.length - 1;
			}
		}
		return idxToRemove;
	}

	/**
	 * Plays for the aboutToWin case of selectCards. It ends in one of four ways: splitting the
	 * last pair, giving a hand slot, splitting pair 0, or returning null.
	 */
	private int[] pickFollow(HandSolver game, int move, int previousMove, int[] hand, int[][] pairs,
			int currentMove)
	{
		int[] removedCards = null;
		// Grouped as: (currentMove 2 with both other positions holding at least two) or (move
		// differs and previousMove holds at least two) or fewer than three ungrouped.
		if (currentMove == 2 && game.cardsHeld((move + 1) % 3) >= 2
				&& game.cardsHeld((move + 2) % 3) >= 2 || move != previousMove
						&& game.cardsHeld(previousMove) >= 2
				|| game.state.countUngrouped() < 3)
		{
			if (game.state.countPairs() > 0 && game.state.countHand() == 0)
			{
				HandJudge.setMode(1);
				int[] pair = game.state.pairs[game.state.countPairs() - 1];
				game.state.updateHand(null, pair[1]);
				game.state.updatePairs(game.state.countPairs() - 1, null);
				// The pair was already split above: its first card is played.
				return new int[] { pair[0] };
			}
			else if (game.state.countHand() > 0)
			{
				HandJudge.setMode(1);
				return takeCards(game, hand, hand.length - 1, 1);
			}
		}

		// The later tests run only when currentMove is not 2, or when neither other position holds
		// a single card.
		if (currentMove != 2 || game.cardsHeld((move + 1) % 3) != 1
				&& game.cardsHeld((move + 2) % 3) != 1)
		{
			if (move == previousMove || game.cardsHeld(previousMove) != 1
					|| game.state.countQuads() != 0
							&& (game.state.countQuads() != 1 || game.state.countUngrouped() <= 2))
			{
				if (game.state.countUngrouped() < 3)
				{
					HandJudge.setMode(1);
					// A value above 51 is treated as 13 here; slot 0 is played only if it is top
					// rank, exactly 12, and the hand is complete.
					int topCCard = hand[0] > 51 ? 13 : hand[0] % 13;
					if (isTopRank(game, topCCard) && topCCard == 12)
					{
						if (game.isHandComplete())
						{
							return takeCards(game, hand, 0, 1);
						}
						return null;
					}
					else
					{
						removedCards = new int[1];
						removedCards[0] = hand[hand.length - 1];
						// The top card is taken out directly, without takeCards.
						game.state.updateHand(new int[] { hand.length - 1 }, -5);
						return removedCards;
					}
				}
				else
					return null;
			}
		}
		boolean checkTriplets = true;
		HandJudge.setMode(1);
		// Splitting the first pair is chosen only for currentMove 3 when the next position holds
		// one card and pairs[0] starts below 5 modulo 13.
		if (currentMove != 3 || game.cardsHeld((move + 1) % 3) != 1 || pairs.length <= 0
				|| pairs[0][0] % 13 >= 5)
		{
			checkTriplets = false;
		}
		if (checkTriplets)
		{
			// Kind 2 does not read the hand, so null is passed.
			return takeCards(game, null, 0, 2);
		}
		return takeCards(game, hand, 0, 1);
	}

	private int[] pickSpecial(HandSolver game, int move, int previousMove, int[] hand, int[][] pairs,
			int currentMove)
	{
		// With exactly one ungrouped card, nothing special is done.
		if (game.state.countUngrouped() == 1)
			return null;

		int[] removedCards = null;
		int topPlayerLoner = -5;

		// In currentMove 2 with another position down to one card, the lowest hand slot is given.
		if (currentMove == 2 && hand.length > 0
				&& (game.cardsHeld((move + 1) % 3) == 1 || game.cardsHeld((move + 2) % 3) == 1))
		{
			return takeCards(game, hand, 0, 1);
		}
		else if (currentMove == 2)
		{
			int[] cards = null;

			// The next position is checked before the one after it; its tiles are read only when
			// it holds exactly two.
			if (game.cardsHeld((move + 1) % 3) == 2)
			{
				cards = game.counts.tilesAt((move + 1) % 3);
			}
			else if (game.cardsHeld((move + 2) % 3) == 2)
			{
				cards = game.counts.tilesAt((move + 2) % 3);
			}

			if (cards != null && cards.length > 0 && (cards[0] > 51 ? cards[0] : cards[0] % 13) == (cards[0] > 51
					? cards[0] : cards[0] % 13))
			{
				// Gives the top hand slot, or when the hand is empty splits pair 0.
				if (hand.length > 0)
				{
					return takeCards(game, hand, hand.length - 1, 1);
				}
				else if (game.state.countPairs() > 0)
				{
					return takeCards(game, null, 0, 2);
				}
			}
		}
		else
		{
			// Both move and the hand hold exactly two cards.
			if (game.cardsHeld(move) == 2 && game.state.countHand() == 2)
			{
				if (game.cardsHeld(previousMove) > 1)
				{
					// With previousMove holding more than one card, slot 0 is given when its value
					// is above 11 and tileCountsByKind[13] is zero. Otherwise the top slot is
					// given.
					if ((hand[0] > 51 ? hand[0] : hand[0] % 13) > 11
							&& game.tileCountsByKind[13] == 0)
					{
						return takeCards(game, hand, 0, 1);
					}
					return takeCards(game, hand, hand.length - 1, 1);
				}
				else if (currentMove == 3 && game.cardsHeld((move + 1) % 3) == 1)
				{
					return takeCards(game, hand, hand.length - 1, 1);
				}
				return takeCards(game, hand, 0, 1);
			}
			else if (currentMove == 3 && game.cardsHeld((move + 1) % 3) == 1
					|| currentMove == 1 && game.cardsHeld((move + 2) % 3) == 1
							&& game.cardsHeld((move + 1) % 3) > 1)
			{
				// Find the meld whose highest card is lowest and break it up.
				int limitOfHopper = -5;
				// These locals hold the modulo-13 key of the first entry of each meld list, or -5
				// when that list is empty.
				int minimumSingle = -5;
				int minimumAmountOfCards = -5;
				// moveType here is local to this block. Its 7 means a twin run and its 5 a twin
				// triple, which differs from the kind numbers in takeCards, so removal is done
				// inline below.
				int moveType = 0;
				int topMeld = -5;
				int limitRemainingCards = -5;
				int lowestTwinTriple = -5;

				if (game.state.countPairs() > 0)
				{
					// Pairs and triples are keyed by their first card; runs, twin runs and twin
					// triples by their last card.
					topMeld = pairs[0][0] % 13;
				}
				if (game.state.countTriples() > 0)
				{
					minimumSingle = game.state.triples[0][0] % 13;
				}
				if (game.state.countRuns() > 0)
				{
					minimumAmountOfCards = game.state.runs[0][game.state.runs[0].length - 1]
							% 13;
				}
				if (game.state.countTwinRuns() > 0)
				{
					limitRemainingCards = game.state.twinRuns[0][game.state.twinRuns[0].length
							- 1] % 13;
				}
				if (game.state.countTwinTriples() > 0)
				{
					lowestTwinTriple = game.state.twinTriples[0][game.state.twinTriples[0].length
							- 1] % 13;
				}

				if (topMeld >= 0)
				{
					limitOfHopper = topMeld;
					moveType = 2;
				}
				// Strict < keeps the earlier kind on a tie, in the order pair, triple, run, twin
				// run, twin triple.
				if (minimumSingle >= 0 && (limitOfHopper < 0 || minimumSingle < limitOfHopper))
				{
					limitOfHopper = minimumSingle;
					moveType = 4;
				}
				if (minimumAmountOfCards >= 0
						&& (limitOfHopper < 0 || minimumAmountOfCards < limitOfHopper))
				{
					limitOfHopper = minimumAmountOfCards;
					// Runs longer than five entries are split by one card (kind 3); otherwise the
					// whole run is broken (kind 6).
					if (game.state.runs[0].length > 5)
					{
						moveType = 3;
					}
					else
					{
						moveType = 6;
					}
				}
				if (limitRemainingCards >= 0
						&& (limitOfHopper < 0 || limitRemainingCards < limitOfHopper))
				{
					limitOfHopper = limitRemainingCards;
					moveType = 7;
				}
				if (lowestTwinTriple >= 0
						&& (limitOfHopper < 0 || lowestTwinTriple < limitOfHopper))
				{
					limitOfHopper = lowestTwinTriple;
					moveType = 5;
				}
				if (limitOfHopper >= 0)
				{
					// The meld is broken only when the hand is empty or the meld's key is below
					// the top hand value. Otherwise the top hand slot is given.
					if ((hand.length == 0
							|| limitOfHopper < (hand[hand.length - 1] > 51 ? hand[hand.length - 1]
									: hand[hand.length - 1] % 13)))
					{
						topPlayerLoner = 0;
					}
					else
					{
						return takeCards(game, hand, hand.length - 1, 1);
					}
				}

				if (topPlayerLoner >= 0)
				{
					if (moveType == 2)
					{
						int[] pair = game.state.pairs[0];
						game.state.updateHand(null, pair[1]);
						game.state.updatePairs(0, null);
						removedCards = new int[1];
						removedCards[0] = pair[0];
						HandJudge.setMode(1);
						return removedCards;
					}
					else if (moveType == 3)
					{
						int[] run = game.state.runs[0];
						// Drops the run's last position and plays that last card.
						game.state.updateRun(0, null, new int[]
							{ run.length - 1 });
						removedCards = new int[1];
						removedCards[0] = run[run.length - 1];
						HandJudge.setMode(1);
						return removedCards;
					}
					else if (moveType == 4)
					{
						int[] triple = game.state.triples[0];
						game.state.updatePairs(-5, new int[]
							{ triple[1], triple[2] });
						game.state.updateTriples(0, null);
						removedCards = new int[1];
						removedCards[0] = triple[0];
						HandJudge.setMode(1);
						return removedCards;
					}
					else if (moveType == 5)
					{
						int[] twinTriple = game.state.twinTriples[0];
						// The twin triple's last card is played, and the two cards before it form
						// a new pair.
						game.state.updatePairs(-5, new int[]
							{ twinTriple[twinTriple.length - 2], twinTriple[twinTriple.length - 3] });
						if (twinTriple.length > 2)
						{
							game.state.updateTwinTriples(0, null, 3, false);
						}
						else
						{
							game.state.updateTriples(0, new int[]
								{ twinTriple[0], twinTriple[1], twinTriple[2] });
							game.state.updateTwinTriples(0, null, -5, false);
						}
						removedCards = new int[1];
						removedCards[0] = twinTriple[twinTriple.length - 1];
						HandJudge.setMode(1);
						return removedCards;
					}
					else if (moveType == 6)
					{
						int[] run = game.state.runs[0];
						game.state.updateRun(0, null, null);
						// Every run card but the last goes back through updateHand, and the last
						// is played.
						for (int i = 0; i < run.length - 1; i++)
						{
							game.state.updateHand(null, run[i]);
						}
						removedCards = new int[1];
						removedCards[0] = run[run.length - 1];
						HandJudge.setMode(1);
						return removedCards;
					}
					else if (moveType == 7)
					{
						int[] twinRun = game.state.twinRuns[0];
						game.state.updateHand(null, twinRun[twinRun.length - 1]);
						// A six-card twin run gives two pairs from positions (0,1) and (2,3) and
						// is cleared. A longer one only drops its last two positions.
						if (twinRun.length == 6)
						{
							for (int i = 0; i < twinRun.length - 2; i += 2)
							{
								int[] pair =
									{ twinRun[i], twinRun[i + 1] };
								game.state.updatePairs(-5, pair);
							}
							game.state.updateTwinRuns(0, null, null);
						}
						else
						{
							game.state.updateTwinRuns(-5, null, new int[]
								{ twinRun.length - 2, twinRun.length - 1 });
						}
						removedCards = new int[1];
						removedCards[0] = twinRun[twinRun.length - 2];
						HandJudge.setMode(1);
						return removedCards;
					}
					return null;
				}
				else
				{
					// No meld exists, so the top hand slot is given.
					return takeCards(game, hand, hand.length - 1, 1);
				}
			}
			else
			{
				int cards[] = game.counts.tilesAt(previousMove);
				// When previousMove holds exactly two cards and its tiles are found, the top hand
				// slot is given, or pair 0 is split when the hand is empty.
				if (game.cardsHeld(previousMove) == 2 && cards != null && cards.length > 0
						&& (cards[0] > 51 ? cards[0] : cards[0] % 13) == (cards[0] > 51
								? cards[0] : cards[0] % 13))
				{
					if (hand.length > 0)
					{
						return takeCards(game, hand, game.state.countHand() - 1, 1);
					}
					else if (game.state.countPairs() > 0)
					{
						return takeCards(game, null, 0, 2);
					}
				}
			}
		}
		// Last resort: on a final turn the lowest hand slot is given.
		if (hand.length > 0 && isFinalTurn(game, move, previousMove))
		{
			return takeCards(game, hand, 0, 1);
		}
		return null;
	}

	private static boolean canSplitLast(HandSolver game, int[] hand, int idxToRemove)
	{
		// True only for the top slot of a hand of at least three cards while triples exist. The
		// slot below must also be under 52 and not 12 modulo 13, or fewer than three cards must be
		// ungrouped.
		if (idxToRemove == hand.length - 1 && game.state.countTriples() > 0 && idxToRemove > 1
				&& (hand[idxToRemove - 1] < 52 && hand[idxToRemove - 1] % 13 < 12
						|| game.state.countUngrouped() < 3))
		{
			return true;
		}
		return false;
	}

	private static boolean isThreat(HandSolver game, int previousMove, int[] hand, int currentMove,
			int thirdMove)
	{
		boolean threat = false;
		// Both cases need state.jokers to be set and either more than two cards in hand or hand[0]
		// below 12 modulo 13. This first case is currentMove 2 with another position down to one
		// card.
		if (currentMove == 2
				&& (game.cardsHeld((previousMove + 1) % 3) == 1
						|| game.cardsHeld((previousMove + 2) % 3) == 1)
				&& game.state.jokers != null
				&& (game.state.countHand() > 2 || hand.length > 0 && hand[0] % 13 < 12))
		{
			threat = true;
		}

		// For other currentMove values, previousMove must hold one card. In addition, thirdMove
		// must equal previousMove, or the table card must be below 51 and below 12 modulo 13.
		if (currentMove != 2 && game.cardsHeld(previousMove) == 1 && game.state.jokers != null
				&& (game.state.countHand() > 2 || hand.length > 0 && hand[0] % 13 < 12) && (thirdMove == previousMove
						|| game.fixedTiles[0] < 51 && game.fixedTiles[0] % 13 < 12))
		{
			threat = true;
		}

		return threat;
	}

	private static boolean isSafe(HandSolver game, int move, int previousMove, int thirdMove,
			int currentMove)
	{
		// Outside currentMove 2, any previousMove holding fewer than three cards counts as safe.
		if (currentMove != 2 && game.cardsHeld(previousMove) < 3)
		{
			return true;
		}
		if (currentMove == 2 && thirdMove != previousMove)
		{
			// pairs[0] is read here, so it is only meaningful when a pair exists.
			if (game.cardsHeld(move) == 2 && game.state.pairs[0][0] % 13 > 7)
			{
				return true;
			}
			if (game.cardsHeld((move + 1) % 3) < 3 || game.cardsHeld((move + 2) % 3) < 3)
			{
				return true;
			}
		}
		return false;
	}

	private static boolean isFinalTurn(HandSolver game, int move, int previousMove)
	{
		// True when move equals previousMove and another position holds one card. It is also true
		// when previousMove is the position right after move and holds one card. For example, move
		// 2 and previousMove 0 qualify, since (2 + 1) % 3 is 0.
		if (move == previousMove && (game.cardsHeld((move + 1) % 3) == 1
				|| game.cardsHeld((move + 2) % 3) == 1)
				|| move != previousMove && (move + 1) % 3 == previousMove
						&& game.cardsHeld((move + 1) % 3) == 1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Moves the chosen slot below the top slots that twin triples or triples may need. Twin
	 * triples take precedence: triples are considered only when the twin-triple branch is not
	 * entered. Otherwise, when another position is down to one card, it moves the choice to slot
	 * 0.
	 */
	private static int adjustIndex(HandSolver game, int[] hand, int i, int currentMove,
			int previousMove)
	{
		int idxToRemove = i;
		int twinTriplesSize = game.state.countTwinTriples();
		int tripletsSize = game.state.countTriples();

		if (twinTriplesSize > 0 && hand.length > twinTriplesSize)
		{
			// For example, a hand of 6 with 2 twin triples and i = 4 gives 6 - 4 = 2, which is at
			// most 2, so the slot becomes 6 - 2 - 1 = 3.
			if (hand.length - i <= twinTriplesSize
					&& (hand[hand.length - 1] <= 51 && hand[hand.length - 1] % 13 != 12
							|| game.state.countUngrouped() <= 2))
			{
				idxToRemove = hand.length - twinTriplesSize - 1;
			}
		}
		else if (tripletsSize > 0 && hand.length > tripletsSize)
		{
			if (hand.length - i <= tripletsSize
					&& (hand[hand.length - 1] <= 51 && hand[hand.length - 1] % 13 != 12
							|| game.state.countUngrouped() <= 2))
			{
				idxToRemove = hand.length - tripletsSize - 1;
			}
		}
		else if (currentMove == 2 && (game.cardsHeld((previousMove + 1) % 3) == 1
				|| game.cardsHeld((previousMove + 2) % 3) == 1)
				|| game.cardsHeld(previousMove) == 1 && currentMove == 1)
		{
			idxToRemove = 0;
		}

		return idxToRemove;
	}

	private static boolean isTopRank(HandSolver game, int card)
	{
		// True when every tileCountsByKind entry above card is zero. For card 13, its own count
		// must be zero too.
		boolean topRank = true;

		for (int i = card + 1; i < game.tileCountsByKind.length; i++)
		{
			if (game.tileCountsByKind[i] > 0)
			{
				topRank = false;
			}
		}
		if (card == 13 && game.tileCountsByKind[card] > 0)
		{
			topRank = false;
		}
		return topRank;
	}

	/**
	 * Plays one card out of the first twin run that can give one and returns the rest to pairs or
	 * the hand.
	 */
	private static int[] sacrificeRuns(HandSolver game, int move, int currentMove)
	{
		int[][] twinRuns = game.state.twinRuns;
		int[] removedCards = new int[1];

		for (int i = 0; i < twinRuns.length; i++)
		{
			// Twin runs of at most seven entries are handled pair by pair; longer ones only give
			// from their ends.
			if (twinRuns[i].length <= 7)
			{
				if (currentMove == 1 && game.cardsHeld((move + 1) % 3) == 1
						&& twinRuns[i][0] % 13 > game.fixedTiles[0] % 13)
				{
					removedCards[0] = twinRuns[i][0];
					game.state.updateHand(null, twinRuns[i][1]);

					// Walks pairs from the top, putting back (j-1, j) for each j except 1. For
					// length 6, j = 5 and 3 give pairs (4,5) and (2,3).
					for (int j = twinRuns[i].length - 1; j >= 0; j -= 2)
					{
						if (j != 1)
						{
							game.state.updatePairs(-5, new int[]
								{ twinRuns[i][j - 1], twinRuns[i][j] });
						}
					}
					game.state.updateTwinRuns(i, null, null);
					return removedCards;
				}
				else
				{
					for (int j = twinRuns[i].length - 1; j >= 0; j -= 2)
					{
						// The first pair from the top whose upper card beats the table gives its
						// lower card. The upper card goes to the hand and every other pair is put
						// back.
						if (twinRuns[i][j] % 13 > game.fixedTiles[0] % 13)
						{
							removedCards[0] = twinRuns[i][j - 1];
							game.state.updateHand(null, twinRuns[i][j]);

							for (int k = twinRuns[i].length - 1; k >= 0; k -= 2)
							{
								if (k != j)
								{
									game.state.updatePairs(-5, new int[]
										{ twinRuns[i][k - 1], twinRuns[i][k] });
								}
							}
							game.state.updateTwinRuns(i, null, null);
							return removedCards;
						}
					}
				}
			}
			else if (twinRuns[i][twinRuns[i].length - 1] % 13 > game.fixedTiles[0] % 13)
			{
				removedCards[0] = twinRuns[i][twinRuns[i].length - 1];
				game.state.updateHand(null, twinRuns[i][twinRuns[i].length - 2]);
				int[] drop = new int[]
					{ twinRuns[i].length - 2, twinRuns[i].length - 1 };
				game.state.updateTwinRuns(i, null, drop);
				return removedCards;
			}
			else if (i == twinRuns.length - 1)
			{
				// A long run that cannot beat the table gives its bottom card only when no run is
				// left to try after it.
				removedCards[0] = twinRuns[i][0];
				game.state.updateHand(null, twinRuns[i][1]);
				int[] drop =
					{ 0, 1 };
				game.state.updateTwinRuns(i, null, drop);
				return removedCards;
			}
		}
		// Reached only when no twin run qualified. game.state is unchanged and the array keeps its
		// default element.
		return removedCards;

	}
}
