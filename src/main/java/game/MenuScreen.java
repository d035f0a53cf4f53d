/*
 * Runs the game's front-end menu as a state machine driven by frame ticks. keyPressed either cuts
 * a running animation short or starts a transition, reset advances the counters once per tick and
 * poses the 3D scene, and paint draws the 3D view with the overlay for the current screen. A
 * screen change goes through changeState, which starts a negative moveState countdown; when it
 * reaches -1, reset calls setState, which sets timings, may rebuild the 3D scene and starts a
 * positive entry countdown. Option switches on the track, car and lap-record screens follow the
 * same pattern with cameraAction, changeOption and setOption.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * update does the whole loading pass and ends on the root menu, and reset is the per-tick step.
 * paint mostly draws, but paintHelpMenu changes moveState, paintCarSelect changes cameraAction and
 * paintInstructions changes cameraRotation.
 */
final class MenuScreen implements GameScreen {


	/**
	 * These are the screen ids held in state, prevState and actionState. keyPressed passes the
	 * same values to changeState as literals, and 12 is an unnamed id that setState turns into the
	 * start of a race.
	 */
	final static int STATE_MENU_LOADING=15;
	final static int STATE_MENU_INSTRUCTION=13;
	final static int STATE_MENU_ABOUT=14;
	private final static int STATE_MENU_SOUND=1;
	private final static int STATE_MENU_CAR=11;
	private final static int STATE_MENU_TOURNAMENT=6;
	private final static int STATE_MENU_SINGLE=7;
	private final static int STATE_MENU_MODE=5;
	private final static int STATE_MENU_HELP=2;
	private final static int STATE_MENU_LAP_RECORD=3;
	private final static int STATE_MENU_EXIT=4;
	private final static int STATE_MENU_ROOT=0;

	/**
	 * Starts as loading, so paint shows only the loading text until update has finished.
	 */
	int state=STATE_MENU_LOADING;
	/**
	 * The screen that setState switches to when the exit countdown in moveState reaches -1.
	 */
	int actionState=0;
	/**
	 * Set only by changeState (and by update), never by setState. It picks the outgoing header in
	 * paintHeader, the back target from the car screen, whether setState rebuilds the 3D scene and
	 * whether the help menu animates.
	 */
	int prevState=STATE_MENU_LOADING;
	/**
	 * The order must match the FIRE branches in keyPressed: index 0 opens the mode menu and index
	 * 4 exits.
	 */
	final String [] menu={"New Game","Options","Help","Lap Records","Exit"};
	final String [] modeMenu={"Tournament","Single Race","Time Trial"};
	final String [] soundMenu={"Sound"};
	final String [] helpMenu={"Instruction","About"};
	/**
	 * On the track, car and lap-record screens this changes only when setOption runs at the end of
	 * the option animation. setState resets it to 0.
	 */
	int selection =0;
	/**
	 * Screen transition counter. A positive value counts down from animActTime to 0 while a screen
	 * enters, a negative value counts from -actTime up to -1 while a screen leaves, and zero means
	 * idle.
	 */
	int moveState=0;

	/**
	 * Option transition counter with the same sign rule. A negative value runs until -1 and then
	 * setOption(actTarget) applies the new option; a positive value counts the new option's entry
	 * down to 0.
	 */
	int cameraAction=0;
	/**
	 * Entry length in ticks, set per screen by setState. It is also the divisor for the entry
	 * fades and slides.
	 */
	int animActTime=40;
	/**
	 * Exit length in ticks; changeState starts moveState at its negative.
	 */
	int actTime=40;
	/**
	 * Set by setOption to 6 for tracks and lap records, 5 for cars and 10 otherwise. The exit of
	 * an option uses the value left by the previous setOption.
	 */
	int colorAnimTime=40;
	int actTarget=0;
	/**
	 * Signed nudge that reset moves one step toward zero on each idle tick. paintItems and
	 * paintLapRecords derive their offsets from it relative to maxAnimLevel.
	 */
	int animLevel=0;
	/**
	 * setState assigns only 2 or 10, so the division by this value in paintLapRecords never
	 * divides by zero.
	 */
	int maxAnimLevel=2;
	/**
	 * Copy of MainCanvas.slowCnt taken at the start of each reset. It drives the scrolling strips,
	 * the arrow jiggle and the rotations.
	 */
	int time=0;
	/**
	 * Time reference: rotations use time-cameraRotation and the instruction text scroll is
	 * measured from it, so assigning time here restarts both.
	 */
	int cameraRotation=0;
	SoundPlayer gameHost;
	/**
	 * Resting y of the first help row after it has slid up from helpImageY.
	 */
	int instractionY=73;
	/**
	 * The entry length of a list screen is items*textVerticalSpace+padding, e.g. 5*2+10 = 20 ticks
	 * for the root menu. padding also sets the pixel scale 160/padding in paintItems.
	 */
	int padding=10;
	int textVerticalSpace=2;
	int helpImageY=87;//y of the first menu item

	/**
	 * gameHost plays the menu music and changes the volume from the sound screen.
	 */
	MenuScreen(SoundPlayer gameHost){
		this.gameHost=gameHost;
	}

	/**
	 * prevState is set to loading before setState, so setState does not rebuild the scene a second
	 * time and paintHeader draws no outgoing title.
	 */
	public void update() {
		state=STATE_MENU_LOADING;

		UiRenderer.collectGarbage();
		UiRenderer.loadImages(1);

		animLevel=0;
		BallManager.loadStage(1);

		resetScene();

		gameHost.playTrack(1);
		prevState=STATE_MENU_LOADING;
		setState(STATE_MENU_ROOT);
	}

	public void keyReleased(int action) {
	}

	public void keyPressed(int action) {
		//a key press during an animation skips to its end
		if(moveState>0){
			moveState=1;
			return;
		}else if(moveState<0){
			moveState=-1;
			return;
		}else if(cameraAction>0){
			cameraAction=1;
			return;
		}else if(cameraAction<0){
			cameraAction=-1;
			return;
		}
		//-6 and -7 are the soft keys
		if(state==STATE_MENU_ROOT){
			switch(action){
			case -7:
			case -6:
			case Canvas.LEFT:
			case Canvas.RIGHT:
				return;
			case Canvas.UP:
				// Adding length-1 before the modulo steps up without a negative index: from 0 with
				// five items, (0+4)%5 = 4 wraps to Exit. Setting animLevel restarts the neighbour
				// nudge.
				selection=(selection+menu.length-1)%menu.length;
				animLevel=maxAnimLevel;
				return;
			case Canvas.DOWN:
				selection=(selection+1)%menu.length;
				animLevel=maxAnimLevel;
				return;
			case Canvas.FIRE:
				if(selection==0){
					changeState(5);//MODE
				}else if(selection==1){
					changeState(1);//SOUND
				}else if(selection==2){
					changeState(2);//HELP
				}else if(selection==3){
					changeState(3);//LAP RECORD
				}else if(selection==4){
					changeState(4);//EXIT
				}
				return;
			}
		}else if(state==STATE_MENU_MODE){
			switch(action){
			case -7:
				changeState(0);//ROOT
				return;
			case Canvas.UP:
				selection=(selection+modeMenu.length-1)%modeMenu.length;
				animLevel=maxAnimLevel;
				return;
			case Canvas.DOWN:
				selection=(selection+1)%modeMenu.length;
				animLevel=maxAnimLevel;
				return;
			case Canvas.FIRE:
				if(selection==0){
					// paintHeader later reads GameMenu.mode on the track screen, and mode 1 picks
					// a different title. Time trial shares the single-race track screen.
					GameMenu.mode=0;//tournament
					changeState(6);//TOURNAMENT
				}else if(selection==1){
					GameMenu.mode=1;//single race
					changeState(7);//SINGLE RACE
				}else if(selection==2){
					GameMenu.mode=2;//time trial
					changeState(7);//TIME TRIAL
				}
				return;
			}
		}else if(state==STATE_MENU_TOURNAMENT){//tournament menu
			// Each step repeats while the reached index is flagged true in unlockedTracks, so
			// flagged entries are skipped, matching the rows that paintItems leaves out.
			int i=this.selection;
			switch(action){
			case -7:
				changeState(5);
				return;
			case Canvas.UP:
				do{
					i=(i+GameMenu.difficultyNames.length -1)%GameMenu.difficultyNames.length;
				}while(GameMenu.unlockedTracks[i]);
				selection=i;
				animLevel=maxAnimLevel;
				return;
			case Canvas.DOWN:
				do{
					i=(i+1)%GameMenu.difficultyNames.length;
				}while(GameMenu.unlockedTracks[i]);
				selection=i;
				animLevel=maxAnimLevel;
				return;
			case Canvas.FIRE:
				// From the car screen, the soft key returns here because prevState is then the
				// tournament screen.
				GameMenu.tournamentIndex =selection;
				changeState(11);
				return;
			}
		}else if(state==STATE_MENU_SINGLE){//single race track selection menu
			// changeOption only starts the option animation; selection takes the new index when
			// cameraAction reaches -1. Indexes flagged true in Track.trackOpen are skipped.
			int i=selection;
			switch(action){
			case -7:
				changeState(5);//MODE
				return;
			case Canvas.LEFT:
				do{
					i=(i+Track.trackNames.length -1)%Track.trackNames.length;
				}while(Track.trackOpen[i]);
				changeOption(i);
				return;
			case Canvas.RIGHT:
				do{
					i=(i+1)%Track.trackNames.length;
				}while(Track.trackOpen[i]);
				changeOption(i);
				return;
			case Canvas.FIRE:
				GameMenu.trackId =selection;
				changeState(11);//CAR
				return;
			}

		}else if(state==STATE_MENU_CAR){
			int i=selection;
			switch(action){
			case -7:
				// prevState holds the screen that led here, tournament or single race, so back
				// returns to it.
				changeState(prevState);
				return;
			case Canvas.LEFT:
				do{
					i=(i+Car.CAR_NAMES.length -1)%Car.CAR_NAMES.length;
				}while(Car.AVAILABLE[i]);
				changeOption(i);
				return;
			case Canvas.RIGHT:
				do{
					i=(i+1)%Car.CAR_NAMES.length;
				}while(Car.AVAILABLE[i]);
				changeOption(i);
				return;
			case Canvas.FIRE:
				// State 12 makes setState switch this screen to loading and hand control to
				// ScreenManager.
				GameMenu.failureMode =selection;
				changeState(12);//start race
				return;
			}
		}else if(state==STATE_MENU_LAP_RECORD){
			int i=selection;
			switch(action){
			case -7:
				changeState(0);//ROOT
				return;
			case Canvas.LEFT:
				do{
					i=(i+Track.trackNames.length -1)%Track.trackNames.length;
				}while(Track.trackOpen[i]);
				changeOption(i);
				// The sign decides which side the records slide in from: -maxAnimLevel offsets
				// them by +WIDTH in paintLapRecords, and they move in as reset brings animLevel
				// back to zero.
				animLevel=-maxAnimLevel;
				return;
			case Canvas.RIGHT:
				do{
					i=(i+1)%Track.trackNames.length;
				}while(Track.trackOpen[i]);
				changeOption(i);
				animLevel=maxAnimLevel;
				return;
			case Canvas.FIRE:
				changeState(0);//ROOT
				return;
			}

		}else if(state==STATE_MENU_HELP){
			switch (action) {
			case -7:
				changeState(STATE_MENU_ROOT);
				return;
			case Canvas.UP:
				selection=(selection+helpMenu.length-1)%helpMenu.length;
				animLevel=maxAnimLevel;
				return;
			case Canvas.DOWN:
				selection=(selection+1)%helpMenu.length;
				animLevel=maxAnimLevel;
				return;
			case Canvas.FIRE:
				// Instruction and About are entered through setState directly, with no exit
				// countdown.
				if(selection==0){
					setState(STATE_MENU_INSTRUCTION);
				}else{
					setState(STATE_MENU_ABOUT);
				}
				return;
			}
		}else if(state==STATE_MENU_SOUND){
			// Only the soft key and LEFT/RIGHT act here; LEFT lowers and RIGHT raises the volume
			// on the single row.
			if(action==-7){
				changeState(STATE_MENU_ROOT);
				return;
			}else if(action==Canvas.LEFT){
				if(selection==0){
					gameHost.adjustVolume(false);
				}
				return;
			}else if(action==Canvas.RIGHT){
				if(selection==0){
					gameHost.adjustVolume(true);
				}
				return;
			}
		}else if(state==STATE_MENU_INSTRUCTION){
			switch(action){
			case -7:
				changeState(STATE_MENU_HELP);
				break;
			case Canvas.UP:
				// Raising cameraRotation moves the scrolling text 15 pixels back down, and DOWN
				// moves it 10 pixels on; see the scroll offset in paintInstructions.
				if(moveState==0)
					cameraRotation+=15;
				break;
			case Canvas.DOWN:
				if(moveState==0)
					cameraRotation-=10;
				break;
			}
		}else if(state==STATE_MENU_ABOUT){
			switch(action){
			case -7:
				changeState(STATE_MENU_HELP);
				break;
			}
		}
	}

	/**
	 * Starts an option switch: cameraAction climbs from -colorAnimTime, and reset applies
	 * actTarget through setOption at -1.
	 */
	private void changeOption(int toOption){
		cameraAction=-colorAnimTime;
		actTarget =toOption;
	}

	/**
	 * Starts leaving the screen: moveState climbs from -actTime. prevState is recorded here so the
	 * next screen can refer back to this one.
	 */
	private void changeState(int toState){
		moveState=-actTime;
		prevState=state;
		actionState =toState;
	}

	/**depends on state, so must be called after setState!**/
	private void setOption(int option){
		selection=option;
		// The defaults are set first and then overridden per state; cameraAction then starts the
		// entry of the new option with that length.
		colorAnimTime=10;
		cameraRotation=time;
		switch(state){
		case STATE_MENU_LAP_RECORD:
		case STATE_MENU_SINGLE:
			colorAnimTime=6;
			Scene3D.showBoard(selection);
			break;
		case STATE_MENU_CAR:
			colorAnimTime=5;
			Scene3D.showCar(selection);
			Scene3D.showGauge(selection);
			break;
		}
		cameraAction=colorAnimTime;
	}

	/**
	 * Enters a screen at once, with no exit step. It restores the default timings, clears
	 * selection, may rebuild the 3D scene, sets the per-screen timings and finally starts the
	 * entry countdown.
	 */
	private void setState(int state){
		this.state=state;
		actTime=20;
		animActTime=20;
		maxAnimLevel=2;
		selection =0;
		// prevState is still the screen left through changeState, so single race to car or lap
		// records to root both rebuild the scene for the new state.
		if((prevState==STATE_MENU_CAR || prevState==STATE_MENU_SINGLE)
				||(this.state==STATE_MENU_CAR || this.state==STATE_MENU_SINGLE)
				||(prevState==STATE_MENU_LAP_RECORD || this.state==STATE_MENU_LAP_RECORD)){
			//load 3d
			resetScene();
		}

		switch(this.state){
		case STATE_MENU_ABOUT:
		case STATE_MENU_INSTRUCTION:
			animActTime=10;
			actTime=10;
			break;
		case STATE_MENU_LAP_RECORD:
		case STATE_MENU_SINGLE:
		case STATE_MENU_CAR:
			actTime=10;
			animActTime=10;
			maxAnimLevel=10;
			setOption(0);//load option 0;
			break;
		case STATE_MENU_MODE:
			// For the mode menu this gives 3*2+10 = 16 ticks for both entry and exit.
			animActTime=modeMenu.length*textVerticalSpace +padding;
			actTime=animActTime;
			break;
		case STATE_MENU_ROOT:
			animActTime=menu.length*textVerticalSpace +padding;
			actTime=animActTime;
			break;
		case STATE_MENU_SOUND:
			animActTime=soundMenu.length*textVerticalSpace +padding;
			actTime=animActTime;
			break;
		case STATE_MENU_EXIT:
			ScreenManager.switchState(3);
			break;
		// The inner call puts this screen into the loading state before the host switches screens.
		case 12://start race
			setState(STATE_MENU_LOADING);
			ScreenManager.switchState(2);
			break;
		case STATE_MENU_LOADING:
			break;
		}
		// Assigned last, so every path above, including the recursive call for state 12, leaves an
		// entry countdown of animActTime.
		moveState=animActTime;
	}

	/**
	 * Per-tick step: it advances the screen transition, then the option transition, then updates
	 * the 3D scene from the current counters.
	 */
	public void reset() {
		time=MainCanvas.slowCnt;

		//update menu animation
		if(moveState>0){
			moveState--;
			animLevel=maxAnimLevel;
			// Pinning cameraRotation to time during entry holds the rotations and the instruction
			// scroll at their start until the screen is in place.
			cameraRotation=time;
		}else if(moveState<0){
			animLevel=maxAnimLevel;
			if(moveState>=-1){
				setState(actionState);
			}else{
				// Same as moveState+1, e.g. -20 becomes -19. The tick that finds -1 calls setState
				// instead.
				moveState=(-moveState-1)*-1;
			}
		}else if(animLevel>0){
			animLevel--;
		}else if(animLevel<0){
			animLevel++;
		}

		if(cameraAction>0){
			cameraAction--;
		}else if(cameraAction<0){
			if(cameraAction>=-1){
				// As with moveState, -1 is the last exit step. setOption then sets cameraAction to
				// a positive entry length.
				setOption(actTarget);
			}else{
				cameraAction++;
			}
		}

		update3D();		
	}

	/**
	 * Fades the light with the screen transition and poses the animated 3D models for the current
	 * screen.
	 */
	private void update3D(){

		// About and Instruction never fade, and Help fades only when entering from or leaving to
		// the root menu. For example, on entry with animActTime 20 and moveState 15, the intensity
		// is scaleFactor*5/20.
		if((state!=STATE_MENU_ABOUT&&state!=STATE_MENU_INSTRUCTION)
				&&((state!=STATE_MENU_HELP)||(prevState==STATE_MENU_ROOT)||(actionState==STATE_MENU_ROOT) )){

			if(moveState>0){
				Scene3D.setLightIntensity(Scene3D.scaleFactor*(animActTime-moveState)/animActTime);
			}else if(moveState<0){
				Scene3D.setLightIntensity(Scene3D.scaleFactor*(-moveState)/animActTime);
			}else { 
				Scene3D.setLightIntensity(Scene3D.scaleFactor);
			}
		}else{	
			Scene3D.setLightIntensity(Scene3D.scaleFactor);
		}

		switch(state){
		case STATE_MENU_LAP_RECORD:
		case STATE_MENU_SINGLE:
			if(cameraAction>0){
				// Animation times are multiples of 159. With colorAnimTime 6, entry steps through
				// frames 6 to 11 as cameraAction falls from 6 to 1, the rest state uses 12, and
				// exit uses 13 and up as cameraAction climbs from -6.
				Scene3D.world.animate(159*(6+colorAnimTime-cameraAction));
			}else if(cameraAction<0){
				Scene3D.world.animate(159*(13+colorAnimTime+cameraAction));
			}else{
				Scene3D.world.animate(159*12);
			}
			//board
			Scene3D.boardNodes[selection].setOrientation((time-cameraRotation)%360, 0, 0, 1);
			break;
		case STATE_MENU_CAR:
			if(cameraAction>0){
				// With colorAnimTime 5, world frames run 21 to 25 on entry, 25 at rest and 30 and
				// up on exit. The player mesh gives each car a block of ten frames from
				// 30+selection*10; car 2, for example, rests at frame 55.
				Scene3D.world.animate(159*(21+colorAnimTime-cameraAction));
				// The gauge is animated on entry only once the screen transition is over.
				if(moveState<=0)
					Scene3D.gaugeMeshes[10].animate(159*40);//gauge
				Scene3D.playerMesh.animate(159*(30 + selection*10+colorAnimTime-cameraAction));
			}else if(cameraAction<0){
				Scene3D.world.animate(159*(30+colorAnimTime+cameraAction));
				Scene3D.gaugeMeshes[10].animate(159*40);//gauge
				Scene3D.playerMesh.animate(159*(36 + selection*10+colorAnimTime+cameraAction));
			}else{
				Scene3D.world.animate(25*159);
				Scene3D.gaugeMeshes[10].animate(159*40);//gauge
				Scene3D.playerMesh.animate(159*(35 + selection*10));
				Scene3D.racerNodes[selection].translate(-2, 2, 0);
				Scene3D.racerNodes[selection].setOrientation((time-cameraRotation+120)%360, 0, 0, 1);
			}

			break;
			case STATE_MENU_LOADING:
				break;
			default:
				// Reached by every other screen except loading.
				BallManager.update(1);
		}
	}

	public void paint(Graphics g) {
		//draw 3d
		if(state!=STATE_MENU_LOADING)
			Scene3D.render(g);


		switch(state){
		case STATE_MENU_LOADING:
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
			// x leaves room for the seven characters of "loading" at wordLen[1] each, plus a
			// 10-pixel margin.
			UiRenderer.drawSmallText(g, "loading", MainCanvas.WIDTH-(7*UiRenderer.wordLen[1])-10, MainCanvas.HEIGHT-20, 1);
			break;
		case STATE_MENU_ROOT:
			paintMainMenu(g);
			break;
		case STATE_MENU_SINGLE:
			paintTrackSelect(g);
			break;
		case STATE_MENU_TOURNAMENT:
			paintTrackMenu(g);
			break;
		case STATE_MENU_LAP_RECORD:
			paintLapRecords(g);
			break;
		case STATE_MENU_MODE:
			paintModeMenu(g);
			break;
		case STATE_MENU_CAR:
			paintCarSelect(g);
			break;
		case STATE_MENU_SOUND:
			paintSoundMenu(g);
			break;
		case STATE_MENU_HELP:
			paintHelpMenu(g);
			break;
		case STATE_MENU_INSTRUCTION:
			paintInstructions(g);
			break;
		case STATE_MENU_ABOUT:
			paintAbout(g);
			break;

		}

	}

	private void paintInstructions(Graphics g){
		g.setClip(0, 0, MainCanvas.WIDTH, 35);
		g.drawImage(UiRenderer.imgHeader[2],0,0,Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);

		int [] posTitle={0,instractionY};

		int j,sclx,x,y;
		j=5;
		int imgY=0;
		// j is the progress of the title slide, where 5 means done, and imgY drives the box slide.
		// Entry uses the ticks elapsed for j and the ticks remaining for imgY; exit does the
		// reverse.
		if(moveState>0){
			j=animActTime-moveState;
			imgY=moveState;
		}else if(moveState<0){
			j=-moveState;
			imgY=actTime +moveState;
		}
		//update instruction menu animation
		if(j<5){
			// Interpolates from helpImageY at j=0 to instractionY at j=5; for example, j=2 gives
			// 87-2*14/5 = 82 with integer division.
			posTitle[1]=helpImageY-j*(helpImageY-instractionY)/5;
		}
		int [] posMenu={17,posTitle[1]- UiRenderer.wordWidth[0]/4};

		// The strip tiles a 19-pixel image from an offset of time%19, which makes it move; the
		// extra tile covers the gap the offset leaves.
		sclx=time%19;//scrolling img
		for(x=0;x<1+MainCanvas.WIDTH/19;x++){
			g.drawImage(UiRenderer.imgSelectB, sclx +x*19, posTitle[1],Graphics.VCENTER | Graphics.LEFT);
		}

		g.drawImage(UiRenderer.imgSelectA,posTitle[0], posTitle[1],Graphics.VCENTER | Graphics.LEFT);
		UiRenderer.drawSmallText(g, "Instruction",posMenu[0], posMenu[1],0);
		UiRenderer.drawArrow(g,2+ time%3,posTitle[1]-4,1);

		posMenu[1]=posTitle[1] + 22 - UiRenderer.wordWidth[1]/4;
		g.drawImage(UiRenderer.imgSelect,posTitle[0], posTitle[1] + 22,Graphics.VCENTER | Graphics.LEFT);
		UiRenderer.drawSmallText(g, "About", posMenu[0], posMenu[1],1);
		//helpbox animation
		int [] posBox={0,MainCanvas.HEIGHT};
		if(imgY <10){
			// At rest imgY is 0 and the box top sits at 140. Larger imgY pushes it down, and from
			// 10 on it stays at HEIGHT, below the screen.
			posBox[1]=140+(MainCanvas.HEIGHT-70)*imgY/10;
		}
		g.drawImage(UiRenderer.imgFrameA, posBox[0],posBox[1],Graphics.TOP | Graphics.LEFT);
		//scroll offset of the text
		y=-(time- cameraRotation -100);
		int [] textPos={posBox[0]+15,posBox[1]+10};
		int [] textSize={MainCanvas.WIDTH -30,107};
		int y1= UiRenderer.drawWrappedText(g,"3D Fun Racer is an absolute racing game for engine-lovers. Players can choose among different tracks and machines for their competition. Hidden machines or tracks would be unlocked in Tournament mode.\n\n" +
				"During the race, machines speed-up without any keypress and player can press '8' or DOWN to decelerate in front of corners, press '4'/'6' or LEFT/RIGHT to navigate.\n\nStart your engine and go for the challenge!",
				textPos[0], textPos[1]+y, textPos[1], textSize[0], textSize[1],2);
		//restart scrolling when the text has left the box
		if(y>100 || y<-y1){
			cameraRotation =time;
		}

		paintBackButton(g);


	}

	/**
	 * Uses the same layout and slides as paintInstructions, with About highlighted on the second
	 * row and a static image in the help box instead of scrolling text.
	 */
	private void paintAbout(Graphics g){
		g.setClip(0, 0, MainCanvas.WIDTH, 35);
		g.drawImage(UiRenderer.imgHeader[2],0,0,Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);

		int [] posTitle={0,instractionY};

		int j,sclx,x;
		j=5;
		int imgY=0;
		if(moveState>0){
			j=animActTime-moveState;
			imgY=moveState;
		}else if(moveState<0){
			j=-moveState;
			imgY=actTime +moveState;
		}
		//update instruction menu animation
		if(j<5){
			posTitle[1]=helpImageY-j*(helpImageY-instractionY)/5;
		}
		int [] posMenu={17,posTitle[1]- UiRenderer.wordWidth[1]/4};

		sclx=time%19;//scrolling img
		g.drawImage(UiRenderer.imgSelect, posTitle[0],posTitle[1],Graphics.VCENTER | Graphics.LEFT);
		UiRenderer.drawSmallText(g, "Instruction", posMenu[0], posMenu[1],1);

		posMenu[1]=posTitle[1] + 22 - UiRenderer.wordWidth[0]/4;
		for(x=0;x<2+MainCanvas.WIDTH/19;x++){
			g.drawImage(UiRenderer.imgSelectB, sclx +x*19, posTitle[1] + 22,Graphics.VCENTER | Graphics.LEFT);
		}

		g.drawImage(UiRenderer.imgSelectA,posTitle[0], posTitle[1] + 22,Graphics.VCENTER | Graphics.LEFT);
		UiRenderer.drawSmallText(g, "About",posMenu[0], posMenu[1],0);
		UiRenderer.drawArrow(g,2+ time%3,posTitle[1] + 22-4,1);

		//helpbox animation
		int [] posBox={0,MainCanvas.HEIGHT};
		if(imgY <10){
			posBox[1]=140+(MainCanvas.HEIGHT-70)*imgY/10;
		}
		g.drawImage(UiRenderer.imgFrameA, posBox[0],posBox[1],Graphics.TOP | Graphics.LEFT);

		g.drawImage(UiRenderer.imgCopy,posBox[0]+14,posBox[1]+18,Graphics.TOP | Graphics.LEFT);

		paintBackButton(g);
	}

	private void paintSoundMenu(Graphics g){
		paintHeader(g);
		paintItems(g,soundMenu,selection);
		paintBackButton(g);
	}

	/**
	 * When help is entered from or left for Instruction or About, the slide is cancelled. An exit
	 * jumps to -1, so the next reset switches state and this frame draws no list; an entry is
	 * cleared to 0.
	 */
	private void paintHelpMenu(Graphics g){
		//prevent from unwanted animation
		if(prevState!=STATE_MENU_ROOT && actionState!=STATE_MENU_ROOT){
			if(moveState<0){
				moveState=-1;
				return;
			}else if (moveState>0){
				moveState=0;
			}
		}

		paintHeader(g);
		paintItems(g,helpMenu,selection);
		paintBackButton(g);
	}

	/**
	 * Slides the track title strip with the screen transition and the record times with animLevel.
	 */
	private void paintLapRecords(Graphics g){
		int []pos={0,72}, pos2={0,0};
		int sclx;
		sclx=time%19;//scrolling img

		paintHeader(g);


		// On entry x runs from -WIDTH to 0 as moveState falls; on exit it runs from 0 toward
		// -WIDTH, e.g. actTime 10 and moveState -3 gives -WIDTH*7/10.
		if(moveState>0){
			pos[0]-=MainCanvas.WIDTH*moveState/animActTime;
		}else if(moveState<0){
			pos[0]-=MainCanvas.WIDTH*(actTime+moveState)/actTime;
		}


		for(int x=0;x<1+MainCanvas.WIDTH/19;x++){
			g.drawImage(UiRenderer.imgSelectB, pos[0]+sclx +x*19, pos[1],Graphics.VCENTER | Graphics.LEFT);
		}

		String str =Track.trackNames[selection];
		// Centres the name using the per-character width wordLen[0]. The arrows sit 3 pixels
		// outside it and jiggle by time%3.
		pos2[0]=pos[0]+(MainCanvas.WIDTH-str.length()*UiRenderer.wordLen[0])/2;
		pos2[1]=pos[1]- UiRenderer.wordWidth[0]*2/8;

		g.drawImage(UiRenderer.imgSelectA, pos[0],pos[1],Graphics.VCENTER | Graphics.LEFT);
		UiRenderer.drawSmallText(g, str,pos2[0],pos2[1],0);
		UiRenderer.drawArrow(g,pos2[0]-3-9-time%3,pos[1]-4,0);
		UiRenderer.drawArrow(g,pos2[0]+3+str.length()*UiRenderer.wordLen[0]+time%3,pos[1]-4,1);

		//slide the records while switching tracks
		pos[0]-=MainCanvas.WIDTH*animLevel/maxAnimLevel;
		int y2=MainCanvas.HEIGHT/2;
		str="Lap Record:";
		pos2[1]=y2;
		UiRenderer.drawSmallText(g, str,pos[0]+(MainCanvas.WIDTH-str.length()*UiRenderer.wordLen[2])/2,pos2[1],2);
		y2+=12;
		pos2[1]=y2;
		str = FastTrig.formatTime(Track.bestTimes[selection]);
		UiRenderer.drawSmallText(g, str,pos[0]+(MainCanvas.WIDTH-str.length()*UiRenderer.wordLen[2])/2,pos2[1],2);
		y2+=20;
		str="Track Record:";
		pos2[1]=y2;
		UiRenderer.drawSmallText(g, str,pos[0]+(MainCanvas.WIDTH-str.length()*UiRenderer.wordLen[2])/2,pos2[1],2);
		y2+=12;
		pos2[1]=y2;
		str = FastTrig.formatTime(Track.bestLapTimes[selection]);
		UiRenderer.drawSmallText(g, str,pos[0]+(MainCanvas.WIDTH-str.length()*UiRenderer.wordLen[2])/2,pos2[1],2);
		paintBackButton(g);

	}

	/**
	 * Same sliding, centred name strip as the lap-record title, at y 87 and without records.
	 */
	private void paintTrackSelect(Graphics g){
		int sclx;
		int []pos={0,87}, pos2={0,0};

		sclx=time%19;//scrolling img

		paintHeader(g);

		//update menu animation
		if(moveState>0){
			pos[0]-=MainCanvas.WIDTH*moveState/animActTime;
		}else if(moveState<0){
			pos[0]-=MainCanvas.WIDTH*(actTime+moveState)/actTime;
		}

		for(int x=0;x<1+MainCanvas.WIDTH/19;x++){
			g.drawImage(UiRenderer.imgSelectB, pos[0]+sclx +x*19, pos[1],Graphics.VCENTER | Graphics.LEFT);
		}

		String str =Track.trackNames[selection];
		pos2[0]=pos[0]+(MainCanvas.WIDTH-str.length()*UiRenderer.wordLen[0])/2;
		pos2[1]=pos[1]- UiRenderer.wordWidth[0]*2/8;

		g.drawImage(UiRenderer.imgSelectA, pos[0],pos[1],Graphics.VCENTER | Graphics.LEFT);
		UiRenderer.drawSmallText(g, str,pos2[0],pos2[1],0);
		UiRenderer.drawArrow(g,pos2[0]-3-9-time%3,pos[1]-4,0);
		UiRenderer.drawArrow(g,pos2[0]+3+str.length()*UiRenderer.wordLen[0]+time%3,pos[1]-4,1);
		paintBackButton(g);
	}

	private void paintTrackMenu(Graphics g){
		paintHeader(g);
		paintItems(g,GameMenu.difficultyNames,selection);
		paintBackButton(g);
	}

	private void paintModeMenu(Graphics g){
		paintHeader(g);
		paintItems(g,modeMenu,selection);
		paintBackButton(g);
	}

	private void paintCarSelect(Graphics g){

		int []pos={0,0}, pos2={0,0};
		int sclx;
		sclx=time%19;//scrolling img

		paintHeader(g);

		//update menu animation
		if(moveState>0){
			pos[0]-=MainCanvas.WIDTH*moveState/animActTime;
			// While more than 4 entry ticks remain, the option animation is held at its first
			// step, so the car model starts moving only near the end of the slide.
			if(moveState>4){
				cameraAction=colorAnimTime;
			}
		}else if(moveState<0){
			pos[0]-=MainCanvas.WIDTH*(actTime+moveState)/actTime;
		}

		pos[1]=67;
		int n,size,k;
		// Each car gets a column WIDTH/count pixels wide. The clip shows only the n-th 10-pixel
		// frame of imgA (a 14-pixel frame of imgB for the selected car): n=2 draws imgA at k-25,
		// so its pixels 20 to 29 fall in the clip.
		size=MainCanvas.WIDTH/Car.CAR_NAMES.length;
		k=pos[0]+size*3/4;
		for(n=0;n<Car.CAR_NAMES.length;n++){
			g.setClip(k-5,0,10,MainCanvas.HEIGHT);
			g.drawImage(UiRenderer.imgA, k-(n)*10-5,pos[1],Graphics.VCENTER | Graphics.LEFT);
			if(n==selection){
				g.setClip(k-7,0, 14,MainCanvas.HEIGHT);
				g.drawImage(UiRenderer.imgB, k-(n)*14-7,pos[1],Graphics.VCENTER | Graphics.LEFT);
			}
			k+= size;
		}
		// Restores the full clip so later drawing is not cut to the last column.
		g.setClip(0,0,MainCanvas.WIDTH,MainCanvas.HEIGHT);

		pos[1]=87;
		for(n=0;n<1+MainCanvas.WIDTH/19;n++){
			g.drawImage(UiRenderer.imgSelectB, pos[0]+sclx +n*19, pos[1],Graphics.VCENTER | Graphics.LEFT);
		}

		String str =Car.CAR_NAMES[selection];
		pos2[0]=pos[0]+17;
		pos2[1]=pos[1]- UiRenderer.wordWidth[0]*2/8;

		g.drawImage(UiRenderer.imgSelectA, pos[0],pos[1],Graphics.VCENTER | Graphics.LEFT);
		UiRenderer.drawSmallText(g, str,pos2[0],pos2[1],0);
		g.drawImage(UiRenderer.imgAtt,pos[0]+93,pos[1]+84,Graphics.HCENTER | Graphics.VCENTER);
		paintBackButton(g);
	}

	private void paintMainMenu(Graphics g){
		paintHeader(g);
		paintItems(g,menu,selection );
	}

	/**
	 * Draws the current screen's title and, one screen width to its right, the previous screen's
	 * title, so both slide together on entry.
	 */
	private void paintHeader(Graphics g){
		int [] pos={0,0};
		int [] title={-1,-1};
		int i,slideTime=10;

		//title of the current and of the previous screen
		for(i=0;i<2;i++){
			int st=state;
			if(i==1) {st=prevState; }
			switch (st) {
			case STATE_MENU_ROOT:
			case STATE_MENU_MODE:
				title[i]=0;
				break;
			case STATE_MENU_TOURNAMENT:
				title[i]=4;
				break;
			case STATE_MENU_LAP_RECORD:
				title[i]=3;
				break;
			case STATE_MENU_SOUND:
				title[i]=1;
				break;
			case STATE_MENU_HELP:
			case STATE_MENU_INSTRUCTION:
			case STATE_MENU_ABOUT:
				title[i]=2;
				break;
			case STATE_MENU_SINGLE:
				if(GameMenu.mode==1){
					title[i]=7;
				}else{
					title[i]=5;
				}
				break;
			case STATE_MENU_CAR:
				title[i]=6;
				break;
			}
		}


		int off;

		// Only the first slideTime ticks of an entry slide: off runs from 10 down to 1, moving the
		// new header from -WIDTH to -WIDTH/10, and after that it stays at 0. The root menu
		// (animActTime 20), for example, slides while moveState goes from 20 to 11.
		if(moveState>0){
			off=moveState-animActTime+slideTime;
			if(off<=slideTime && off>0){
				pos[0]=-MainCanvas.WIDTH*off/slideTime;
			}
		}else if(moveState<0){
			pos[0]=0;
		}
		pos[1]=0;
		// States with no title leave -1, so no outgoing header is drawn. Every screen whose
		// painter calls this method has a title, so title[0] is always set.
		g.setClip(0,0,MainCanvas.WIDTH,35);
		g.drawImage(UiRenderer.imgHeader[title[0]], pos[0],pos[1], Graphics.LEFT | Graphics.TOP);

		if(title[1]!=-1){
			pos[0] +=MainCanvas.WIDTH;
			pos[1] =0;
			g.drawImage(UiRenderer.imgHeader[title[1]], pos[0],pos[1], Graphics.LEFT | Graphics.TOP);
		}
		g.setClip(0,0,MainCanvas.WIDTH,MainCanvas.HEIGHT);
	}

	/**
	 * Draws one row per entry, 22 pixels apart starting at helpImageY. It adds staggered fly-in
	 * and fly-out offsets, the highlight on the selected row when idle, and the volume ticks on
	 * the sound screen.
	 */
	private void paintItems(Graphics g,String[]list ,int selection){
		int [] pos={0,0};
		int [] pos2={0,0};
		int j,i=0,off=0,sclx;

		while (i<list.length) {
			// Flagged tournament rows are skipped but keep their slot, so the gap stays open.
			if((this.state==STATE_MENU_TOURNAMENT)&&(GameMenu.unlockedTracks[i])){
				i++;
				continue;
			}

			//height difference due to animation
			if(moveState>0){
				off=(textVerticalSpace *i +padding+ moveState-animActTime);
			}else if(moveState<0){
				off = moveState+actTime -(list.length - i)*textVerticalSpace;
			}
			if (off < 0)
				off = 0;
			off *=160/padding;


			pos[0]=0;
			pos[1]=helpImageY+i*22 + off;

			if(i==selection ){
				// The highlight and arrow appear only when idle; during a transition the selected
				// row is drawn like the others.
				if(moveState==0){
					pos2[0]=17;
					pos2[1]=pos[1]- UiRenderer.wordWidth[0]*2/8;

					sclx=time%19;//scrolling img
					for(int x=0;x<1+MainCanvas.WIDTH/19;x++){
						g.drawImage(UiRenderer.imgSelectB, sclx +x*19, pos[1],Graphics.VCENTER | Graphics.LEFT);
					}

					g.drawImage(UiRenderer.imgSelectA, pos[0],pos[1],Graphics.VCENTER | Graphics.LEFT);
					UiRenderer.drawSmallText(g, list[i],pos2[0],pos2[1],0);
					UiRenderer.drawArrow(g,2+ time%3,pos[1]-4,1);
				}else{
					pos2[0]=17;
					pos2[1]=pos[1]- UiRenderer.wordWidth[1]*2/8;

					g.drawImage(UiRenderer.imgSelect, pos[0],pos[1],Graphics.VCENTER | Graphics.LEFT);
					UiRenderer.drawSmallText(g, list[i], pos2[0],pos2[1],1);
				}
			}else{
				if(i+1==selection){
					// Rows next to the selection are pushed apart by maxAnimLevel-animLevel
					// pixels: 0 right after a move and 2 once animLevel has decayed.
					j=maxAnimLevel-animLevel;
					pos[1]-=j;
				}else if(i-1==selection){
					j=maxAnimLevel-animLevel;
					pos[1]+=j;
				}
				pos2[0]=17;
				pos2[1]=pos[1]- UiRenderer.wordWidth[1]*2/8;

				g.drawImage(UiRenderer.imgSelect, pos[0],pos[1],Graphics.VCENTER | Graphics.LEFT);
				UiRenderer.drawSmallText(g, list[i], pos2[0],pos2[1],1);
			}


			if(state==STATE_MENU_SOUND){
				pos2[1]=pos[1];
				if(i==0){
					// Draws volume/10 ticks 6 pixels apart, e.g. 5 ticks for a volume of 55.
					j=SoundPlayer.volume;
					g.drawImage(UiRenderer.imgVolumeBar,pos[0]+107, pos[1],Graphics.VCENTER | Graphics.LEFT);
					j/=10;
					int k = pos[0]+108;
					for(int l=0;l<j;l++){
						g.drawImage(UiRenderer.imgVolumeTick,k, pos[1],Graphics.VCENTER | Graphics.LEFT);
						k+=6;
					}

				}
			}
			i++;
		}
	}

	private void paintBackButton(Graphics g){
		int img, off, i;
		int [] pos={0,0}, pos2={0,0};

		// img first holds the image height and then the button's x position.
		img=UiRenderer.imgPause.getHeight();
		off=UiRenderer.imgPause.getWidth();
		i=MainCanvas.HEIGHT-img;
		img=MainCanvas.WIDTH-off;
		// The button starts 2*animActTime pixels low and rises 2 pixels per entry tick, then sinks
		// at the same rate on exit.
		if(moveState>0){
			i+=(2*moveState);
		}else if(moveState<0){
			i+=(2*(moveState+actTime));
		}


		pos[0]=img;
		pos[1]=i;
		pos2[0]=pos[0]+20;
		pos2[1]=pos[1]+2;

		g.drawImage(UiRenderer.imgPause,pos[0],pos[1],Graphics.TOP | Graphics.LEFT );
		UiRenderer.drawSmallText(g, "BACK", pos2[0], pos2[1],4);
	}

	/**
	 * Poses the 3D scene for the current state. setState calls it after assigning state and
	 * clearing selection, so it sees the new screen with option 0.
	 */
	private void resetScene(){
		switch(state){
		case STATE_MENU_LAP_RECORD:
		case STATE_MENU_SINGLE:
			Scene3D.world.setActiveCamera(Scene3D.camera2);
			Scene3D.showBoard(selection);
			Scene3D.showMarker(-1);
			for(int i=0; i< Scene3D.racerNodes.length; i++){
				Scene3D.racerNodes[i].setRenderingEnable(false);	
			}
			for(int i=0;i < Scene3D.gaugeMeshes.length;i++)
				Scene3D.gaugeMeshes[i].setRenderingEnable(false);	
			break;
		case STATE_MENU_CAR:
			Scene3D.world.setActiveCamera(Scene3D.camera2);
			Scene3D.showBoard(6);
			Scene3D.showMarker(-1);
			Scene3D.showCar(selection);
			Scene3D.showGauge(selection);
			break;
		default:
			Scene3D.world.animate(0);
			Scene3D.world.setActiveCamera(Scene3D.camera);
			Scene3D.showBoard(0);
			Scene3D.showMarker(0);

			for(int i=0; i< Scene3D.racerNodes.length; i++){
				Scene3D.racerNodes[i].setRenderingEnable(false);	
			}
			// All racers are hidden and then the first five are shown again, so racerNodes needs
			// at least five entries; position nodes from index 5 on are made visible.
			for(int i=0; i< 5; i++){
				Scene3D.racerNodes[i].setRenderingEnable(true);	
			}
			for(int i=0;i < Scene3D.gaugeMeshes.length;i++)
				Scene3D.gaugeMeshes[i].setRenderingEnable(false);
			Scene3D.speedMesh.setRenderingEnable(false);
			for(int i=5; i< Scene3D.posNodes.length; i++){
				Scene3D.posNodes[i].setRenderingEnable(true);	
			}
			break;
		}

	}
}
