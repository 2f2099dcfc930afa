package unnamed;

/** This class determines the best possible melds from a given set of cards **/
public final class HandMelder {

    /** 
        Runs found in the hand, kept sorted by their first card. 
        Use getRuns() to read them.
    **/
    public int[][] runs;

    /** Cards that aren't in any group yet. **/
    public int[] hand;

    /** Cards of the same value, taken two at a time. Each row holds 2 values. **/
    public int[][] pairs;

    /** Both jokers, if the hand starts with them. **/
    public int[] jokers;

    /** Cards of the same value, taken three at a time. Each row holds 3 values. **/
    public int[][] triples;

    /** Cards of the same value, taken four at a time. **/
    int[][] quads;

    /** Sequences of consecutive pairs, and pairs of runs with the same values. **/
    int[][] twinRuns;

    /** Triples of consecutive values. Each triple takes three cells of a row. **/
    public int[][] twinTriples;

    /** Set once arrange() has finished. **/
    boolean arranged;
    
    /** 
      * State of the run being collected: -5 when unset, 
      * 0 or 1 when only the last five collected cards are kept. 
    **/
    private int runState = -5;


    /** Sets the hand to be arranged. **/
    public HandMelder(int[] hand) { this.hand = hand; }


    /**
        Moves runs of consecutive values from the sequence into runs.

        @param sequence is the group of cards to work on.
        @param rightThreshold is the number of extra cards a run may hold 
        beside the pairs and crossovers it passes.
        @return the cards left after the runs were removed, 
        or null if no run was found.
    **/
    private int[] rearrange(int[] sequence, int rightThreshold) {

        /** Return null if less than 5 cards. **/
        if(sequence.length < 5 || sequence == null) return null;

        // remainder is the next free cell of sortedVals, filled from the back (4, 3, 2, 1); cell 0
        // is filled when remainder reaches 0, so five cards are then held.
        int remainder = 4, pairs = 0, crossovers = 0, length = 0, twinLength = 0, flag = 1;
        boolean rerun = false;
        int runStatement = -5;

        int[][] sortedVals = new int[1][5];

        int i = sequence.length - 1;
      
        runState = -5;

        /** Check each next card for a run; the one after it for a pair. **/
        while(flag != 0) {

            while(i >= 0) {

                /** Jokers and the two highest values end the search. **/
                if (sequence[i] > 51 || sequence[i] % 13 == 12 || sequence[i] % 13 == 11) {

                    flag = 0;
                    break;
                }

                if(i == 1 && sequence[i - 1] % 13 == 12 
                    || i > 1 && sequence[i] % 13 == sequence[i-1] % 13 && sequence[i-2] % 13 == 12) {

                    flag = 0;
                    break;
                }

                // The hand is kept from high value to low, so walking i downward from the end
                // meets rising values. A run continues when the card before has the next value up.
                if(i > 0 && sequence[i] % 13 + 1 == sequence[i-1] % 13){

                    /** Next card continues the run; add it to sortedVals. **/
                    sortedVals[0][remainder--] = sequence[i--];

                    length++;
                }
                
                /** Next card pairs up and the one after it continues the run. **/
                else if(i > 1 && sequence[i] % 13 + 1 == sequence[i-2] % 13){
                  
                    pairs++;

                    /** Is it traversing a twin triples run? **/
                    if(i > 2 && sequence[i-2] % 13 == sequence[i-3] % 13){

                        crossovers++;
                        twinLength++;

                    } else {

                        if(crossovers < 2)

                            crossovers = 0;

                        else runStatement = i;

                        if(length < 4)

                            twinLength = 0;

                        else twinLength++;
                    }

                    sortedVals[0][remainder--] = sequence[i];

                    if(crossovers > 0 && runState < 0) {

                        if(length == 0) runState = 0;
                    
                        else if(length == 1) runState = 1;
                    }

                    length++;
                    // Steps over both the card taken and its pair partner.
                    i-=2;

                } else {

                    remainder = 4;
                    pairs = crossovers = length = twinLength = 0;

                    // At i == 0 the index stays put, and the check at the end of the loop then
                    // stops the search.
                    if(i > 0) i--;
                }

                /** Five cards collected; look how far the run goes on. **/
                if(remainder == 0) {
                
                    sortedVals[0][0] = sequence[i];

                    if (i > 1 && (sequence[i-1] > 51 ? sequence[i-1] : sequence[i-1] % 13) < 12 
                        && sequence[i] % 13 == sequence[i-1] % 13)

                        pairs++;

                    // j starts at i, whose card is already in cell 0. insertFirst only adds cells
                    // while runState is 0 or 1, so otherwise sortedVals stays at the first five
                    // cards collected.
                    for(int j = i; j >= 0;) {

                        final int originalValue = sequence[j] > 51 ? sequence[j] : sequence[j] % 13;

                        /** A joker or one of the two highest values ends the run. **/
                        if(originalValue > 11 || j > 0 && 
                            (sequence[j-1] > 51 ? sequence[j-1] : sequence[j-1] % 13) > 11) {

                            crossovers = resetIfShort(crossovers);

                            if(originalValue < 12) {

                                length++;
                                sortedVals = insertFirst(sequence[j], sortedVals);
                            }
                                
                            break;
                        }

                        /** Up the length of the current run. **/ 
                        if(j > 0 && originalValue + 1 == sequence[j-1] % 13) {

                            length++; 
                            crossovers = resetIfShort(crossovers);
                            sortedVals = insertFirst(sequence[j], sortedVals);
                            j--;
                            continue;
                        }

                        /** A pair inside the run. **/
                        if(j > 1 && originalValue + 1 == sequence[j-2] % 13){

                            pairs++;

                            if(j > 2 && sequence[j-2] % 13 == sequence[j-3] % 13){

                                crossovers++;
                                if (twinLength > 0) twinLength++;
                            }

                            crossovers = resetIfShort(crossovers);
        
                            sortedVals = insertFirst(sequence[j], sortedVals);
                            length++;
                            j-=2;
                            continue;
                        }

                        if (j > 0 && originalValue % 13 == sequence[j-1] % 13) {

                            pairs++; 

                            if(crossovers > 0) crossovers++;
                        }

                        crossovers = resetIfShort(crossovers);
                        sortedVals = insertFirst(sequence[j], sortedVals);

                        break;
                    }

                    // A kept run state needs at least two crossovers, a twin length of at most 3
                    // and a length of at least 8.
                    if(crossovers < 2 || twinLength > 3 || length < 8)
                    
                        runState = -5;

                    /** Keep the run if it isn't mostly made of pairs. **/
                    if(runState >= 0 && twinLength < 4 && length > 7
                            || pairs == 0 && crossovers == 0
                            || pairs > 0 && length > pairs + rightThreshold + 1
                            || crossovers > 0 && length > (crossovers + 1 + rightThreshold) << 1 
                                && twinLength < 4 && runStatement - i < 5
                            || twinLength > 3) {

                        runs = resizeRows(runs, 1, 5, null);
            
                        if(runState == 0){

                            // Only the last five cells of sortedVals go into the new run row.
                            for(int j = 0; j < runs[runs.length-1].length; j++)
                                
                                runs[runs.length-1][j] = sortedVals[0][(sortedVals[0].length - 5) + j];
                            
                            runState = -5;

                        } else if(runState == 1){

                            for(int j = 0; j < runs[runs.length-1].length; j++)
                                
                                runs[runs.length-1][j] = sortedVals[0][(sortedVals[0].length - 5) + j];

                            runState = -5;
                            
                        } else runs[runs.length-1] = sortedVals[0];
                        
                        /** Take the new run's cards out of the sequence and start over. **/
                        int[][] tempArray = new int[1][5];
                        // removeCards drops every card equal to one in the run, so the sequence
                        // shrinks by the run's length.
                        tempArray[0] = runs[runs.length-1];
                            
                        sequence = removeCards(tempArray, sequence, 0);

                        rerun = true;
                        // Scanning restarts from the lowest card of the shortened sequence.
                        // Several runs may be taken this way. A twin sequence seen before was in
                        // the longer sequence, so its place is forgotten.
                        i = sequence.length - 1;
                        runStatement = -5;
                    }   
                    
                    /** Go back to where the twin sequence was last seen. **/
                    if(crossovers > 0 && length > (crossovers + 1 + rightThreshold) << 1 
                            && twinLength < 4 && runStatement - i > 4) { 

                        i = runStatement + 1;
                    }

                    pairs = crossovers = length = twinLength = 0;
                    sortedVals = new int[1][5];
                    remainder = 4;
                }

                if(i <= 0) {

                    flag = 0;
                    break;
                }
            }
        }

        // Null means no run was taken, so the caller keeps its own hand unchanged.
        return rerun ? sequence : null;
    }

    /** Puts the card value in front of the first row while a run state is set. **/
    private int[][] insertFirst(int newValue, int[][] modifiedArr) {

        // The value is not added twice when it is already in front.
        if(runState >= 0 && modifiedArr[0][0] != newValue) {

            // With atFirstIndex false, editRow shifts the row's cells one place right, which frees
            // cell 0.
            modifiedArr = editRow(modifiedArr, 1, 0, null, false);
            modifiedArr[0][0] = newValue;
        }

        return modifiedArr;
    }

    /** Fewer than two crossovers reset the run state and the count. **/
    private int resetIfShort(int crossovers) {

        if(crossovers < 2) {
      
            runState = -5;
            crossovers = 0;
        }

        return crossovers;
    }
    
    /** Sorts the runs by the value of their first card. **/
    private void sortRuns() {

        sortByFirstCard(runs);
    }

    /** Sorts rows of cards, runs, twin runs or pairs, by the value of their first card. **/
    private static void sortByFirstCard(int[][] rows) {
        
        for(int i = 0; i < rows.length - 1; i++)
        
            for(int j = 0; j < rows.length - i - 1; j++)
            
            if(rows[j][0] % 13 > rows[j+1][0] % 13) {
            
                int[] z = rows[j];

                rows[j] = rows[j+1];
                rows[j+1] = z;
            }
    }

    /** Puts hand cards that continue a run in front of it 
      * and takes them out of the hand. **/
    private void extendRuns() {

        final int runLength = runs.length;

        /** Cards taken from the hand, per run. **/
        int[][] extrasP = new int[runLength][0];

        int cells = 0;

        for(int i = 0; i < runs.length; i++) {
        
            for(int j = hand.length - 1; j >= 0; j--) {

                // Runs hold their highest value in cell 0. A hand card one value above it is put
                // in front. The hand is walked from its low end, so a run topped by 5 with 6 and 7
                // in the hand takes 6, then 7.
                if(hand[j] <= 51 && hand[j] % 13 != 12 && hand[j] % 13 - 1 == runs[i][0] % 13) {
                    
                    boolean flag = true;

                    /** Skip cards already taken for a run. **/
                    for(int u = 0; u < extrasP.length; u++)
                    
                        for(int v = 0; v < extrasP[u].length && flag; v++)
                        
                            if(extrasP[u][v] == hand[j]) flag = false;
                    
                    if(flag) {
                    
                        runs = editRow(runs, 1, i, null, false);
                        runs[i][0] = hand[j];
                        cells++;
                    }
                }
            } 

            if(cells > 0){

                // The cards just put in front are the first cells of the run, so they are copied
                // out from there.
                extrasP[i] = new int[cells];
            
                for(int j = 0; j < extrasP[i].length; j++)
                
                    extrasP[i][j] = runs[i][j];

                cells = 0;
            }
        }

        boolean extrasPallNull = true;

        for(int i = 0; i < extrasP.length; i++)
        
            if(extrasP[i].length > 0) extrasPallNull = false;

        if(extrasPallNull == false) {

            // removeCards is sized on every taken card being in the hand exactly once.
            hand = removeCards(extrasP,hand,0);
        }
    }

    /** Joins a run to the one before it when their values follow each other. **/
    private void mergeRuns() {
        
        for(int i = 0; i < runs.length - 1; i++)
        
            if(runs[i][0] % 13 + 1 == runs[i+1][runs[i+1].length-1] % 13) {
        
                runs = editRow(runs, runs[i+1].length, i, null, false);
                
                for(int j = 0; j < runs[i+1].length; j++)
                
                    runs[i][j] = runs[i+1][j];
                    
                runs = resizeRows(runs, -1, 0, new int[]{i+1});
            }
    }

    /** 
        Keeps the last two cards of a triple as a pair 
        and drops the triples with the same value.
    **/
    private void takePair(int[]pairCard) {

        // Card 0 of the triple has been used in a run; cards 1 and 2 stay as a pair.
        pairs = resizeRows(pairs, 1, 2, null);
        pairs[pairs.length-1][0] = pairCard[1];
        pairs[pairs.length-1][1] = pairCard[2];

        for(int i = 0; i < triples.length; i++)
        
            if(triples[i][0] % 13 == pairCard[0] % 13) {
            
                triples = resizeRows(triples, -1, 0, new int[]{i});
            }
    }
    
    private void collectTwins() {

        /** 
            Neighbouring runs with the same values become a twin run, 
            their cards taken in turns.
        **/
        int correlate = 0;

        if(runs != null && runs.length >= 2) {
           
            int[] twin = null;

            for(int i = 0; i < runs.length - 1; i++){

                if(runs[i].length == runs[i+1].length) {

                    correlate = 0;

                    for(int j = 0; j < runs[i].length && runs[i][j] % 13 == runs[i+1][j] % 13; j++)
                            
                            correlate++;
   
                    if(correlate == runs[i].length) {

                        twinRuns = resizeRows(twinRuns, 1, runs[i].length << 1, null);

                        for(int f = 0; f < twinRuns[twinRuns.length-1].length; f++) {
                    
                            // Even cells come from run i, odd cells from run i+1. Two runs of 5
                            // give a row of 10 alternating cards.
                            twinRuns[twinRuns.length-1][f] = runs[i + (f % 2)][f / 2];
                        }

                        if(twin == null)

                            twin = new int[2];

                        else twin = resizeArray(twin, 2, -5);

                        twin[twin.length - 2] = i;
                        twin[twin.length - 1] = i+1;
                    }      
                }    
            }
            
            if(twinRuns != null) {
            
                   // Removes the run rows whose indices are listed in twin; the indices must be
                   // ascending.
                   runs = resizeRows(runs, -twin.length, 0, twin);
            }
        }

        /** 
            Pairs of consecutive values in the hand; 
            three or more of them make a twin run. 
        **/
        if(hand.length >= 6) {

            correlate = 0;

            int[] twin = null;

            for(int i = 0; i < hand.length;) {
                    
                if(hand[i] % 13 == 12) i++;

                else{

                    // A pair of value v followed by a pair of value v-1, in the high-to-low hand.
                    if(i < hand.length-3 && hand[i] % 13 == hand[i+1] % 13 && 
                        hand[i] % 13 - 1 == hand[i+2] % 13 && hand[i+2] % 13 == hand[i+3] % 13) {

                        correlate++;
                    
                        twin = resizeArray(twin, 2, -5);
    
                        twin[twin.length-2] = hand[i];
                        twin[twin.length-1] = hand[i + 1];

                        i+=2;
                    
                    } else {

                        // More than one linked step means at least three consecutive pairs,
                        // counting the pair at i that closes the chain.
                        if(correlate > 1) {

                            twin = resizeArray(twin, 2, -5);

                            twin[twin.length-2] = hand[i];
                            twin[twin.length-1] = hand[i + 1];

                            twinRuns = resizeRows(twinRuns, 1, correlate << 1, null);
                            // The row made for the twin run is replaced by the collected cards,
                            // two per pair.
                            twinRuns[twinRuns.length-1] = twin;

                            int[][] tempArray = new int[1][];
                            tempArray[0] = twin; 
    
                            hand = removeCards(tempArray, hand, 0); 

                            // The chain's cards are gone, so the scan goes on where it began.
                            i -= (correlate << 1) + 1;
                        }     
               
                        i++;
                        correlate = 0;               
                        twin = null;
                    }
                }
            }  
        }
    }

    /** Grows the array by newLength cells, or removes the cell at selfIndex 
      * when newLength isn't positive. A null array gives a new one. **/
    private static int[] resizeArray(int[] oldArr, int newLength, int selfIndex) {
      
        int[] newArr = null;
		
        if(oldArr == null){

            oldArr = new int[newLength];
	
        } else { 

            newArr = oldArr;
            oldArr = new int[oldArr.length + newLength]; 
        }

        if(newArr != null) {
		
            if(newLength > 0){

                for(int i = 0; i < newArr.length; i++)
                    
                    oldArr[i] = newArr[i];
    
            } else if(oldArr.length > 0) {
                
                int noY = 0;

                for(int i = 0; i < newArr.length; i++) {

                    // Removing shifts every later cell down by one. Repeated removals must give
                    // positions in the already shortened array.
                    if(i != selfIndex) oldArr[i - noY] = newArr[i];

                    else noY++;    
                }
            } 
        }

        return oldArr;
    }

    /** Inserts a value at the index, or right after it when addThenShiftDown is set. **/
    private static int[] insertAt(int[] oldArr, int newValue, int arrLeftIndex, boolean addThenShiftDown) {

        int newArr[] = new int[oldArr.length + 1];

        if(addThenShiftDown){
                
            for(int i = 0; i <= arrLeftIndex; i++)
                
                newArr[i] = oldArr[i];
            
            newArr[arrLeftIndex + 1] = newValue;

            for(int i = arrLeftIndex+2; i < newArr.length; i++)
            
                newArr[i] = oldArr[i-1];
            
        } else {

            for(int i = 0; i < arrLeftIndex; i++)
                
                newArr[i] = oldArr[i];
            
            newArr[arrLeftIndex] = newValue;

            for(int i = arrLeftIndex+1; i < newArr.length; i++)
            
                newArr[i] = oldArr[i-1];
        }

        return newArr;
    }

    /** Finds groups of groupLength hand cards of the same value. **/
    private int[][] findGroups(int groupLength) {

        if(hand.length < groupLength) return null;

        int[][] multi = null;

        for(int i = hand.length - 1 ; i >= 0;) {

            int k = 0;

            /** Jokers are skipped. **/
            if(hand[i] > 51) {

                i--;
                continue;
            }
            
            for(int j = 1; j < groupLength; j++) {

                // Same values must be adjacent, as in the high-to-low hand.
                if((hand[i] > 51 ? hand[i] : hand[i] % 13) != 
                
                    (hand[i-j] > 51 ? hand[i-j] : hand[i-j] % 13)) {

                    k = 0;
                    
                    break;
                }

                k++;
            }
        
            /** Copy group's hand values. Shift i backward. **/
            if(k == groupLength - 1) {

                multi = resizeRows(multi, 1, groupLength, null);

                multi[multi.length - 1] = new int[groupLength];

                for(int j =0; j < multi[multi.length-1].length; j++)
            
                    multi[multi.length - 1][j] = hand[i - j];

                // Steps past the whole group so no card goes into two groups.
                i-=groupLength;

            } else i--;
         
            // Stops when too few cards remain before i to form a group, which also keeps hand[i-j]
            // in range.
            if(i < groupLength - 1) break;
        }

        return multi;
    }

    /** Sorts the pairs by the value of their first card. **/
    private void sortPairs(){
        
        if(pairs == null || pairs.length == 0) return;
        
        sortByFirstCard(pairs);
    }

    /** Sorts the hand into jokers, quads, triples, twin triples, runs, twin runs and pairs. **/
    public final void arrange() {
        
        /** Peel jokers off. **/
        if(hand.length > 1 && hand[0] == 53 && hand[1] == 52) {

            jokers = new int[]{ 53, 52 };
        
            int[] hand2 = hand;
            hand = new int[hand2.length - 2];

            for(int i = 0; i < hand.length; i++)

                hand[i] = hand2[i+2]; 
        }

        quads = findGroups(4);

        if(quads != null) hand = removeCards(quads, hand, 0);
        
        triples = findGroups(3);

        /** Remove from hand or nullify the triples array if it is empty. **/
        if(triples != null) {

            if(triples.length > 0) hand = removeCards(triples, hand, 0);
        
            else triples = null;
        } 

        int[][] tempSeq = null;

        /** Join triples of consecutive values into twin triples. **/
        if(triples != null && triples.length >= 2){
           
            // tempSeq keeps the original triples while triples itself is rebuilt with rows taken
            // out.
            tempSeq = triples;

            int i = 0;
           
            // Triples are found from the low end of the hand, so they rise in value. A triple of
            // value 12 ends the search.
            while(i < tempSeq.length - 1 && tempSeq[i+1][0] % 13 != 12) {

                if(tempSeq[i][0] % 13 + 1 != tempSeq[i+1][0] % 13){

                    /** Start a new row for the next twin triples. **/
                    if(twinTriples != null && twinTriples.length > 0 
                        && twinTriples[twinTriples.length-1].length > 0
                        && twinTriples[twinTriples.length-1][0] % 13 != 0)

                        twinTriples = resizeRows(twinTriples, 1, 0, null);

                    i++;
                    continue;
                }

                if(twinTriples == null) 
                
                    twinTriples = resizeRows(twinTriples, 1, 6, null);

                if(twinTriples[twinTriples.length-1].length == 0) 
                
                    twinTriples[twinTriples.length-1] = new int[6];

                if(twinTriples[twinTriples.length-1][0] == 0){

                    for(int j = 0; j < twinTriples[twinTriples.length-1].length; j++)

                        twinTriples[twinTriples.length-1][j] = tempSeq[(i + 1) - (j / 3)][j % 3];

                    /** Remove both triples, found by their first card, from triples. **/
                    int[] twinPair = new int[2];

                    for(int j = 0, k = 0; k < triples.length; k++) {
                       
                        if(triples[k][0] == tempSeq[i + j][0]) {  

                            twinPair[j++] = k;

                            if(j > 1) break;
                        }
                    }

                    // Both row indices are removed in one call, in ascending order.
                    triples = resizeRows(triples, -2, 0, twinPair);
                
                    i++;
                    continue;
                }

                /** Make room at the front of the row for the next triple. **/
                twinTriples = editRow(twinTriples,3,(twinTriples.length-1),null,false);

                for(int j = 0; j < 3; j++)
                
                    twinTriples[twinTriples.length - 1][j] = tempSeq[i + 1][j];
                
                for(int j = 0; j < triples.length; j++)

                    if(triples[j][0] == tempSeq[i + 1][0]) {
                
                        triples = resizeRows(triples, -1, 0, new int[]{j});
                    
                        break;
                    }

                // Stops once every triple has gone into twin triples.
                if(triples.length - 1 < 0) break;

                i++;
            }

            /** Drop an unused or empty last row. **/
            if(twinTriples != null) {

                if(twinTriples.length == 1) {

                    if (twinTriples[0][0] == 0) twinTriples = null;

                } else if(twinTriples[twinTriples.length-1].length == 0)

                    twinTriples = resizeRows(twinTriples, -1, 0, new int[]{twinTriples.length-1});
            }
        }

        // A threshold of 0 lets a run hold no extra cards beside its pairs and crossovers.
        int[] tempHand = rearrange(hand, 0);

        if(tempHand != null){
		
            hand = tempHand;
        
            extendRuns();
            mergeRuns();
        } 

        /** Try each triple's first card in the hand, to make runs with it. **/
        if (triples != null) {

            int[] extendedHand = null;
    
            tempHand = null;
            
            tempSeq = triples;

            for(int i = 0; i < tempSeq.length; i++) {

                for(int j = 0; j < hand.length; j++) {

                    // Only a hand card one value above or below the triple can sit next to it in a
                    // run. Jokers and value 12 are skipped.
                    if(hand[j] > 51 || hand[j] % 13 == 12
                        || hand[j] % 13 - 1 != tempSeq[i][0] % 13 && hand[j] % 13 + 1 != tempSeq[i][0] % 13)

                        continue;

                    // The triple's card is placed so the extended hand keeps its high-to-low
                    // order.
                    if(hand[j] % 13 > tempSeq[i][0] % 13)

                        extendedHand = insertAt(hand, tempSeq[i][0], j, true);

                    else extendedHand = insertAt(hand, tempSeq[i][0], j, false);

                    break;
                }

                if(extendedHand != null) {

                    // A threshold of 1 allows one more extra card in a run. The triple becomes a
                    // pair only when a run was taken.
                    tempHand = rearrange(extendedHand, 1);

                    extendedHand = null;
                }

                if(tempHand != null) {

                    hand = tempHand;

                    takePair(tempSeq[i]);

                    tempHand = null;
                }
            }
        }

        if(runs != null && runs.length > 0) {
            
            extendRuns();
        }
        
        tempSeq = null;
        
        if(runs != null && runs.length != 0 && triples != null && triples.length != 0 && hand.length != 0){
           
            /** Put a triple's first card at either end of a run, 
              * then the hand cards that follow it. **/
            int[][] newTriples = new int[runs.length][];

            int[][] tempHandInt = null;

            for(int i = 0; i < runs.length; i++) {

                tempHandInt = new int[runs.length][0];
 
                for(int j = 0; j < triples.length; j++) {

                    // The triple's value is one above the run's top, so its card goes in front.
                    if(runs[i][0] % 13 + 1 == triples[j][0] % 13) {

                        newTriples[i] = insertAt(runs[i], triples[j][0], 0, false);

                        final int stockFirst = newTriples[i].length;

                        for(int o = hand.length - 1; o >= 0; o--) {
  
                            if(hand[o] <= 51 && hand[o] % 13 != 12 
                                && newTriples[i][0] % 13+1 == hand[o] % 13) {
   
                                newTriples[i] = insertAt(newTriples[i], hand[o], 0, false);

                                tempHandInt = editRow(tempHandInt, 1, i, null, true);

                                tempHandInt[i][tempHandInt[i].length-1] = hand[o];
                            }
                        }

                        // The triple turns into a pair only when hand cards were added after its
                        // card; takePair takes it out of triples, so no other run uses it.
                        if(newTriples[i].length > stockFirst) takePair(triples[j]);
                        
                        if(tempHandInt[i].length > 0) {

                            hand = removeCards(tempHandInt, hand, 0);
                            tempHandInt = new int[runs.length][0];
                        }
                    }
                
                } for(int j = triples.length - 1; j >= 0; j--) {

                    // The triple's value is one below the run's lowest card, so its card goes at
                    // the end, after a front extension that took hand cards.
                    if(runs[i][runs[i].length-1] % 13 - 1 == triples[j][0] % 13) {

                            int[] base = newTriples[i] != null && newTriples[i].length - 1 > runs[i].length ? newTriples[i] : runs[i];

                            newTriples[i] = insertAt(base, triples[j][0], base.length - 1, true);

                            final int newTriplesStocked = newTriples[i].length;

                            for(int o = 0; o < hand.length; o++) {

                                if(hand[o] <= 51 && hand[o] % 13 != 12 
                                 && newTriples[i][newTriples[i].length - 1] % 13-1 == hand[o] % 13){
                                    
                                    newTriples[i] = insertAt(newTriples[i], hand[o], newTriples[i].length-1, true);

                                    tempHandInt = editRow(tempHandInt, 1, i, null, true);

                                    tempHandInt[i][tempHandInt[i].length-1] = hand[o];
                                }

                            }

                            if(newTriples[i].length > newTriplesStocked) takePair(triples[j]);

                            // A lone triple card at the end isn't kept beside a front extension.
                            else if(base != runs[i]) newTriples[i] = base;

                            if(tempHandInt[i].length > 0){
                                
                                hand = removeCards(tempHandInt, hand, 0);
                                
                                tempHandInt = new int[runs.length][0];
                            }
                    }
                }

                /** A single added card isn't kept. **/
                if(newTriples[i] != null && newTriples[i].length - 1 == runs[i].length) {
                    
                    newTriples[i] = null;
                }
            }

            boolean grown = false;

            for(int i = 0; i < newTriples.length; i++)

                if(newTriples[i] != null) {

                    runs[i] = newTriples[i];
                    grown = true;
                }

            // Grown runs may now meet the next run, so they are joined again.
            if(grown) mergeRuns();
        }

        if(runs != null) sortRuns();

        // Runs must be sorted first, since twins are only looked for between neighbouring rows.
        collectTwins();

        // Chains of pairs are found from the high end of the hand, so the twin runs are sorted as
        // the runs are, lowest first.
        if(twinRuns != null) sortByFirstCard(twinRuns);

        int[][] castAry = null;
        
        // Pairs are taken from what is left of the hand only after all runs and twins.
        if((castAry = findGroups(2)) != null) {
  
            if(castAry != null && castAry.length > 0) {
            
                hand = removeCards(castAry, hand, 0);
            
                for(int i = 0; i < castAry.length; i++)
            
                    updatePairs(-5, castAry[i]);
            }   
        }    
        
        sortPairs();
        
        arranged = true;
   
   }

    /** Adds newLength rows, the last one of newRowLen cells, or removes the rows 
      * listed in selfIndex when newLength is negative. A null array gives one row. **/
    private static int[][] resizeRows(int[][]oldArr, int newLength, int newRowLen, int[] selfIndex){
       
        // A null array gives a single row of newRowLen cells, whatever newLength is.
        if(oldArr == null) {
           
            oldArr = new int[1][newRowLen];
            
            return oldArr;    
        }

        int[][] deepCopy = new int[oldArr.length][];

        for(int r = 0; r < oldArr.length; r++)
            
            deepCopy[r] = oldArr[r];

        // Rows are shared with the old array, not copied, so edits to a row are seen through both.
        oldArr = new int[deepCopy.length + newLength][];

        if(newLength >= 0) {

            for(int r = 0; r < deepCopy.length; r++)

                oldArr[r] = deepCopy[r];

            oldArr[deepCopy.length] = new int[newRowLen];

        } else if(oldArr.length > 0) {
            
            int noY = 0;

            for(int i = 0; i < deepCopy.length; i++) {
     
                // selfIndex must list rows in ascending order; each match moves on to the next
                // index.
                if(i != selfIndex[noY < selfIndex.length ? noY : noY-1]) 

                        oldArr[i - noY] = deepCopy[i];

                else noY++;    
            }
        }

        return oldArr;
    }

    /** Grows one row by newLength cells, at its end or at its front, 
      * or removes the cells listed in selfIndex from it. **/
    public static int[][] editRow(int[][] oldArr, int newLength, int lastIndex, int[] selfIndex, boolean atFirstIndex) {
 
        int[][] oldArr2 = new int[oldArr.length][];

        for(int r = 0; r < oldArr.length; r++)

            oldArr2[r] = oldArr[r];
                    
        int noY = 0;

        // The row is replaced inside the array passed in, which is also returned.
        oldArr[lastIndex] = new int[oldArr2[lastIndex].length + newLength];
            
        if(newLength > 0) {
    
            // With atFirstIndex set, the new cells are at the end; otherwise the old cells shift
            // right and the new ones are in front.
            if(atFirstIndex) {

                for(int i = 0; i < oldArr2[lastIndex].length; i++)
                
                    oldArr[lastIndex][i] = oldArr2[lastIndex][i];
            
            } else for(int i = newLength;  i < oldArr[lastIndex].length; i++)
            
                    oldArr[lastIndex][i] = oldArr2[lastIndex][i - newLength]; 

        } else {
            
            for(int i = 0; i < oldArr2[lastIndex].length; i++) {

                // When cells are removed, selfIndex must be ascending positions within the row.
                if(i != selfIndex[noY < selfIndex.length ? noY : noY-1]) 

                    oldArr[lastIndex][i - noY] = oldArr2[lastIndex][i];

                else noY++;    
            }
        }

        return oldArr;
    } 

    /** Returns the cards without those held in the groups. **/
    private static int[] removeCards(int[][] groups, int[] cards, int unused){

        int total = 0, misses = 0, kept = 0;

        for(int j = 0; j < groups.length; j++)

            total += groups[j].length;    
               
        // The result is sized on every group card being in cards exactly once.
        int[] temp = new int[cards.length - total];
        
        for(int g = 0; g < cards.length; g++) {
    
            for(int h = 0; h < groups.length; h++)

                for(int i = 0; i < groups[h].length; i++) {

                    if(cards[g] != groups[h][i]) 
                            
                        misses++;
                }
               
            /** The card is kept if no group holds it. **/
            if(misses == total){
                    
                temp[kept] = cards[g];
                kept++;
            }
            
            misses = 0;
        }   

        cards = temp;

        return cards;       
    }

    public final int[][] getRuns() { return runs; }

    /** Removes a run, adds one, or removes the listed cards from a run. **/
    public final void updateRun(int index, int[] run, int[] positions){

        if(positions == null) {
           
            if (index >= 0) {

                // Removes the run at index. A negative index adds run and re-sorts instead.
                runs = resizeRows(runs, -1, 5, new int[]{index});

            } else {

                runs = resizeRows(runs, 1, run.length, null);
                runs[runs.length-1] = run;

                sortRuns();
            } 
        } else runs = editRow(runs, -positions.length, index, positions, false);
    }

    public final int[] getHand(){ return hand;}

    /** Removes the cells at the given positions, or adds a card and sorts the hand. **/
    public final void updateHand(int[] positions, int card) {

        if(positions != null) for(int i = 0; i < positions.length; i++){
            
            // Each entry is a position in the hand as it is after the removals before it.
            hand = resizeArray(hand, -1, positions[i]);
        
        } else {

            hand = resizeArray(hand, 1, -5);

            hand[hand.length-1] = card;
          
            /** Jokers first, then by value from high to low. **/
            if(hand.length != 0) 

                for(int i = 0; i < hand.length - 1; i++)

                    for(int j = 0; j < hand.length - i - 1; j++){

                    // Jokers go in front, higher joker first. Other cards go by value from high to
                    // low, which is the order the melding code walks.
                    if((hand[j] > 51 || hand[j+1] > 51) && hand[j] < hand[j+1] || 
                        hand[j] < 52 && hand[j+1] < 52 && hand[j] % 13 < hand[j+1] % 13) {

                        int modifiedHandI = hand[j];
                        
                        hand[j] = hand[j+1];
                        hand[j+1] = modifiedHandI;
                    }
                }
        }
    }
    
    /** Retrieves paired cards in second dimension. **/
    public final int[][] getPairs() {

        return pairs;
    }

    /** Removes a pair, or adds one and sorts the pairs. **/
    public final void updatePairs(int index, int[] pair) { 

        if(index >= 0){

            // A negative index adds pair and re-sorts instead.
            pairs = resizeRows(pairs, -1, 2, new int[]{index});
        
        } else {

            pairs = resizeRows(pairs, 1, 2, null);

            pairs[pairs.length-1] = pair;

            sortPairs(); 
        }
    }

    public final int[] getJokers() { return jokers;}

    /** Retrieves tripled cards in second dimension. **/
    public final int[][] getTriples() {

        return triples;
    }

    /** Removes a triple, or adds one. **/
    public final void updateTriples(int index, int[] triple) {

        if(index >= 0){
            
            triples = resizeRows(triples, -1, 0, new int[]{index});    
        
        } else { 

            triples = resizeRows(triples, 1, 3, null);

            triples[triples.length-1] = triple;
        } 
    }
    
    public final void removeQuad(int index){
        
        quads = resizeRows(quads, -1, 0, new int[]{index});
    }

    public final int[][] getTwinRuns(){ return twinRuns;}

    /** Removes a twin run, adds one, or removes the listed cards from one. **/
    public final void updateTwinRuns(int index, int[] twinRun, int[] positions) {
     
        if(positions == null) {
        
            if(index >= 0) {
            
                twinRuns = resizeRows(twinRuns, -1, 0, new int[]{index});
            
            } else {

                twinRuns = resizeRows(twinRuns, 1, twinRun.length, null);
                twinRuns[twinRuns.length-1] = twinRun;
            }
        }  else twinRuns = editRow(twinRuns, -positions.length, index, positions, false);
    }

    public final int[][] getTwinTriples(){ return twinTriples; }

    /** With a negative count, removes a row or all twin triples. Otherwise edits the row 
      * with the count's cells, taken from its start or its end. **/
	public final void updateTwinTriples(int index, int[][] args, int count, boolean fromStart){ 
	
		// A negative count with a negative index drops all twin triples.
		if(count < 0) {

			if (index >= 0) {
			
				twinTriples = resizeRows(twinTriples,-1,0,new int[]{index});

			} else twinTriples = null;

		} else {

		int[] indices = new int[count];

			if (fromStart) for (int z = 0; z < indices.length; z++) {
				 indices[z] = z;
			} else for (int z = 0; z < indices.length; z++)
				
				indices[z] = z + (twinTriples[index].length - count);
			
		twinTriples = editRow(twinTriples,-count,index,indices,false);
		}
	}
    
    public final int countPairs() {

        if (pairs != null) return pairs.length;
        
        else return 0;
    }

    public final int countTriples(){ 
        
        if(triples != null) return triples.length;

        else return 0;
    }
    
    public final int countTwinRuns(){
        
        int lengthAll = 0;

        if(twinRuns != null){

            for(int i = 0; i < twinRuns.length; i++) {

                // Each twin run is counted by its pairs, so a row of 6 cards counts 3.
                lengthAll += twinRuns[i].length / 2;
            }
        } else return 0;

        return lengthAll;
    }
    
	public final int countTwinTriples(){
        
        int lengthAll = 0;

        if (twinTriples != null) {
		
            for(int i = 0; i < twinTriples.length; i++) {

                // Each group of three cells is one triple.
                lengthAll += twinTriples[i].length / 3;
            }
        } else return 0;

        return lengthAll;
    }

    /** 
    @return
        The number of runs.
    **/
    public final int countRuns() {

        if(runs != null) return runs.length;

        else return 0;
    }

    public final int countHand(){ 

        if(hand != null) return hand.length;
      
        else return 0;
    }
    
    public final int countQuads() {

        if(quads != null) return quads.length;   
        else return 0;
    }

    public final int hasJokers(){ 
        
        if(jokers != null) return 1; 
        
        else return 0;
    }

    /** Counts the groups and single cards left, with twin triples 
      * and triples taking up single cards or pairs first. **/
    public final int countUngrouped(){

        int handadd = countHand();

        int pairsadd = countPairs();
        
        int twinTriplesadd = countTwinTriples();
        
        if(twinTriplesadd > 0){

            // Each triple inside a twin triple takes one single card first. With 3 single cards
            // and 2 such triples, 1 single card is left. Any triples still unmatched take up
            // pairs.
            if(handadd - twinTriplesadd >= 0){

                handadd -= twinTriplesadd;

                twinTriplesadd = 0;

            } else {

                twinTriplesadd -= handadd;

                handadd = 0;
            }    

            if(twinTriplesadd > 0){

                if(pairsadd - twinTriplesadd > 0){

                    pairsadd -= twinTriplesadd;
                
                } else {

                    pairsadd = 0;
                } 
            }
        }

        int triplesadd = countTriples();

        if(triplesadd > 0) {

            // Triples take single cards first, and pairs only when no single card is left.
            if(triplesadd > 0 && handadd > 0){

                if(handadd - triplesadd >= 0) {

                    handadd -= triplesadd;
                
                } else {
                
                    triplesadd -= handadd; 
                }    
            
            } else if(triplesadd > 0 && pairsadd > 0){
                
                if(pairsadd - triplesadd >= 0){
                    
                    pairsadd -= triplesadd;
                    
                }    else{
                        
                        triplesadd -= pairsadd; 
                    }
            }
        }
    
        // Twin triples count one per row here, and runs, quads and twin runs one per row. Both
        // jokers together count as one.
        int castAggregate = triplesadd + (twinTriples != null ? twinTriples.length : 0) + handadd + pairsadd;

        if(jokers != null) castAggregate++;

        if(quads != null) castAggregate += quads.length;

        if(twinRuns != null) castAggregate += twinRuns.length;

        return castAggregate + countRuns();
    }
}
