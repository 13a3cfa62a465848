package com.landadex.common;

/**
 * Card ranks in ascending order; the ordinal decides which card is "best". weight is what the card
 * counts in a hand.
 */
public enum Value {
	ACE(15), TWO(20), THREE(3), FOUR(4), FIVE(5), SIX(6), SEVEN(7), EIGHT(8), NINE(9), TEN(10), JACK(11), QUEEN(12), KING(13), JOKER(50);

	public final int weight;

	Value(int weight) {
		this.weight = weight;
	}
}
