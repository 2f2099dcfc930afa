package unnamed;

// Decides which pair, twin run or triple to put down on the table.
public final class MoveSelector
{
	// Returns the group type if a group topped by the given card value
	// should be played, otherwise -5.
	private int scoreMove ( HandSolver game, int lastSeat, int tableSeat, int passes, int rank,
							int diff, int grpType )
	{
		// Card values are compared as the remainder mod 13, so a group must rank strictly above
		// the first fixed tile's value; equal rank is refused.
		if ( rank <= game.fixedTiles[0] % 13 ) return -5;
		if ( diff == 1 ) {
			if ( lastSeat != tableSeat ) {
				if ( ! canGoOut( game, tableSeat ) && game.state.countUngrouped() != 1 ) {
					if ( game.counts.getCount( tableSeat ) < 3 && game.fixedTiles[0] % 13 < 11 ) {
						if ( grpType == 1 ) return 1;
						if ( grpType == 2 ) return 2;
						if ( grpType == 3 && game.counts.meldsOf( tableSeat ) == 1 ) return 3;
						if ( grpType == 4 && game.counts.meldsOf( tableSeat ) == 1 ) return 4;
					}
					if ( grpType == 1 ) {
						if ( rank >= 8 && game.state.countUngrouped() != 2 ) return -5;
						return 1;
					}
					return -5;
				} else return 1;
			}
			else {
				if ( grpType == 1 ) {
					if ( rank >= 12 && game.fixedTiles[0] % 13 <= 9
						&& game.state.countUngrouped() >= 4 && game.counts.getCount( tableSeat ) >= 5
						&& ( passes != 2 || game.fixedTiles[0] % 13 <= 8 && game.counts.getCount( tableSeat ) >= 8 ) )
						return -5;
					return ( 1 );
				}
				if ( grpType == 2 ) return 2;
				if ( grpType == 3 ) {
					if ( game.counts.getCount( tableSeat ) >= 3 && game.fixedTiles[0] % 13 <= 9 ) return -5;
					return 3;
				}
				if ( grpType == 4 ) {
					if ( game.counts.getCount( tableSeat ) < 3 ) return 4;
					return -5;
				}
			}
		}
		else if ( diff == 2 ) {
			if ( grpType == 1 ) {
				if ( rank >= 12 && game.fixedTiles[0] % 13 <= 9 ) {
					// Seats are numbered 0 to 2, so adding 1 or 2 mod 3 reaches the other two
					// seats; seat 2 gives 0 and 1.
					int prvPlyr = ( tableSeat + 1 ) % 3;
					int nextPlyr = ( tableSeat + 2 ) % 3;
					if ( game.state.countHand() >= 4
						&& game.cardsHeld( prvPlyr ) != 1 && game.cardsHeld( nextPlyr ) != 1 ) return -5;
				}
				return 1;
			}
			if ( grpType == 2 ) {
				if ( rank > game.fixedTiles[0] % 13 ) return 2;
				return -5;
			}
			if ( grpType == 3 ) return 3;
			if ( grpType == 4 ) return 4;
		}
		else {
			if ( lastSeat != tableSeat ) {
				if ( ! canGoOut( game, tableSeat ) && game.state.countUngrouped() != 1 ) {
					if ( grpType == 1 ) {
						if ( game.state.countUngrouped() < 3 ) return 1;
						else return -5;
					}
					return -5;
				}
				return 1;
			}
			if ( grpType == 1 ) {
				// The cardsHeld test on the seat two places on from tableSeat appears twice, so the
				// last clause never changes the result.
				if ( game.cardsHeld( ( tableSeat + 2 ) % 3 ) != 1 && rank >= 12 && game.fixedTiles[0] % 13 <= 9
					&& ! canGoOut( game, tableSeat )
					&& ( lastSeat == tableSeat || game.cardsHeld( ( tableSeat + 2 ) % 3 ) != 1 ) ) return -5;
				return 1;
			}
			if ( grpType == 2 ) {
				if ( game.cardsHeld( ( tableSeat + 2 ) % 3 ) != 1 ) {
					if ( game.state.countUngrouped() < 4 && game.state.countTwinRuns() > 0 ) return 2;
					return -5;
				}
				return 2;
			}
			if ( grpType == 3 ) {
				// A triple is held back on a low table value unless tableSeat has fewer than 5 cards
				// and the target rank is above 10.
				if ( ! ( game.counts.getCount( tableSeat ) < 5 && rank > 10 ) && game.fixedTiles[0] % 13 <= 9 )
					return -5;
				return 3;
			}
		}
		// Any combination not matched above, including group type 4 outside the first two
		// relations, means do not play.
		return -5;
	}


	// Removes the last triple from the game state, returning two of its cards
	// and putting the third back into the hand.
	private static int [] takeLastGroup ( HandSolver game )
	{
		int [] grp = new int [ 2 ];
		// Only the last triple is removed, so callers that scored some other triple still give up
		// this one.
		int ndx = game.state.countTriples() - 1;
		int[] tp = game.state.triples[ndx];
		grp[ 0 ] = tp[ 0 ];
		grp[ 1 ] = tp[ 1 ];
		// The third card goes back into the hand before the triple slot is cleared, so no card is
		// lost.
		game.state.updateHand( null, tp[ 2 ] );
		game.state.updateTriples( ndx, null );
		return ( grp );
	}


	// Chooses a group (pair, twin run, etc.) to put down on the table.
	// Returns null if nothing should be played.
	final int [] choosePlay ( HandSolver game, int seat, int tableSeat, int lastSeat, int passes )
	{
		int [][] pairs = game.state.pairs;
		if ( game.state.countPairs() == 0 && game.state.countTwinRuns() == 0
			 && game.state.countTriples() == 0 && game.state.countTwinTriples() == 0 ) return null;

		// If we controlled the play type, at least put down the lowest pair.
		if ( game.moveType < 0 ) {
			// The array reference is read before the update, so pairs[0] still holds the lowest
			// pair after it is removed from the state.
			game.state.updatePairs( 0, null );
			int [] pair = pairs[0];
			HandJudge.setMode( 2 );
			return pair;
		}

		int diff = HandSolver.relation ( seat, tableSeat );
		// When diff is 3 and the player before seat has a single card left, nothing is played.
		if ( diff == 3 && lastSeat != tableSeat ) {
			int prvPlyr = ( seat + 1 ) % 3;
			if ( game.counts.getCount( prvPlyr ) == 1 ) return null;
		}
		if ( pairs != null && pairs.length > 0 ) {
			// When this holds, the highest pair is scored before the low-to-high scan.
			boolean msgFlag =
				( ( diff == 2 && lastSeat != tableSeat && game.fixedTiles[0] % 13 > 9 )
				  || ( diff != 2 && lastSeat == tableSeat && game.fixedTiles[0] % 13 > 9 )
				  || ( diff == 1 && game.cardsHeld(tableSeat) == 2 && game.counts.meldsOf(tableSeat) == 1 )
				  || ( diff == 3 && lastSeat == tableSeat && game.cardsHeld((seat+1)%3) == 1 ) );

			// Under these conditions, try the highest pair first.
			if ( msgFlag ) {
				int i = scoreMove ( game, lastSeat, tableSeat, passes, pairs[ pairs.length - 1 ][ 0 ] % 13, diff, 1 );
				if ( i == 1 ) {
					int [] pair = pairs[ pairs.length - 1 ];
					HandJudge.setMode( 2 );
					game.state.updatePairs( pairs.length - 1, null );
					return pair;
				}
			}
			if ( diff == 1 && game.cardsHeld( tableSeat ) == 1 && game.state.countHand() > 1 ) {
				// Skips two cards plus one per triple and twin triple when indexing the hand,
				// clamped at 0 for short hands.
				int ndx = 2 + game.state.countTriples() + game.state.countTwinTriples();
				int hLim = game.state.countHand() - ndx;
				if ( hLim < 0 ) hLim = 0;
				int top = game.state.hand[ hLim ];
				// Values of 51 and up are treated apart from rank; a lower top card below rank 12
				// makes the move a pass.
				if ( lastSeat != tableSeat && top < 51 && top % 13 < 12 ) return null;
			}
			if ( diff == 3 && game.cardsHeld( tableSeat ) == 1 && game.state.countHand() < 2 ) {
				int i = scoreMove ( game, lastSeat, tableSeat, passes, pairs[ pairs.length - 1 ][ 0 ] % 13, diff, 1 );
				if ( i == 1 ) {
					int [] pair = pairs[ pairs.length - 1 ];
					HandJudge.setMode( 2 );
					game.state.updatePairs( pairs.length -1, null );
					return pair;
				}
			}

			// Otherwise, put down a single or pair.
			for ( int i = 0; i < pairs.length; i++ ) {
				int sco = scoreMove ( game, lastSeat, tableSeat, passes, pairs[ i ][  0  ] % 13, diff, 1 );
				if ( sco == 1 ) {
					int [] pair = pairs[ i ];
					HandJudge.setMode( 2 );
					game.state.updatePairs( i, null );
					return pair;
				}
			}
		}

		int [][] twinRuns = game.state.twinRuns;
		if ( twinRuns != null && twinRuns.length > 0 ) {
			if ( diff == 3 && game.cardsHeld(( seat + 1 ) % 3 ) == 1 ) {
				int i = scoreMove ( game, lastSeat, tableSeat, passes, twinRuns[ 0 ][ 0 ] % 13, diff, 2 );
				if ( i == 2 ) {
					HandJudge.setMode( 2 );
					int [] res = discardExtraCards( game, seat, diff );
					return res;
				}
			}
			for ( int i = 0; i < twinRuns.length; i++ ) {
				// j steps down by 2 over the odd indices, the upper card of each twin, from the
				// highest pair down.
				for ( int j = twinRuns[i].length - 1; j >= 0; j -= 2 ) {
					int sco = scoreMove ( game, lastSeat, tableSeat, passes, twinRuns[ i ][ j ] % 13, diff, 2 );
					if ( sco == 2 ) {
						HandJudge.setMode( 2 );
						int [] res = discardExtraCards( game, seat, diff );
						return res;
					}
				}
			}
			if ( diff == 3 ) {
				int prvPlyr = ( seat + 1 ) % 3;
				HandSolver prev = game.counts.getPlayer( prvPlyr );
				int [][] prvRuns = prev.state.pairs;
				// Passes when the previous player's lowest pair already beats the table rank.
				if ( lastSeat == tableSeat && passes == 2 || ( prvRuns != null && prvRuns.length > 0 && prvRuns[ 0 ][ 0 ] % 13 > game.fixedTiles[ 0 ] % 13 ) ) return null;
			}
		}

		int [][] trples = game.state.triples;
		if ( trples != null && trples.length > 0 ) {
			int sco = 0;
			// An ace-high triple (rank 12) is played first only when the table rank is above 9.
			if ( trples[ trples.length - 1 ][ 0 ] % 13 == 12
				&& ( ( diff == 2 && lastSeat != tableSeat && game.fixedTiles[0] % 13 > 9 )
				|| ( diff != 2 && lastSeat == tableSeat && game.fixedTiles[0] % 13 > 9 ) ) ) {
				sco = scoreMove( game, lastSeat, tableSeat, passes, trples[ trples.length -1 ][ 0 ] % 13, diff, 3 );
				if ( sco == 3 ) {
					int [] res = takeLastGroup( game );
					HandJudge.setMode( 2 );
					return res;
				}
			}
			if ( ( diff != 2 && lastSeat == tableSeat && game.cardsHeld( tableSeat ) < 3 && game.counts.meldsOf( tableSeat ) == 1 )
				 || ( diff == 2 && lastSeat != tableSeat && ( game.cardsHeld(( seat + 1 ) % 3) < 3
				 && game.counts.meldsOf(( seat + 1 ) % 3 ) == 1 || ( game.cardsHeld(( seat + 2 ) % 3) < 3
				 && game.counts.meldsOf(( seat + 2 ) % 3) == 1 ) ) ) ) {
				for ( int i = 0; i < trples.length; i++ ) {
					int sco2 = scoreMove ( game, lastSeat, tableSeat, passes, trples[ i ][ 0 ] % 13, diff, 3 );
					if ( sco2 == 3 ) {
						int [] res = takeLastGroup( game );
						HandJudge.setMode( 2 );
						return res;
					}
				}
			}
		}

		int [][] twinTrples = game.state.twinTriples;
		if ( twinTrples != null && twinTrples.length > 0 && diff == 1
			&& game.cardsHeld( tableSeat ) == 2 && game.counts.meldsOf( tableSeat ) == 1 ) {
			int sco = scoreMove ( game, lastSeat, tableSeat, passes, twinTrples[ twinTrples.length - 1 ][ 0 ] % 13, diff, 4 );
			if ( sco == 4 ) {
				int [] grp = new int [ 2 ];
				int ndx = game.state.twinTriples.length - 1;
				int[] tp = game.state.twinTriples[ ndx ];
				grp[ 0 ] = tp[ 0 ];
				grp[ 1 ] = tp[ 1 ];
				game.state.updateHand( null, tp[ 2 ] );
				// A twin triple longer than 6 cards is trimmed; one of exactly 6 is broken up and
				// its other three cards stored as a new triple.
				if ( tp.length > 6 ) {
					game.state.updateTwinTriples( ndx, null, 3, true );
				}
				else {
					game.state.updateTwinTriples( ndx, null, -5, false );
					// The remaining cards at indices 3 to 5 form a plain triple that stays in the
					// state.
					int [] sgl = { tp[ 3 ], tp[ 4 ], tp[ 5 ] };
					game.state.updateTriples( -5, sgl );
				}
				HandJudge.setMode( 2 );
				return ( grp );
			}
		}
		return null;
	}


	// Takes one pair out of the twin runs to play; the rest of a short run
	// is split into pairs, a long run is trimmed.
	private static int [] discardExtraCards ( HandSolver game, int seat, int diff )
	{
		int[][] tTemp = game.state.twinRuns;
		int [] outCards = new int [ 2 ];
		for ( int i = 0; i < tTemp.length; i++ ) {
			int j;
			// Runs longer than 7 cards lose only one end pair: the top pair if it beats the table,
			// otherwise, when no run is left to try after it, the bottom pair.
			if ( tTemp[ i ].length > 7 ) {
				if ( tTemp[ i ][ tTemp[i].length -1 ] % 13 > game.fixedTiles[ 0 ] % 13 ) {
					outCards[ 0 ] = tTemp[ i ][ tTemp[i].length - 1 ];
					outCards[ 1 ] = tTemp[ i ][ tTemp[i].length - 2 ];
					int [] hold = { tTemp[i].length - 2, tTemp[i].length - 1 };
					game.state.updateTwinRuns( i, null, hold );
				}
				else if ( i < tTemp.length - 1 ) continue;
				else {
					outCards[ 0 ] = tTemp[ i ][ 0 ];
					outCards[ 1 ] = tTemp[ i ][ 1 ];
					int [] hold = { 0, 1 };
					game.state.updateTwinRuns( i, null, hold );
				}
				return outCards;
			}
			else if ( diff == 3 && game.cardsHeld( ( seat + 1 ) % 3 ) == 1
						&& tTemp[ i ][ 0 ] % 13 > game.fixedTiles[0] % 13 ) {
				outCards[ 0 ] = tTemp[ i ][ 0 ];
				outCards[ 1 ] = tTemp[ i ][ 1 ];
				for ( j = tTemp[ i ].length -1; j >= 0; j -= 2 ) {
					// Index 1 is the pair being played, so it is not added back as a pair.
					if ( j == 1 ) continue;
					game.state.updatePairs( -5, new int[]{ tTemp[ i ][ j - 1 ], tTemp[ i ][ j ] } );
				}
				game.state.updateTwinRuns( i, null, null );
				break;
			}
			else {
				for ( j = tTemp[ i ].length - 1; j >= 0; j -= 2 ) {
					if ( tTemp[ i ][ j ] % 13 > game.fixedTiles[0] % 13 ) {
						// The first pair from the top that beats the table is played; every other
						// pair of the run becomes a separate pair.
						outCards[ 0 ] = tTemp[ i ][ j - 1 ];
						outCards[ 1 ] = tTemp[ i ][ j ];
						for ( int k = tTemp[ i ].length - 1; k >= 0; k -= 2 ) {
							if ( k == j ) continue;
							game.state.updatePairs( -5, new int[]{ tTemp[ i ][ k - 1 ], tTemp[ i ][ k ] } );
						}
						game.state.updateTwinRuns( i, null, null );
						return outCards;
					}
				}
			}
		}
		return outCards;
	}


	// Returns true if the given seat's count is one and our triples,
	// quads and twin triples cover all but at most one card of our hand.
	private static boolean canGoOut ( HandSolver game, int seat )
	{
		if ( game.cardsHeld ( seat ) == 1 ) {
			int twinSize = 0;
			if ( game.state.twinTriples != null ) twinSize = game.state.twinTriples.length;
			int numSets = game.state.countTriples() + game.state.countQuads() + twinSize;
			// Example: 2 sets and a 3-card hand give 2 >= 2, so going out is possible.
			if ( numSets >= game.state.countHand() - 1 ) return true;
		}
		return false;
	}
}
