package com.landadex.classic;

import com.landadex.common.Card;
import com.landadex.common.CardSprite;
import com.landadex.common.Color;
import com.landadex.common.CommonGameFunctions;
import com.landadex.common.CustomScene;
import com.landadex.common.LandadexScreen;
import com.landadex.common.Turn;
import com.landadex.common.Value;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Computer-controlled hand that picks, plays or draws cards on its own turn.
 */
public class ClassicDroidHand extends ClassicHand{
	
	private boolean hasPendingTopUp=false;

	//find the color you have the most cards in and ask for that color
	private Color getBestAskColor(){

		Color colorToAsk = null;
		//lets see if we have alot of one color
		if(this.spriteList.isEmpty()){
			colorToAsk=null;
		}else if(this.spriteList.size()==1){//one card at hand so send the card's color
			colorToAsk = this.spriteList.get(0).card.mColor;

		}else{//find the color where we have the most cards so we can ask for it.
			// count lives on the shared enum constants, so it is reset on every call. The list
			// holds the constants in ordinal order, so get(ordinal) finds each one.
			colorToAsk = Color.HEART;
			ArrayList<Color> colorCount = new ArrayList<Color>();

			//create an array of color and init their counts
			for(Color color : Color.values()){
				color.count =0;
				colorCount.add(color.ordinal(), color);
				
			}

			//tally up my hand colors
			CardSprite currentCard;
			for(int i =0; i < this.spriteList.size(); i++){

				currentCard = this.spriteList.get(i);
				Color matchingHandColor = colorCount.get(currentCard.card.mColor.ordinal());

				// Aces and twos add 1. Other cards add weight+1, so a card whose getWeight() is 3
				// adds 4.
				if(currentCard.card.mValue == Value.ACE ||  currentCard.card.mValue == Value.TWO)
					matchingHandColor.count++;
				else
					matchingHandColor.count+= currentCard.card.getWeight()+1;

			}			

			//find the best color
			int maxCount=0;
			for(int j =0 ; j < colorCount.size(); j++ ){
				Color matchingHandColor = colorCount.get(j);
				// Strict > means that on a tie the colour with the lower ordinal wins.
				if(matchingHandColor.count > maxCount){
					maxCount = matchingHandColor.count;
					colorToAsk = matchingHandColor;
				}
			}

		}

		return colorToAsk;
	}

	/** evaluate my cards and find the best one to work with.
	 * Picks the playable card with the highest value.
	 * 
	 * @return the chosen card, or null if no card can be played
	 */
	private CardSprite getBestCard(){

		CardSprite bestCard =null;
		

		//Think!!!
		try {
			// After an eight or jack chain move, the pause is halved.
			Thread.sleep(hasPendingTopUp ? 500 : 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		hasPendingTopUp =false; //reset the top up... Lets just apply it once

		//keep the valid card with the highest value
		for(int i =0; i < spriteList.size(); i++){
			CardSprite possibleBestCard = spriteList.get(i);
			// Compares ordinals only, so on a tie the card earlier in the list is kept.
			if(( bestCard == null && isValidMove(possibleBestCard.card)) ||  (isValidMove(possibleBestCard.card) && (possibleBestCard.card.mValue.ordinal()>bestCard.card.mValue.ordinal()))  ){
				bestCard =  possibleBestCard;
			
			}
			
		}



		return bestCard;
	}

	private void takeAction(final CardSprite bestCard){

		playCard(bestCard);

		//these are the actions outside of playCard fn that are specific to ClassicDroidHand
		if(!LandadexScreen.gameOver){

			// Uses chainLength before it is updated below, so with chainLength 2 this adds 2.
			gameScore +=1*chainLength;
			//special rules for 2
			if(bestCard.card.mValue == Value.TWO){//one down two top-up
				ClassicGameFunctions.myHand.hasPendingMissileHit =true;
				//play a sound to make the player aware of this
				LandadexScreen.playSound(LandadexScreen.misileSound);
				gameScore +=2;
			}

			//special rules for ACE
			if(bestCard.card.mValue == Value.ACE){//ask for a card
				Color color = getBestAskColor();		
				if(color!=null){
					LandadexScreen.playSound(LandadexScreen.askerSound);
					LandadexScreen.registerCardRequest(getBestAskColor(), false);
					gameScore+=1;
				}
			}else{
				// An ace leaves the table value and colour unchanged; only a colour request is
				// registered.
				LandadexScreen.valueOnTable = bestCard.card.mValue;//set down a new value
				LandadexScreen.colorOnTable = bestCard.card.mColor;//set down a new value
			}

			//special rules for 8 and J
			if(bestCard.card.mValue == Value.EIGHT || bestCard.card.mValue == Value.JACK){
				chainLength++;
				hasPendingTopUp =true;
				LandadexScreen.toggleTurn(Turn.DROID, false);
			}else{
				chainLength=0;
				//if we are here it means we are not chaining so turn should go to my turn
				LandadexScreen.toggleTurn(Turn.MYTURN, false);
			}

		}

	}

	public void Play() {
		
		ClassicGameFunctions.myHand.chainLength =0;		
		if(!LandadexScreen.gameOver){	
			final CardSprite bestCard = getBestCard();
			if(bestCard!=null){// I have a card I can play with
				takeAction(bestCard);
			}else{//TOP UP CURRENT PICK AMOUNT
				// Nothing playable, so draw one card.
				hasPicked =true; //set this to true so we can prevent pick and pick 
				final Card card = LandadexScreen.deck.draw();
				card.show = false;
				card.dragable = false;

				final CardSprite takenSprite = take(card,true);

				// If a hit is pending, the drawn card is not played. A second card is drawn after
				// 550 ms and the turn passes at once. The flag is cleared before that thread
				// draws.
				if(!hasPendingMissileHit){				
					if(isValidMove(card)){
						// The drawn card is played after a delay on its own thread. takeAction
						// then switches the turn.
						new Thread(new Runnable(){
							public void run(){
								try {Thread.sleep(550);} catch (InterruptedException e) {e.printStackTrace();}
								//special case!!!, you can play this card now so play it
								ClassicGameFunctions.droidHand.takeAction(takenSprite);
							}
						}).start();

					}else{
						LandadexScreen.toggleTurn(Turn.MYTURN, false);	
					}
				}else{		
					new Thread(new Runnable(){
							public void run(){
								try {Thread.sleep(550);} catch (InterruptedException e) {e.printStackTrace();}
								//top up again since you have a pending missile hit
								final Card card = LandadexScreen.deck.draw();
								card.show = false;
								card.dragable = false;
								ClassicGameFunctions.droidHand.take(card,true);
							}
						}).start();

					hasPendingMissileHit=false; //reset pending hits
					LandadexScreen.toggleTurn(Turn.MYTURN, false);	
				}

			}
		}

	}
	
	public void revealCards(){

		//clean up old screen, get rid of the hear my hand stuff
		//hidden cards...
		for(CardSprite cardSprite : this.spriteList){//CLEAN UP OLD SCREEN
			
			// Slides each hidden sprite to x 300 over 0.5 s, then removes it from the scene.
			MoveModifier moveModifier = new MoveModifier(0.5f, cardSprite.getX(), 300, cardSprite.getY(), cardSprite.getY(), new IEntityModifier.IEntityModifierListener(){

				@Override
				public void onModifierFinished(
						IModifier<IEntity> pModifier, IEntity pItem) {
					CustomScene.removeEntity(pItem);					
				}				
				
				@Override
				public void onModifierStarted(
						IModifier<IEntity> pModifier, IEntity pItem) {
								
				}
				
			});
				
			
			cardSprite.registerEntityModifier(moveModifier);		
				
		}
		
		// Matches the 0.5 s slide before face-up sprites are added.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		
		//create my new friendly sprites!!!
		ArrayList<CardSprite> tempList = new ArrayList<CardSprite>();
		for(int i =0; i < this.spriteList.size(); i++){ 
			CardSprite cSpr = this.spriteList.get(i);
			cSpr.card.show =true;
			cSpr.card.dragable = false;		
			CardSprite cardSprite = CommonGameFunctions.createSpriteFromCard(cSpr.card, 300, 5);
			// Stays hidden until reorganizeCards places it.
			cardSprite.setVisible(false);//make sure the sprite is not visible yet
			LandadexScreen.addCard(cardSprite);
			tempList.add(cardSprite);
		}
		
		//clear old items
		this.spriteList.clear();
		this.spriteList = tempList;
		
		this.reorganizeCards(0.5f);
		
		
	}

}
