/*
 * Picks a run-like group from the hand state to beat the cards on the table, or returns null to
 * pass. findBestGroup tries plain runs first, then twin runs, then twin triples, and last runs
 * long enough to cut. For each one, classifyGroup returns a positive type if the group fits the
 * seat relation. The first group with a positive type goes to applyGroup, which removes it from
 * game.state, puts any leftover cards back into the state and returns the cards to play. When
 * moveType is negative, the first run is played whole.
 */
package unnamed;

// Chooses a run, twin run or twin triple to put down on the table.
public final class MeldChooser
{
	// Decides whether a group is worth treating as a set/run/triple
	// of twins or a quad.
	private static int classifyGroup ( HandSolver game, int lastSeat, int tableSeat, int [] grp, int diff, int grpType )
	{
		// Groups are compared by the rank (card mod 13) of their lowest card, and ties lose. For
		// example, a table starting at 17 (rank 4) rejects a group starting at 30 (rank 4).
		if ( grp[ 0 ] % 13 <= game.fixedTiles[ 0 ] % 13 ) return -5;
		if ( diff == 1 ) {
			if ( lastSeat == tableSeat ) {
				// Types 1 to 3 need the same number of ranks as the table, since a twin run holds
				// two cards per rank and a twin triple three. Type 4 needs a run one card longer
				// than the table, or at least five cards longer.
				if ( grpType == 1 && grp.length == game.fixedTiles.length ) return 1;
				else if ( grpType == 2 && grp.length / 2 == game.fixedTiles.length ) return 2;
				else if ( grpType == 3 && grp.length / 3 == game.fixedTiles.length ) return 3;
				else if ( grpType == 4 && ( grp.length == game.fixedTiles.length + 1
						|| grp.length - game.fixedTiles.length > 4 ) ) return 4;
			}
			else {
				// When tableSeat was not the last to play, only a plain run can be played, and
				// only with fewer than 3 ungrouped cards.
				if ( grpType == 1 && game.state.countUngrouped() < 3 && grp.length == game.fixedTiles.length ) return 1;
			}
		}
		if ( diff == 2 ) {
			if ( grpType == 1 && grp.length == game.fixedTiles.length ) return 1;
			else if ( grpType == 2 && grp.length / 2 == game.fixedTiles.length ) return 2;
			else if ( grpType == 3 && grp.length / 3 == game.fixedTiles.length ) return 3;
			else if ( grpType == 4 && ( grp.length == game.fixedTiles.length + 1
						|| grp.length - game.fixedTiles.length > 4 ) ) return 4;
		}
		// This works like diff 1, except that type 4 is never accepted.
		if ( diff == 3 ) {
			if ( lastSeat == tableSeat ) {
				if ( grpType == 1 && grp.length == game.fixedTiles.length ) return 1;
				else if ( grpType == 2 && grp.length / 2 == game.fixedTiles.length ) return 2;
				else if ( grpType == 3 && grp.length / 3 == game.fixedTiles.length ) return 3;
			}
			else {
				if ( grpType == 1 && game.state.countUngrouped() < 3 && grp.length == game.fixedTiles.length ) return 1;
			}
		}
		return ( -5 );
	}


	// Removes the appropriate group from the game state array.
	private static int [] applyGroup ( HandSolver game, int [] grp, int ndx, int type )
	{
		if ( type == 1 ) {
			game.state.updateRun( ndx, null, null );
			HandJudge.setMode( 7 );
			return grp;
		}
		else if ( type == 2 ) {
			game.state.updateTwinRuns( ndx, null, null );
			int [] out1 = new int [ grp.length / 2 ];
			int [] out2 = new int [ grp.length / 2 ];
			for ( int i = 0; i < out1.length; i++ ) {
				// Twin runs are stored interleaved. For example, [a0,b0,a1,b1] gives out1 [a0,a1]
				// to play and out2 [b0,b1], which stays in the state as a new run.
				out1[ i ] = grp[ i << 1 ];
				out2[ i ] = grp[ ( i << 1 ) + 1 ];
			}
			HandJudge.setMode( 7 );
			game.state.updateRun( -5, out2, null );
			return out1;
		}
		else if ( type == 3 ) {
			game.state.updateTwinTriples( ndx, null, -5, false );
			int [] out1 = new int [ grp.length / 3 ];
			int [] out2 = new int [ grp.length / 3 << 1 ];
			for ( int i = 0; i < out1.length; i++ ) {
				// Each block of three cards gives its first card to the played run and its other
				// two to a twin run that stays in the state.
				out1[ i ] = grp[ i * 3 ];
				out2[ i << 1 ] = grp[ i * 3 + 1 ];
				out2[ ( i << 1 ) + 1 ] = grp[ i * 3 + 2 ];
			}
			game.state.updateTwinRuns( -5, out2, null );
			HandJudge.setMode( 7 );
			return out1;
		}
		else if ( type == 4 ) {
			int endLoc = 0;
			// With endLoc 0 the upper cards are played and the lowest card is dropped. With endLoc
			// 1 the lower cards are played and the top card is dropped.
			if ( grp[ grp.length - 1 ] % 13 > game.fixedTiles[ game.fixedTiles.length - 1 ] % 13 ) {
				endLoc = 0;
			}
			else if ( grp[ 0 ] % 13 > game.fixedTiles[ 0 ] % 13 ) endLoc = 1;
			// classifyGroup passes type 4 only for runs one card longer or at least five longer,
			// so this branch always drops exactly one end card.
			if ( grp.length - game.fixedTiles.length < 5 ) {
				int [] out1 = new int [ grp.length - 1 ];
				for ( int i = 0; i < out1.length; i++ ) out1[ i ] = grp[ i + ( ( endLoc == 0 ) ? 1 : 0 ) ];
				int extraCard = ( ( endLoc == 0 ) ? grp[ 0 ] : grp[ grp.length - 1 ] );
				boolean retFlag = false;
				for ( int i = 0; !retFlag && i < game.state.hand.length; i++ ) {
					// The spare card is first paired with a hand card of its rank, then added to a
					// pair to make a triple, and otherwise returned to the hand. Hand cards above
					// 51 keep their raw value, so they never match its rank.
					int val = ( ( game.state.hand[ i ] > 51 ) ? game.state.hand[ i ] : ( game.state.hand[ i ] % 13 ) );
					if ( val == extraCard % 13 ) {
						game.state.updatePairs( -5, new int[]{ game.state.hand[ i ], extraCard } );
						game.state.updateHand( new int[]{ i }, -5 );
						retFlag = true;
						break;
					}
				}
				if ( !retFlag && game.state.pairs != null ) {
					for ( int i = 0; i < game.state.pairs.length; i++ ) {
						if ( game.state.pairs[ i ][ 0 ] % 13 == extraCard % 13 ) {
							game.state.updateTriples( -5, new int[]{ game.state.pairs[i][0], game.state.pairs[i][1], extraCard } );
							game.state.updatePairs( i, null );
							retFlag = true;
							break;
						}
					}
				}
				if ( !retFlag ) game.state.updateHand( null, extraCard );
				game.state.updateRun( ndx, null, null );
				return out1;
			}
			else {
				int [] outCard = new int [ game.fixedTiles.length ];
				int [] holdCard = new int [ game.fixedTiles.length ];
				for ( int i = 0; i < outCard.length; i++ ) {
					if ( endLoc == 0 ) {
						// The fixedTiles.length cards are taken from the top or bottom end of the
						// run, and holdCard records their indices for updateRun.
						outCard[ i ] = grp[ grp.length - game.fixedTiles.length + i ];
						holdCard[ i ] = grp.length - game.fixedTiles.length + i;
					}
					else {
						outCard[ i ] = grp[ i ];
						holdCard[ i ] = i;
					}
				}
				game.state.updateRun( ndx, null, holdCard );
				return outCard;
			}
		}
		return null;
	}


	// Finds a group to play; returns null if none fits.
	final int [] findBestGroup ( HandSolver game, int seat, int tableSeat, int lastSeat, int passes )
	{
		int [][] bestRuns = game.state.runs;
		if ( game.moveType < 0 ) {
			if ( bestRuns == null ) return null;
			game.state.updateRun( 0, null, null );
			HandJudge.setMode( 7 );
			return bestRuns[ 0 ];
		}
		int diff = HandSolver.relation ( seat, tableSeat );
		// With diff 3 and tableSeat not the last to play, the method passes if seat (seat+1)%3
		// holds one card.
		if ( diff == 3 && lastSeat != tableSeat ) {
			int prvPlyr = ( seat + 1 ) % 3;
			if ( game.counts.getCount( prvPlyr ) == 1 ) return null;
		}
		if ( bestRuns != null ) {
			for ( int i = 0; i < bestRuns.length; i++ ) {
				int sco = classifyGroup ( game, lastSeat, tableSeat, bestRuns[ i ], diff, 1 );
				if ( sco > 0 ) return applyGroup ( game, bestRuns[ i ], i, sco );
			}
		}
		if ( game.state.twinRuns != null ) {
			for ( int i = 0; i < game.state.twinRuns.length; i++ ) {
				// This skips twin runs whose pair count differs from the table's length, which is
				// the same test classifyGroup makes for type 2.
				if ( game.state.twinRuns[ i ].length / 2 != game.fixedTiles.length ) continue;
				int sco2 = classifyGroup ( game, lastSeat, tableSeat, game.state.twinRuns[ i ], diff, 2 );
				if ( sco2 > 0 ) return applyGroup ( game, game.state.twinRuns[ i ], i, sco2 );
			}
		}
		if ( game.state.twinTriples != null ) {
			for ( int i = 0; i < game.state.twinTriples.length; i++ ) {
				int sco3 = classifyGroup ( game, lastSeat, tableSeat, game.state.twinTriples[ i ], diff, 3 );
				if ( sco3 > 0 ) return applyGroup ( game, game.state.twinTriples[ i ], i, sco3 );
			}
		}
		if ( game.state.runs != null ) {
			for ( int i = 0; i < game.state.runs.length; i++ ) {
				// diff is forced to 1 here, so a run is cut only when lastSeat equals tableSeat.
				int sco4 = classifyGroup ( game, lastSeat, tableSeat, game.state.runs[ i ], 1, 4 );
				if ( sco4 > 0 ) return applyGroup ( game, game.state.runs[ i ], i, sco4 );
			}
		}
		return null;
	}
}
