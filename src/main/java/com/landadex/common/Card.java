package com.landadex.common;

/**
 * The 52 cards and the two jokers of the Joker mode. show, dragable and isOnTable are one shared
 * state per card, seen by every user of the constant.
 */
public enum Card {
	ACE_CLUB(Value.ACE, Color.CLUB), TWO_CLUB(Value.TWO, Color.CLUB), THREE_CLUB(Value.THREE, Color.CLUB), FOUR_CLUB(Value.FOUR, Color.CLUB), FIVE_CLUB(Value.FIVE, Color.CLUB), SIX_CLUB(Value.SIX, Color.CLUB), SEVEN_CLUB(Value.SEVEN, Color.CLUB), EIGHT_CLUB(Value.EIGHT, Color.CLUB), NINE_CLUB(Value.NINE, Color.CLUB), TEN_CLUB(Value.TEN, Color.CLUB), JACK_CLUB(Value.JACK, Color.CLUB), QUEEN_CLUB(Value.QUEEN, Color.CLUB), KING_CLUB(Value.KING, Color.CLUB),
	ACE_HEART(Value.ACE, Color.HEART), TWO_HEART(Value.TWO, Color.HEART), THREE_HEART(Value.THREE, Color.HEART), FOUR_HEART(Value.FOUR, Color.HEART), FIVE_HEART(Value.FIVE, Color.HEART), SIX_HEART(Value.SIX, Color.HEART), SEVEN_HEART(Value.SEVEN, Color.HEART), EIGHT_HEART(Value.EIGHT, Color.HEART), NINE_HEART(Value.NINE, Color.HEART), TEN_HEART(Value.TEN, Color.HEART), JACK_HEART(Value.JACK, Color.HEART), QUEEN_HEART(Value.QUEEN, Color.HEART), KING_HEART(Value.KING, Color.HEART),
	ACE_SPADE(Value.ACE, Color.SPADE), TWO_SPADE(Value.TWO, Color.SPADE), THREE_SPADE(Value.THREE, Color.SPADE), FOUR_SPADE(Value.FOUR, Color.SPADE), FIVE_SPADE(Value.FIVE, Color.SPADE), SIX_SPADE(Value.SIX, Color.SPADE), SEVEN_SPADE(Value.SEVEN, Color.SPADE), EIGHT_SPADE(Value.EIGHT, Color.SPADE), NINE_SPADE(Value.NINE, Color.SPADE), TEN_SPADE(Value.TEN, Color.SPADE), JACK_SPADE(Value.JACK, Color.SPADE), QUEEN_SPADE(Value.QUEEN, Color.SPADE), KING_SPADE(Value.KING, Color.SPADE),
	ACE_DIAMOND(Value.ACE, Color.DIAMOND), TWO_DIAMOND(Value.TWO, Color.DIAMOND), THREE_DIAMOND(Value.THREE, Color.DIAMOND), FOUR_DIAMOND(Value.FOUR, Color.DIAMOND), FIVE_DIAMOND(Value.FIVE, Color.DIAMOND), SIX_DIAMOND(Value.SIX, Color.DIAMOND), SEVEN_DIAMOND(Value.SEVEN, Color.DIAMOND), EIGHT_DIAMOND(Value.EIGHT, Color.DIAMOND), NINE_DIAMOND(Value.NINE, Color.DIAMOND), TEN_DIAMOND(Value.TEN, Color.DIAMOND), JACK_DIAMOND(Value.JACK, Color.DIAMOND), QUEEN_DIAMOND(Value.QUEEN, Color.DIAMOND), KING_DIAMOND(Value.KING, Color.DIAMOND),
	JOKER_BLACK(Value.JOKER, Color.BLACK), JOKER_RED(Value.JOKER, Color.RED);

	public final Value mValue;
	public final Color mColor;
	public boolean show = false;
	public boolean dragable = false;
	public boolean isOnTable = false;

	Card(Value value, Color color) {
		mValue = value;
		mColor = color;
	}

	public int getWeight() {
		return mValue.weight;
	}

	/**
	 * Twos, threes and jokers are missiles: the next player picks this many cards unless he
	 * answers with a missile.
	 */
	public int getMissleWeight() {
		return mValue == Value.JOKER ? 5 : mValue == Value.THREE ? 3 : mValue == Value.TWO ? 2 : 0;
	}

	/**
	 * The seven of the cutter's suit.
	 */
	public boolean isCutter() {
		return mValue == Value.SEVEN && LandadexScreen.cutter != null && mColor == LandadexScreen.cutter.mColor;
	}

	/**
	 * Face cells of 80x110 in fronts.png: one column per value, one row per suit (jokers in the
	 * first two rows).
	 */
	public int getTexturePositionX() {
		return mValue.ordinal() * 80;
	}

	public int getTexturePositionY() {
		return (mColor.ordinal() % 4) * 110;
	}
}
