/*
 * Picks meld plays and a discard card for the hand at turn.myPlace, reading the board, that hand,
 * its own melds and the discard pile through the shared Turn. calculateBestTurn builds one
 * rank-keyed map of MeldPlay entries in fixed stages: rank selection, optional use of the discard
 * top card, canasta completion with wilds, plays of threes, wild distribution and, when the plays
 * would not reach the configured canasta count, trimming by card count or by score. Every stage
 * mutates the same map and pops from the same wild list, so the stage order decides which plays
 * receive wilds first. findBestToDiscard runs on its own and walks a chain of fallbacks from
 * threes and lone cards down to any card. Player count, canasta count and rule flags are read from
 * the engine settings on each call.
 */
package com.pritavio.game.turns;

import com.badlogic.gdx.utils.Array;
import com.pritavio.game.models.card.Card;
import com.pritavio.game.models.holders.CardHolder;
import com.pritavio.game.models.piles.Pile;
import com.pritavio.game.util.UtilFunctions;
import com.pritavio.game.util.enums.BoardPlace;
import com.pritavio.game.util.enums.Rank;
import com.lib.engine.api.util.Supplier;
import com.lib.engine.engine.Engine;
import com.lib.engine.util.models.Pair;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.Stack;
import java.util.TreeMap;

class BestTurnCalculator {

    private final Turn turn;
    /**
     * Orders ranks by descending index, so a priority queue built with it polls the highest-index
     * rank first; iterating such a queue directly does not follow this order.
     */
    private final Comparator<Rank> rankReverseComparator;

    BestTurnCalculator(Turn turn) {
        this.turn = turn;
        this.rankReverseComparator = new Comparator<Rank>() {
            @Override
            public int compare(Rank cardRank1, Rank cardRank2) {
                return cardRank2.getIndex() - cardRank1.getIndex();
            }
        };
    }

    /**
     * maxCardCountForMelds is a hand-size limit when prioritiseSmallMelds is set and a score
     * allowance above the current melds' score otherwise. It only matters when the plays fail to
     * bring the canasta count up to the "canastas" setting, because trimming is skipped otherwise.
     */
    Play calculateBestTurn(boolean allowDiscard, boolean prioritiseSmallMelds, int maxCardCountForMelds,
                                  boolean shouldCreateCanastas, boolean redundantDiscardAllowed,
                                  boolean mayKeepLongMelds) {
        CardHolder myHand = turn.board.getCardHolders().get(turn.myPlace);
        CardHolder myMelds = turn.board.getCardHolders().get(turn.myMeldsPlace);
        // Ranks already on the table, or held three or more times, get a play right away; ranks
        // held exactly twice wait in the second queue for a wild or the discard card.
        Queue<Rank> extendRankQueue = new PriorityQueue<Rank>(4, rankReverseComparator);
        Queue<Rank> newMeldRankQueue = new PriorityQueue<Rank>(4, rankReverseComparator);
        // Twos are added before jokers and every later stage pops from the end, so jokers are
        // handed out before twos.
        Array<Card> wilds = new Array<Card>();
        SortedMap<Rank, MeldPlay> meldPlays = new TreeMap<Rank, MeldPlay>();

        if (myHand.hasCardsWithRank(Rank._2)) {
            wilds.addAll(myHand.getCardsByRank(Rank._2));
        }
        if (myHand.hasCardsWithRank(Rank.JOKER)) {
            wilds.addAll(myHand.getCardsByRank(Rank.JOKER));
        }

        fillMeldRanks(myHand, myMelds, newMeldRankQueue, extendRankQueue, !wilds.isEmpty());

        // Each extend rank starts as a play holding every hand card of that rank.
        for (Rank rank : extendRankQueue) {
            meldPlays.put(rank, convertToMeldPlay(myHand.getCardsByRank(rank)));
        }

        // Starts from the turn's own flag and is replaced only when the discard pile is pickable
        // and allowDiscard is set.
        boolean isDiscardPicked = turn.sendDiscardPile;
        if (allowDiscard && isDiscardPilePickable(myHand, myMelds, turn.board.getDiscardPile())) {
            isDiscardPicked = addDiscardTopCard(myHand, myMelds, newMeldRankQueue, extendRankQueue,
                    meldPlays, !wilds.isEmpty());
        }

        // Snapshot of plays longer than four cards, taken before wilds are added and trimming
        // runs. It holds copies of the plays, so later changes to a play don't show up here.
        SortedMap<Rank, MeldPlay> longMelds = null;
        // Only taken with fewer than two wilds in hand.
        if (mayKeepLongMelds && wilds.size < 2) {
            longMelds = new TreeMap<Rank, MeldPlay>();
            for (Map.Entry<Rank, MeldPlay> meldPlayEntry : meldPlays.entrySet()) {
                if (meldPlayEntry.getValue().play.size > 4) {
                    MeldPlay longMeldPlay = new MeldPlay();
                    longMeldPlay.play.addAll(meldPlayEntry.getValue().play);
                    longMelds.put(meldPlayEntry.getKey(), longMeldPlay);
                }
            }
        }

        // If can finish canastas, then do that.
        if (shouldCreateCanastas && !wilds.isEmpty()) {
            makeCanastas(meldPlays, myMelds, wilds);
        }

        // Threes are played as a group when there are at least three of them and, after all other
        // plays, fewer than two other cards would stay in hand. Example: 8 cards in hand, plays
        // using 4, pile not picked, three threes: 8 - 4 = 4 and 4 - 3 = 1, so the threes are
        // added.
        if (!meldPlays.containsKey(Rank._3)) {
            Array<Card> blackThreeCards = myHand.getCardsByRank(Rank._3);
            int cardsAfterPlay = cardsAfterPlay(meldPlays, myHand, isDiscardPicked);
            if (blackThreeCards != null && blackThreeCards.size > 2 &&
                    cardsAfterPlay - blackThreeCards.size < 2) {
                meldPlays.put(Rank._3, convertToMeldPlay(myHand.getCardsByRank(Rank._3)));
            }
        }

        if (!wilds.isEmpty()) {
            addWilds(meldPlays, myHand, myMelds, newMeldRankQueue, wilds, isDiscardPicked);
        }

        // Trimming runs only while the plays, added to the existing melds, stay short of the
        // required canastas. removeExcessPlays first keeps at least two cards in hand, and its
        // updated discard flag feeds the second trim.
        if (!areAfterPlayCanastasValid(meldPlays, myMelds)) {
            boolean newIsDiscardPicked = removeExcessPlays(meldPlays, myHand, myMelds, isDiscardPicked,
                    redundantDiscardAllowed);
            if (prioritiseSmallMelds) {
                removeRedundantPlaysByCardCount(meldPlays, myHand, myMelds, newIsDiscardPicked,
                        redundantDiscardAllowed, maxCardCountForMelds);
            } else {
                removeRedundantPlaysByScore(meldPlays, myHand, myMelds, newIsDiscardPicked,
                        redundantDiscardAllowed, maxCardCountForMelds);
            }
        }

        // A long play that trimming shortened or dropped is put back from its untouched copy. A
        // play that grew, for example through wilds, stays as it is.
        if (longMelds != null) {
            for (Map.Entry<Rank, MeldPlay> longMeldEntry : longMelds.entrySet()) {
                Rank longMeldRank = longMeldEntry.getKey();
                MeldPlay longMeldPlay = longMeldEntry.getValue();
                int longMeldSize = longMeldPlay.play.size;
                if (!meldPlays.containsKey(longMeldRank) || meldPlays.get(longMeldRank).play.size < longMeldSize) {
                    meldPlays.put(longMeldRank, longMeldPlay);
                }
            }
        }

        return new Play(meldPlays);
    }

    /**
     * Returns a card from the hand at turn.myPlace by trying, in order, a single card, threes,
     * lone unwanted naturals, a pair rank, the rank with the fewest own cards, any acceptable
     * natural, a two, a joker, any natural and finally a random card.
     */
    Card findBestToDiscard() {
        CardHolder myHand = turn.board.getCardHolders().get(turn.myPlace);
        if (myHand.cardCount() == 1) {
            return myHand.getAsArray().first();
        }

        CardHolder myMelds = turn.board.getCardHolders().get(turn.myMeldsPlace);
        int discardPileCount = turn.board.getDiscardPile().cardCount();
        // The hand that plays next: with four players an enemy hand is followed by a player hand
        // and the reverse, pairing first with second. With two players it is the other side's
        // first hand. It is only used to read that hand's card count.
        BoardPlace nextPlace;
        if (Engine.getEngine().getSettings().getInt("players") == 4) {
            if (turn.myPlace.isEnemy()) {
                nextPlace = turn.myPlace == BoardPlace.FIRST_ENEMY_HAND ?
                        BoardPlace.SECOND_PLAYER_HAND : BoardPlace.FIRST_PLAYER_HAND;
            } else {
                nextPlace = turn.myPlace == BoardPlace.FIRST_PLAYER_HAND ?
                        BoardPlace.FIRST_ENEMY_HAND : BoardPlace.SECOND_ENEMY_HAND;
            }
        } else {
            nextPlace = turn.myPlace.isEnemy() ? BoardPlace.FIRST_PLAYER_HAND : BoardPlace.FIRST_ENEMY_HAND;
        }

        // Discard a three when the pile holds more than two cards and the threes are not exactly three.
        if (myHand.hasCardsWithRank(Rank._3) &&
                myHand.getCardsByRank(Rank._3).size != 3 &&
                discardPileCount > 2) {
            return myHand.getCardsByRank(Rank._3).random();
        }

        // The opponents' melds, chosen by which side turn.myPlace is on.
        CardHolder nextMelds = turn.board.getCardHolders()
                .get(turn.myPlace.isEnemy() ? BoardPlace.PLAYER_MELDS : BoardPlace.ENEMY_MELDS);
        Set<Rank> bestRanksToMeld = new HashSet<Rank>();
        // Running minimum of hand plus own meld cards over the ranks seen so far;
        // Integer.MAX_VALUE makes the first held rank always qualify.
        int inHandCount = Integer.MAX_VALUE;

        // Ranks melded by the opponents are avoided, unless the next hand is nearly out
        // of cards while the opponents still lack the required canastas.
        boolean avoidEnemyMeldRanks = discardPileCount + turn.board.getCardHolders()
                .get(nextPlace).cardCount() > 1 ||
                nextMelds.getAllCanastasCount() >= Engine.getEngine().getSettings().getInt("canastas");

        Rank leastRankCards = null;
        Rank oneOfATypePossibleRank = null;
        for (Rank rank : Rank.NATURAL_RANKS) {
            if (myHand.hasCardsWithRank(rank)) {
                Array<Card> inHand = myHand.getCardsByRank(rank);
                Array<Card> inMelds = myMelds.getCardsByRank(rank);
                Array<Card> inNextMelds = nextMelds.getCardsByRank(rank);
                int totalCardCount = inHand.size + (inMelds != null ? inMelds.size : 0);
                // A rank the opponents hold exactly six times is one card short of the seven this
                // class counts as a canasta. It goes into bestRanksToMeld and is never picked in
                // the natural-card fallback below.
                if (totalCardCount < inHandCount) {
                    if (inNextMelds != null && inNextMelds.size == 6) {
                        bestRanksToMeld.add(rank);
                    } else {
                        inHandCount = totalCardCount;
                        leastRankCards = rank;
                    }
                }

                // If not black three and the other side does not have this card,
                // consider a one of a type card.
                if (((avoidEnemyMeldRanks && nextMelds.hasCardsWithRank(rank)) &&
                        rank != Rank._3) ||
                        (myMelds.hasCardsWithRank(rank) && rank != Rank._3) ||
                        ((rank == Rank._3) && discardPileCount <= 1)) {
                    continue;
                }

                // A lone acceptable card ends the search at once; only the first acceptable rank
                // held twice is remembered.
                if (inHand.size == 1) {
                    return inHand.first();
                } else if (oneOfATypePossibleRank == null && inHand.size == 2) {
                    oneOfATypePossibleRank = rank;
                }
            }
        }

        if (oneOfATypePossibleRank != null) {
            return myHand.getCardsByRank(oneOfATypePossibleRank).random();
        }

        // The fewest-cards rank is used only with fewer than ten cards in the pile, and only if it
        // is not an opponent rank being avoided, threes excepted.
        if (leastRankCards != null &&
                (!avoidEnemyMeldRanks || !nextMelds.hasCardsWithRank(leastRankCards) ||
                        leastRankCards == Rank._3) &&
                discardPileCount < 10) {
            return myHand.getCardsByRank(leastRankCards).random();
        }

        // Hand order decides among the remaining naturals. With ten or more cards in the pile,
        // opponent ranks are skipped while avoiding them.
        for (Card card : myHand.getAsArray()) {
            Rank cardRank = card.getRank();
            if (!card.isWild() && !bestRanksToMeld.contains(cardRank) &&
                    (discardPileCount < 10 || !avoidEnemyMeldRanks || !nextMelds.hasCardsWithRank(cardRank))) {
                return card;
            }
        }

        // Twos are given up before jokers.
        if (myHand.hasCardsWithRank(Rank._2)) {
            return myHand.getCardsByRank(Rank._2).random();
        } else if (myHand.hasCardsWithRank(Rank.JOKER)) {
            return myHand.getCardsByRank(Rank.JOKER).random();
        }

        for (Card card : myHand.getAsArray()) {
            if (!card.isWild()) {
                return card;
            }
        }

        // Only reached when every card is wild and no two or joker matched, or when the hand is
        // empty.
        return myHand.getAsArray().random();
    }

    /**
     * Returns whether the discard pile counts as picked. The top card joins an existing table
     * meld, completes a pair waiting in newMeldRankQueue, extends a hand-only play of three or
     * more, or, when wilds exist, queues a single held card. Wild tops and black threes are never
     * used.
     */
    private boolean addDiscardTopCard(CardHolder myHand, CardHolder myMelds, Queue<Rank> newMeldRankQueue,
                                             Queue<Rank> extendRankQueue, Map<Rank, MeldPlay> meldPlays,
                                             boolean mayCreateNewMelds) {
        Card card = turn.board.getDiscardPile().getTopCard();
        if (!card.isWild() && !UtilFunctions.isBlackThree(card)) {
            Rank rank = card.getRank();
            if (myMelds.hasCardsWithRank(rank)) {
                // A table meld of more than six cards is already a canasta; adding to it needs the
                // "top_card_on_canasta" setting.
                if (myMelds.getCardsByRank(rank).size > 6 &&
                        !Engine.getEngine().getSettings().getBoolean("top_card_on_canasta")) {
                    return false;
                }

                // Extend-queue ranks already have a play from calculateBestTurn, so the discard
                // card is appended. A table rank with no play gets a play of just the discard
                // card.
                if (extendRankQueue.contains(rank)) {
                    meldPlays.get(rank).play.add(Pair.of(BoardPlace.DISCARD_PILE, card));
                } else {
                    MeldPlay newMeldPlay = new MeldPlay();
                    newMeldPlay.play.add(Pair.of(BoardPlace.DISCARD_PILE, card));
                    meldPlays.put(rank, newMeldPlay);
                }
                return true;
            }
            // The pair leaves the queue here so that addWildsToShorts does not build a second play
            // for it.
            if (newMeldRankQueue.contains(rank)) {
                newMeldRankQueue.remove(rank);
                MeldPlay newMeldPlay = convertToMeldPlay(myHand.getCardsByRank(rank));
                newMeldPlay.play.add(Pair.of(BoardPlace.DISCARD_PILE, card));
                meldPlays.put(rank, newMeldPlay);
                return true;
            }
            if (meldPlays.containsKey(rank)) {
                meldPlays.get(rank).play.add(Pair.of(BoardPlace.DISCARD_PILE, card));
                return true;
            }
            // Queuing the single held rank lets addWildsToShorts build hand card, discard card and
            // one wild.
            if (mayCreateNewMelds && !card.isWild() && myHand.hasCardsWithRank(rank)) {
                newMeldRankQueue.add(rank);
                return true;
            }
        }

        return false;
    }

    /**
     * Spends wilds to bring plays and table melds to seven cards, favouring ranks whose table meld
     * is smallest. Table melds with no play get a temporary empty play; any such play that
     * receives no wild is removed again at the end.
     */
    private void makeCanastas(final SortedMap<Rank, MeldPlay> meldPlays, final CardHolder meldsHolder, Array<Card> wilds) {
        Queue<Rank> meldPlayQueue = new PriorityQueue<Rank>(4, new Comparator<Rank>() {
            @Override
            public int compare(Rank o1, Rank o2) {
                return UtilFunctions.arraySize(meldsHolder.getCardsByRank(o1)) -
                        UtilFunctions.arraySize(meldsHolder.getCardsByRank(o2));
            }
        });

        // Example: a table meld of 5 naturals plus a play of 1 natural gives 6; the meld can take
        // 6 more wilds and with 2 wilds in hand the estimate is 6 + 2 = 8 > 6, so the rank is
        // queued and filling stops once a wild brings it to 7.
        for (Map.Entry<Rank, MeldPlay> playEntry : meldPlays.entrySet()) {
            Rank rank = playEntry.getKey();
            MeldPlay playToAppend = playEntry.getValue();
            Array<Card> rankCards = meldsHolder.getCardsByRank(rank);
            int canastaCount = 0;

            if (rankCards != null) {
                int meldCount = rankCards.size + playToAppend.play.size;

                // Melds that are already canastas are not counted.
                if (meldCount < 7) {
                    canastaCount = meldCount + Math.min(canTakeWildCount(playToAppend, rankCards), wilds.size);
                }
            } else if (playToAppend.play.size < 7) {
                canastaCount += playToAppend.play.size;
                canastaCount += Math.min(canTakeWildCount(playToAppend, null), wilds.size);
            }

            if (canastaCount > 6) {
                meldPlayQueue.add(rank);
            }
        }

        // Ranks given a temporary empty play. Each one that gets a wild is taken off the stack.
        Stack<Rank> badRankStack = new Stack<Rank>();
        // Threes and ranks that already have a play are skipped.
        for (Map.Entry<Rank, Array<Card>> meldEntry : meldsHolder.getRankCards().entrySet()) {
            Rank meldRank = meldEntry.getKey();
            if (meldRank == Rank._3 || meldPlays.containsKey(meldRank)) {
                continue;
            }

            Array<Card> meldCards = meldEntry.getValue();
            boolean alreadyCanasta = meldCards.size > 6;
            if (!alreadyCanasta) {
                int wildsCount = Math.min(canTakeWildCount(null, meldCards), wilds.size);
                if (meldCards.size + wildsCount > 6) {
                    meldPlays.put(meldRank, new MeldPlay());
                    meldPlayQueue.add(meldRank);
                    badRankStack.add(meldRank);
                }
            }
        }

        while (!meldPlayQueue.isEmpty() && !wilds.isEmpty()) {
            Rank nextRank = meldPlayQueue.poll();
            MeldPlay nextMeldPlay = meldPlays.get(nextRank);
            Array<Card> nextRankCards = meldsHolder.getCardsByRank(nextRank);
            int canastaCount = nextMeldPlay.play.size + (nextRankCards == null ? 0 : nextRankCards.size);

            // Adds wilds one at a time until the list runs out, the meld can take no more, or the
            // count reaches seven.
            while (true) {
                nextMeldPlay.play.add(Pair.of(turn.myPlace, wilds.pop()));
                ++canastaCount;

                if (wilds.isEmpty() || !canTakeWild(nextMeldPlay, nextRankCards) || canastaCount >= 7) {
                    break;
                }
            }

            badRankStack.remove(nextRank);
        }

        if (!badRankStack.isEmpty()) {
            while (!badRankStack.isEmpty()) {
                meldPlays.remove(badRankStack.pop());
            }
        }
    }

    /**
     * Hands out wilds in three passes: short new melds, then existing plays, then any table meld
     * still able to take one. Leftover wilds go onto a play of threes if fewer than two cards
     * would remain in hand.
     */
    private void addWilds(SortedMap<Rank, MeldPlay> meldPlays, CardHolder myHand, CardHolder myMelds,
                                 Queue<Rank> newMeldRankQueue, Array<Card> wilds, boolean isDiscardPicked) {
        addWildsToShorts(meldPlays, myHand, newMeldRankQueue, wilds);
        addWildsToMeldPlays(meldPlays, myMelds, wilds);
        addWildsWhileCan(meldPlays, myMelds, wilds);

        int cardsAfterTurn = cardsAfterPlay(meldPlays, myHand, isDiscardPicked);
        if (!wilds.isEmpty() && meldPlays.containsKey(Rank._3) && cardsAfterTurn < 2) {
            MeldPlay blocker = meldPlays.get(Rank._3);
            // canTakeWild is checked before the first pop, so a full threes play gets nothing.
            if (canTakeWild(blocker, null)) {
                while (true) {
                    blocker.play.add(Pair.of(turn.myPlace, wilds.pop()));

                    if (wilds.isEmpty() || !canTakeWild(blocker, null)) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * First gives priority to one held card matching the discard top, building hand card, discard
     * card and a wild; at most one such play is built. Then every remaining queued rank gets its
     * hand cards plus one wild while wilds last.
     */
    private void addWildsToShorts(SortedMap<Rank, MeldPlay> meldPlays, CardHolder myHand,
                                         Queue<Rank> newMeldRankQueue, Array<Card> wilds) {
        // Ranks polled but not used in the first pass are held here and requeued. The rank that
        // was built is not requeued.
        Queue<Rank> rejectRanks = new PriorityQueue<Rank>();

        while (!wilds.isEmpty() && !newMeldRankQueue.isEmpty()) {
            Rank nextRank = newMeldRankQueue.poll();
            MeldPlay nextMeldPlay = convertToMeldPlay(myHand.getCardsByRank(nextRank));
            if (nextMeldPlay.play.size == 1) {
                Card first = nextMeldPlay.play.first().getSecond();
                Rank firstRank = first.getRank();

                if (firstRank == turn.board.getDiscardPile().getTopCard().getRank()) {
                    nextMeldPlay.play.add(Pair.of(BoardPlace.DISCARD_PILE, turn.board.getDiscardPile().getTopCard()));
                    nextMeldPlay.play.add(Pair.of(turn.myPlace, wilds.pop()));
                    meldPlays.put(nextRank, nextMeldPlay);
                    break;
                }
            }
            rejectRanks.add(nextRank);
        }
        newMeldRankQueue.addAll(rejectRanks);

        // Each remaining queued rank gets exactly one wild.
        while (!wilds.isEmpty() && !newMeldRankQueue.isEmpty()) {
            Rank nextRank = newMeldRankQueue.poll();
            MeldPlay nextMeldPlay = convertToMeldPlay(myHand.getCardsByRank(nextRank));
            nextMeldPlay.play.add(Pair.of(turn.myPlace, wilds.pop()));
            meldPlays.put(nextRank, nextMeldPlay);
        }
    }

    /**
     * Repeatedly picks a play, shortest for FIRST_PLAYER_HAND and longest for other places, and
     * fills it with wilds until it can take no more. Stops when wilds run out or every play has
     * been handled.
     */
    private void addWildsToMeldPlays(SortedMap<Rank, MeldPlay> meldPlays, CardHolder myMelds, Array<Card> wilds) {
        if (meldPlays.isEmpty() || wilds.isEmpty()) {
            return;
        }

        Set<Rank> badRankList = new HashSet<Rank>();
        while (true) {
            if (wilds.isEmpty() || badRankList.size() == meldPlays.size()) {
                break;
            }

            Rank currentRank = null;
            if (turn.myPlace == BoardPlace.FIRST_PLAYER_HAND) {
                currentRank = findShortestValueRank(meldPlays, myMelds, badRankList);
            } else {
                currentRank = findLongestValueRank(meldPlays, myMelds, badRankList);
            }
            MeldPlay meldPlay = meldPlays.get(currentRank);
            // For FIRST_PLAYER_HAND with existing melds, filling stops once the chosen play's
            // score is no higher than the wilds it would take. Pops take from the end, so the
            // scores are summed from the end of the list.
            if (turn.myPlace == BoardPlace.FIRST_PLAYER_HAND && myMelds.hasMeld()) {
                // Score of the wilds that would be taken from the end of the wild list.
                int wildsToAdd = Math.min(wilds.size, canTakeWildCount(meldPlay, myMelds.getCardsByRank(currentRank)));
                int wildsScore = 0;
                for (int i = wilds.size - 1; wildsToAdd > 0; wildsToAdd--, i--) {
                    wildsScore += wilds.get(i).getScore();
                }
                if (meldPlay.calculateScore() <= wildsScore) {
                    break;
                }
            }

            // The rank is marked before filling, so each play gets at most one batch of wilds.
            badRankList.add(currentRank);

            while (true) {
                meldPlay.play.add(Pair.of(turn.myPlace, wilds.pop()));
                if (wilds.isEmpty() || !canTakeWild(meldPlay, myMelds.getCardsByRank(currentRank))) {
                    break;
                }
            }
        }
    }

    /**
     * Each pass gives one wild to the first table meld, in the holder's rank order, that can still
     * take one after any pending play is counted, then rescans. A play is created if the meld had
     * none. Threes are skipped.
     */
    private void addWildsWhileCan(SortedMap<Rank, MeldPlay> meldPlays, CardHolder myMelds, Array<Card> wilds) {
        while (true) {
            boolean shouldContinue = !wilds.isEmpty();
            if (!shouldContinue) {
                break;
            }
            shouldContinue = false;
            for (Map.Entry<Rank, Array<Card>> meldEntry : myMelds.getRankCards().entrySet()) {
                Rank meldRank = meldEntry.getKey();
                if (meldRank == Rank._3) {
                    continue;
                }
                Array<Card> meldCards = meldEntry.getValue();
                if (canTakeWild(meldPlays.get(meldRank), meldCards)) {
                    MeldPlay meldPlay;
                    if (meldPlays.containsKey(meldRank)) {
                        meldPlay = meldPlays.get(meldRank);
                    } else {
                        meldPlay = new MeldPlay();
                        meldPlays.put(meldRank, meldPlay);
                    }
                    meldPlay.play.add(Pair.of(turn.myPlace, wilds.pop()));
                    shouldContinue = true;
                    break;
                }
            }
            if (!shouldContinue) {
                break;
            }
        }
    }

    /**
     * Runs only while the plays would leave at most one card in hand. It first drops the threes
     * play, then removes plays with discard plays allowed as given, then once more with that flag
     * inverted. Returns the updated discard-picked flag.
     */
    private boolean removeExcessPlays(SortedMap<Rank, MeldPlay> meldPlays, CardHolder myHand, CardHolder myMelds,
                                             boolean isDiscardPicked, boolean allowRedundantDiscard) {
        if (!meldPlays.isEmpty() && cardsAfterPlay(meldPlays, myHand, isDiscardPicked) <= 1) {
            meldPlays.remove(Rank._3);
            if (!meldPlays.isEmpty() && cardsAfterPlay(meldPlays, myHand, isDiscardPicked) < 2) {
                isDiscardPicked = removePlays(meldPlays, myHand, myMelds, isDiscardPicked, allowRedundantDiscard, 1);
            }

            if (!meldPlays.isEmpty() && cardsAfterPlay(meldPlays, myHand, isDiscardPicked) < 2) {
                return removePlays(meldPlays, myHand, myMelds, isDiscardPicked, !allowRedundantDiscard, 1);
            }
        }
        return isDiscardPicked;
    }

    /**
     * Same pattern with a configurable limit: while the hand would keep at most
     * maxCardCountForMelds cards, the threes play is dropped and further plays are trimmed or
     * removed.
     */
    private void removeRedundantPlaysByCardCount(SortedMap<Rank, MeldPlay> meldPlays, CardHolder myHand,
                                                 CardHolder myMelds, boolean isDiscardPicked,
                                                 boolean allowRedundantDiscard, int maxCardCountForMelds) {
        if (!meldPlays.isEmpty() && cardsAfterPlay(meldPlays, myHand, isDiscardPicked) <= maxCardCountForMelds) {
            meldPlays.remove(Rank._3);
            if (!meldPlays.isEmpty() && cardsAfterPlay(meldPlays, myHand, isDiscardPicked) <= maxCardCountForMelds) {
                removePlays(meldPlays, myHand, myMelds, isDiscardPicked, allowRedundantDiscard, maxCardCountForMelds);
            }
        }
    }

    /**
     * maxScoreForMelds is added to the current melds' score to form the target. Plays are trimmed
     * or removed, lowest score first, until the total reaches the target.
     */
    private void removeRedundantPlaysByScore(final SortedMap<Rank, MeldPlay> meldPlays, CardHolder myHand,
                                                    final CardHolder myMelds, boolean isDiscardPicked,
                                                    boolean allowRedundantDiscard, int maxScoreForMelds) {
        final int maxScore = maxScoreForMelds + myMelds.calculateScore();
        if (!meldPlays.isEmpty() && scoreAfterPlay(meldPlays, myMelds) > maxScore) {
            Queue<Rank> meldRankQueue = new PriorityQueue<Rank>(meldPlays.size(), new MeldScoreComparator(meldPlays, allowRedundantDiscard));
            meldRankQueue.addAll(meldPlays.keySet());
            Rank rank = null;
            Array<Pair<BoardPlace, Card>> added = null;
            // Trimming stops as soon as the total score is at or below the target.
            Supplier<Boolean> continueDumpCondition = new Supplier<Boolean>() {
                @Override
                public Boolean get() {
                    return !meldPlays.isEmpty() && scoreAfterPlay(meldPlays, myMelds) <= maxScore;
                }
            };

            while (true) {
                rank = meldRankQueue.poll();
                MeldPlay meldPlay = meldPlays.get(rank);
                added = removeRedundantRankCards(meldPlay, myMelds, rank, continueDumpCondition);

                boolean shouldContinue = !meldPlays.isEmpty() &&
                        scoreAfterPlay(meldPlays, myMelds) > maxScore;
                if (!shouldContinue) {
                    break;
                }

                // A discard play stays when discard plays may not be removed, and the loop ends if
                // it is the only play left.
                boolean isDiscardPlay = meldPlay.isDiscardPlay();
                if (isDiscardPlay && !allowRedundantDiscard) {
                    if (meldPlays.size() == 1) {
                        break;
                    }
                } else {
                    meldPlays.remove(rank);

                    if (isDiscardPicked && isDiscardPlay) {
                        isDiscardPicked = false;
                    }
                }

                shouldContinue = !meldPlays.isEmpty() && !meldRankQueue.isEmpty() &&
                        scoreAfterPlay(meldPlays, myMelds) > maxScore;

                if (!shouldContinue) {
                    break;
                }
            }

            // With no exact hit, the last handled play is rebuilt from its untrimmed copy,
            // recreating its entry if it was removed, and trimmed again. If that lands below the
            // target, the untrimmed copy is put back instead.
            if (scoreAfterPlay(meldPlays, myMelds) != maxScore) {
                MeldPlay meldPlay = meldPlays.get(rank);
                if (meldPlay == null) {
                    meldPlay = new MeldPlay();
                    meldPlays.put(rank, meldPlay);
                }
                meldPlay.play = new Array<Pair<BoardPlace, Card>>(added);
                removeRedundantRankCards(meldPlay, myMelds, rank, continueDumpCondition);
                if (scoreAfterPlay(meldPlays, myMelds) < maxScore) {
                    meldPlay.play = added;
                }
            }
        }

        // In two-player games with "discard_start_frozen" set and the minimum meld score not yet
        // reached, plays are also trimmed so that more than five cards stay in hand. This runs
        // even when the score check above did nothing.
        if (Engine.getEngine().getSettings().getBoolean("discard_start_frozen") &&
                Engine.getEngine().getSettings().getInt("players") == 2 &&
                !turn.currentScoreSatisfiesMinMeld()) {
            removeRedundantPlaysByCardCount(meldPlays, myHand, myMelds, isDiscardPicked,
                    allowRedundantDiscard, 5);
        }
    }

    /**
     * Trims, then removes, plays from lowest score upward until more than maxNumberOfCards cards
     * would stay in hand. Discard plays sort last unless discardPlaysAllowed is set. Returns
     * whether the discard pile still counts as picked.
     */
    private boolean removePlays(final SortedMap<Rank, MeldPlay> meldPlays, final CardHolder myHand, final CardHolder myMelds,
                                       boolean discardPileIsPicked, boolean discardPlaysAllowed, final int maxNumberOfCards) {
        Queue<Rank> meldRankQueue = new PriorityQueue<Rank>(meldPlays.size(), new MeldScoreComparator(meldPlays, discardPlaysAllowed));
        meldRankQueue.addAll(meldPlays.keySet());

        // A one-element array so the anonymous condition below sees updates to the flag made
        // inside the loop.
        final boolean[] discardPileIsPickedReference = new boolean[] {discardPileIsPicked};
        while (true) {
            Rank rank = meldRankQueue.poll();
            MeldPlay meldPlay = meldPlays.get(rank);
            removeRedundantRankCards(meldPlay, myMelds, rank, new Supplier<Boolean>() {
                @Override
                public Boolean get() {
                    return !meldPlays.isEmpty() && cardsAfterPlay(meldPlays, myHand, discardPileIsPickedReference[0]) > maxNumberOfCards;
                }
            });

            boolean shouldContinue = !meldPlays.isEmpty() && cardsAfterPlay(meldPlays, myHand, discardPileIsPickedReference[0]) <= maxNumberOfCards;
            if (!shouldContinue) {
                break;
            }
            boolean isDiscardPlay = meldPlay.isDiscardPlay();

            // A discard play that may not be removed stays trimmed; the loop moves on unless it is
            // the only play left.
            if (isDiscardPlay && !discardPlaysAllowed) {
                if (meldPlays.size() == 1) {
                    break;
                }
            } else {
                meldPlays.remove(rank);

                if (discardPileIsPickedReference[0] && isDiscardPlay) {
                    discardPileIsPickedReference[0] = false;
                }
            }

            shouldContinue = !meldPlays.isEmpty() && !meldRankQueue.isEmpty() && cardsAfterPlay(meldPlays, myHand, discardPileIsPickedReference[0]) <= maxNumberOfCards;
            if (!shouldContinue) {
                break;
            }
        }

        return discardPileIsPickedReference[0];
    }

    /**
     * Shrinks a play until continueRemovingCondition holds or a floor is reached. Twos go first,
     * then jokers, then cards from the end. Returns a copy of the play taken before any change.
     */
    private Array<Pair<BoardPlace, Card>> removeRedundantRankCards(MeldPlay meldPlay,
                                                                          CardHolder myMelds, Rank rank,
                                                                          Supplier<Boolean> continueRemovingCondition) {
        Array<Pair<BoardPlace, Card>> initialAdded = new Array<Pair<BoardPlace, Card>>(meldPlay.play);
        // The floor is 1 for a rank already on the table with more than one card in the play, 3
        // for a new meld of four or more cards; any other play is left untouched. Example: a new
        // five-card play of three naturals and two twos loses the twos first and never drops below
        // three cards.
        int min = meldPlay.play.size > 1 && myMelds.hasCardsWithRank(rank) ? 1 :
                (meldPlay.play.size > 3 ? 3 : -1);

        if (min == -1) {
            return initialAdded;
        }

        for (Rank wildRank : new Rank[] { Rank._2, Rank.JOKER }) {
            iterateAdded : while (true) {
                boolean iterate = true;

                // The condition is checked before each removal, so nothing is removed when it
                // already holds.
                while (iterate && meldPlay.play.size > min && !continueRemovingCondition.get()) {
                    for (int i = 0; i < meldPlay.play.size; i++) {
                        if (meldPlay.play.get(i).getSecond().getRank() == wildRank) {
                            meldPlay.play.removeIndex(i);
                            continue iterateAdded;
                        }
                    }

                    iterate = false;
                }

                break;
            }
        }
        while (meldPlay.play.size > min && !continueRemovingCondition.get()) {
            meldPlay.play.pop();
        }

        return initialAdded;
    }

    /**
     * Sorts natural ranks held in hand into the two queues. Table ranks other than threes go to
     * extend. Otherwise a rank held three or more times goes to extend, and one held exactly twice
     * goes to new melds only with wilds available or when it matches the discard top.
     */
    private void fillMeldRanks(CardHolder myHand, CardHolder myMelds, Queue<Rank> newMeldRankQueue,
                                      Queue<Rank> extendRankQueue, boolean mayCreateNewMelds) {
        Pile discardPile = turn.board.getDiscardPile();
        Rank discardRank =  discardPile.isEmpty() ? null : discardPile.getTopCard().getRank();

        for (Rank rank : Rank.NATURAL_RANKS) {
            if (myHand.hasCardsWithRank(rank)) {
                if (rank != Rank._3 && myMelds.hasCardsWithRank(rank)) {
                    extendRankQueue.add(rank);
                } else {
                    int count = myHand.getCardsByRank(rank).size;
                    // Threes qualify only if at most one other card would stay in hand. Example:
                    // three threes in a four-card hand give 4 - 3 = 1, so they are queued.
                    if (count >= 2 && (rank != Rank._3 || myHand.cardCount() - count <= 1)) {
                        if (count < 3) {
                            if (mayCreateNewMelds || rank == discardRank) {
                                newMeldRankQueue.add(rank);
                            }
                        } else {
                            extendRankQueue.add(rank);
                        }
                    }
                }
            }
        }
    }

    /**
     * Tags every card as coming from turn.myPlace.
     */
    private MeldPlay convertToMeldPlay(Array<Card> cards) {
        MeldPlay meldPlay = new MeldPlay();
        for (Card card : cards) {
            meldPlay.play.add(Pair.of(turn.myPlace, card));
        }
        return meldPlay;
    }

    /**
     * Among unmarked plays, returns the one with the most cards counting its table meld; ties go
     * to the higher play score. Plays with no table meld count only if they can take a wild.
     * Returns null when no play qualifies.
     */
    private Rank findLongestValueRank(SortedMap<Rank, MeldPlay> meldPlays, CardHolder myMelds, Set<Rank> badRankList) {
        int maxVal = -1;
        Rank maxRank = null;
        int meldScore;
        int maxScore = -1;

        for (Map.Entry<Rank, MeldPlay> meldPlayEntry : meldPlays.entrySet()) {
            MeldPlay meldPlay = meldPlayEntry.getValue();
            Rank rank = meldPlayEntry.getKey();
            if (badRankList.contains(rank)) {
                continue;
            }

            if (myMelds.hasCardsWithRank(rank)) {
                int meldSize = meldPlay.play.size + myMelds.getCardsByRank(rank).size;
                meldScore = meldPlay.calculateScore();
                if (meldSize > maxVal || (meldSize == maxVal && meldScore > maxScore)) {
                    maxRank = rank;
                    maxScore = meldScore;
                    maxVal = meldSize;
                }
            } else if (canTakeWild(meldPlay, null)) {
                meldScore = meldPlay.calculateScore();
                if (meldPlay.play.size > maxVal || (meldPlay.play.size == maxVal && meldScore > maxScore)) {
                    maxVal = meldPlay.play.size;
                    maxRank = rank;
                    maxScore = meldScore;
                }
            }
        }

        return maxRank;
    }

    /**
     * Like findLongestValueRank but takes the fewest cards; ties keep the earlier rank in map
     * order and score is ignored.
     */
    private Rank findShortestValueRank(SortedMap<Rank, MeldPlay> meldPlays, CardHolder myMelds, Set<Rank> badRankList) {
        int minVal = Integer.MAX_VALUE;
        Rank minRank = null;

        for (Map.Entry<Rank, MeldPlay> meldPlayEntry : meldPlays.entrySet()) {
            MeldPlay meldPlay = meldPlayEntry.getValue();
            Rank rank = meldPlayEntry.getKey();
            if (badRankList.contains(rank)) {
                continue;
            }

            if (myMelds.hasCardsWithRank(rank)) {
                if (meldPlay.play.size + myMelds.getCardsByRank(rank).size < minVal) {
                    minVal = meldPlay.play.size + myMelds.getCardsByRank(rank).size;
                    minRank = rank;
                }
            } else if (canTakeWild(meldPlay, null) && meldPlay.play.size < minVal) {
                minVal = meldPlay.play.size;
                minRank = rank;
            }
        }

        return minRank;
    }

    private boolean canTakeWild(MeldPlay meldPlay, Array<Card> meldCards) {
        return canTakeWildCount(meldPlay, meldCards) > 0;
    }

    /**
     * Wilds may be added until they match the naturals, counting both the play and the table meld.
     * Example: 3 naturals and 1 wild give 3 - 1 = 2; more wilds than naturals give 0.
     */
    private int canTakeWildCount(MeldPlay meldPlay, Array<Card> meldCards) {
        int wildCount = 0;
        int naturalCount = 0;
        if (meldPlay != null) {
            for (Pair<BoardPlace, Card> pair : meldPlay.play) {
                if (pair.getSecond().isWild()) {
                    ++wildCount;
                } else {
                    ++naturalCount;
                }
            }
        }
        if (meldCards != null) {
            for (Card card : meldCards) {
                if (card.isWild()) {
                    ++wildCount;
                } else {
                    ++naturalCount;
                }
            }
        }
        return Math.max(naturalCount - wildCount, 0);
    }

    private int calculateCardCount(Map<Rank, MeldPlay> meldPlays) {
        int count = 0;
        for (MeldPlay meldPlay : meldPlays.values()) {
            count += meldPlay.play.size;
        }
        return count;
    }

    private int calculateScore(Map<Rank, MeldPlay> meldPlays) {
        int score = 0;
        for (MeldPlay meldPlay : meldPlays.values()) {
            score += meldPlay.calculateScore();
        }
        return score;
    }

    private boolean areAfterPlayCanastasValid(SortedMap<Rank, MeldPlay> meldPlays, CardHolder myMelds) {
        return canastasAfterPlay(myMelds, meldPlays) >= Engine.getEngine().getSettings().getInt("canastas");
    }

    /**
     * Starts from the canastas already on the table and adds one for each play that brings a table
     * meld of under seven to more than six, or a new play of more than six cards.
     */
    private int canastasAfterPlay(CardHolder myMelds, Map<Rank, MeldPlay> addedCards) {
        int totalCanastas = myMelds.getAllCanastasCount();
        for (Map.Entry<Rank, MeldPlay> meldPlayEntry : addedCards.entrySet()) {
            Rank rank = meldPlayEntry.getKey();
            if (myMelds.hasCardsWithRank(rank)) {
                int myMeldsCount = myMelds.getCardsByRank(rank).size;
                if (meldPlayEntry.getValue().play.size + myMeldsCount > 6 && myMeldsCount < 7) {
                    ++totalCanastas;
                }
            } else if (meldPlayEntry.getValue().play.size > 6) {
                ++totalCanastas;
            }
        }

        return totalCanastas;
    }

    /**
     * Hand size minus the cards in all plays, plus the whole pile when it is picked. A discard
     * card inside a play is subtracted once and counted once in the pile, so it cancels out.
     * Example: hand 10, plays of 6 cards including the discard top, pile of 4 picked: 10 - 6 + 4 =
     * 8.
     */
    private int cardsAfterPlay(SortedMap<Rank, MeldPlay> meldPlays, CardHolder myHand, boolean isDiscardPicked) {
        return myHand.cardCount() - calculateCardCount(meldPlays) + (isDiscardPicked ? turn.board.getDiscardPile().cardCount() : 0);
    }

    private int scoreAfterPlay(SortedMap<Rank, MeldPlay> meldPlays, CardHolder myMelds) {
        return myMelds.calculateScore() + calculateScore(meldPlays);
    }

    /**
     * The pile needs a natural top card, and either an existing meld or the "discard_start_frozen"
     * setting off. If the pile holds any wild, the hand must also hold at least two naturals
     * matching the top.
     */
    private boolean isDiscardPilePickable(CardHolder myHand, CardHolder myMelds, Pile discardPile) {
        return !discardPile.isEmpty() && !discardPile.getTopCard().isWild() &&
                (myMelds.hasMeld() || !Engine.getEngine().getSettings().getBoolean("discard_start_frozen")) &&
                (!discardPile.hasWildCards() || myHand.getNaturalsCountMatchingCard(discardPile.getTopCard()) > 1);
    }

    /**
     * Orders ranks by ascending score of their play. When removeDiscard is false, discard plays
     * get 1000 added so they are polled after every other play. It reads the live map, so scores
     * are taken from the plays as they stand when the queue compares them.
     */
    private static class MeldScoreComparator implements Comparator<Rank> {

        private final SortedMap<Rank, MeldPlay> meldPlays;
        private final boolean removeDiscard;

        private MeldScoreComparator(SortedMap<Rank, MeldPlay> meldPlays, boolean removeDiscard) {
            this.meldPlays = meldPlays;
            this.removeDiscard = removeDiscard;
        }

        @Override
        public int compare(Rank rank1, Rank rank2) {
            return getMeldPlayScore(meldPlays.get(rank1)) - getMeldPlayScore(meldPlays.get(rank2));
        }

        private int getMeldPlayScore(MeldPlay meldPlay) {
            return meldPlay.calculateScore() + (removeDiscard || !meldPlay.isDiscardPlay() ? 0 : 1000);
        }
    }
}
