package app.jaldavan.game;

import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Random;

import app.jaldavan.engine.action.Action;
import app.jaldavan.engine.camera.Camera;
import app.jaldavan.engine.gl.ClearColor;
import app.jaldavan.engine.gl.CullMode;
import app.jaldavan.engine.gl.DepthTest;
import app.jaldavan.engine.material.Material;
import app.jaldavan.engine.material.MaterialFactory;
import app.jaldavan.engine.mesh.Mesh;
import app.jaldavan.engine.scene.SceneFactory;
import app.jaldavan.engine.scene.SceneNode;
import app.jaldavan.engine.scene.node.CameraNode;
import app.jaldavan.engine.scene.node.MeshNode;
import app.jaldavan.engine.scene.node.NodeGroup;
import app.jaldavan.engine.scene.node.StateCommand;
import app.jaldavan.engine.shader.Shader;
import app.jaldavan.engine.shader.ShaderManager;
import app.jaldavan.engine.shape.ShapeFactory;
import app.jaldavan.engine.sprite.Sprite;
import app.jaldavan.engine.texture.Texture;
import app.jaldavan.engine.texture.TextureBinding;
import app.jaldavan.engine.texture.TextureManager;
import app.jaldavan.game.deck.Deck;
import net.drkappa.game.jaldavan.R;
import net.drkappa.tyche.network.TCBaseNetworkMessage;
import net.drkappa.tyche.ui.elements.TCUIBaseText;

// ==============================================================
// Classe Game
// Gestisce la logica di gioco principale
// ==============================================================
public class Game extends BaseScreen {

	// Telecamera della scena e materiali principali
	public CameraNode   camera;
	public Material   firstHand;
	public Material   backSprite;
	public Material   cardSpriteB;
	public Material    labelMaterial = null;

	// Richieste ricevute dall'avversario in rete
	public boolean actionReady = false;
	public boolean exitRequested = false;
	public boolean leaveRequested = false;
	public boolean deckReceived;

	public boolean animateCards = true;
	public boolean musicEnabled = true;
	public boolean guestFlag = false;
	public boolean autoMove = false;

	public int totalPoints = 0;
	public int cardTypeIndex;

	public int achievementCount = 0;
	public ArrayList<Integer> achievementIndexes = null;
	public int achievementCursor = -1;

	public String clickSound = "Click";
	public String cardSoundName = "Card";
	public float cardHalfWidth = 0.0F;

	// Dichiarazione grafica
	public Camera camera2 = null;

	// Shader per disegnare i vari oggetti.
	// BriscolaShader2card prende l'alfa della carta dalla seconda texture (la maschera).
	// Viene usato per creare le carte con la capacità di avere lo sfondo trasparente.
	public Shader cardRegion             = null;
	public Shader matRegion              = null;
	public Shader backRegion           = null;
	public Shader buttonPlayer                   = null;

	public Material currentCard          = null;
	public Material menuSprite           = null;
	public Material cpuPlayer            = null;
	public TextureBinding maskTexture       = null;

	public Mesh       deckTable = null;
	public Mesh dealerSprite = null;

	public Material flag1Material = null;
	public Material flag2Material = null;

	public Deck deck = null;
	public Sprite actionButton = null;
	public ArrayList<Sprite> briscolaSprites = null;
	public ArrayList<Sprite> briscolaButtonSprites = null;

	@Override
	public boolean isGameFinished()
	{
		// reset iniziale partita
		totalPoints = 0;

		TableLayout.getInstance().reset();
		achievementCount = 0;
		// achievementIndexes must already hold a list here, since it starts as null.
		achievementIndexes.clear();
		achievementCursor = -1;

		// Crea le variabili di gestione delle risorse grafiche
		TextureManager resourceManager = engine.getTextureManager();
		ShaderManager shaderManager = engine.getShaderManager();

		SceneFactory sceneFactory = engine.getSceneFactory();
		// Il factory viene usato per creare elementi della scena.
		// Ad ogni factory è associato un tipo di elemento da creare
		MaterialFactory materialFactory = engine.getMaterialFactory();
		ShapeFactory shapeFactory = engine.getShapeFactory();

		// Creazione variabili base
		ClearColor black = new ClearColor( 0.0F, 0.0F, 0.0F, 1.0F );
		CullMode noCullFace = new CullMode(0);
		CullMode cullFace = new CullMode(1);
		DepthTest disableDepthTest = new DepthTest(0);
		DepthTest enableDepthTest = new DepthTest(1);

		// Comandi di stato per il rendering
		StateCommand clearBlack = new StateCommand(black);
		StateCommand disableZBuffer = new StateCommand(disableDepthTest);
		StateCommand enableZBuffer = new StateCommand(enableDepthTest);
		StateCommand disableFCulling = new StateCommand(noCullFace);
		StateCommand enableFaceCulling = new StateCommand(cullFace);

		// Altezza visibile della scena in base alle proporzioni dello schermo
		engine.getScreenWidth();
		engine.getScreenHeight();

		// Visible height follows the screen's aspect ratio against a fixed width of 9 units.
		// 1080x1920 gives 1920*9/1080 = 16.0, and 768x1024 gives 12.0.
		tableHeight = engine.getScreenHeight()*9.0F/engine.getScreenWidth();

		// Clamped to 15..16, so very tall screens such as 1080x2340 (19.5) still get 16, and squat
		// ones such as 768x1024 get 15.
		if(tableHeight < 15)
		{
			tableHeight = 15;
		}

		if(tableHeight > 16)
		{
			tableHeight = 16;
		}

		// Scaled to the 90-unit-wide world, so 16 becomes 160 and 15 becomes 150.
		tableHeight *= 10.0F;
		// Floored because Camera takes an int height, so the result is always a whole number in
		// 150..160. The camera below centres at y = 160 - tableHeight/2, which keeps the top edge
		// at 160. With 150 the view spans y 10..160, and the bottom 10 units fall off screen.
		tableHeight = (float) Math.floor(tableHeight);

		// Creo la prima telecamera
		camera2 = new Camera(90, (int)tableHeight);
		// Rapporto tra larghezza e altezza
		camera2.setSize(90.0F, tableHeight);
		// Posiziono la telecamera centrata sulla parte visibile del tavolo
		camera2.position.set(45.0F, 160.0F - (tableHeight)/2, 30.0F);

		// L'oggetto camera è quello che permette di gestire la telecamera
		camera = new CameraNode( camera2 );

		// Shader con maschera: l'alfa viene dal canale rosso della seconda texture.
		matRegion = shaderManager.create( "BriscolaShader2card", "uniform mat4 u_MVPMatrix;      \n"
	            + "uniform mat4 u_LocalMatrix;      \n"
	            + "attribute vec4 a_Position;     \n"	 // Posizione vertici
	            + "attribute vec2 a_Texture;        \n"	 // Coordinate texture per vertice
	            + "varying vec2 v_Texture;          \n"   // Interpolare coordinate texture
	            + "uniform vec3 u_Offset;\t\t\t\n"
	            + "uniform vec3 u_TOffset;\t\t\t\n"
	            + "void main()                    \n"	 // Inizio funzione principale del vertex shader
	            + "{                              \n"
	            + "   v_Texture = a_Texture; \n" // Assegna le coordinate della texture
	            +     "   vec4 tmppos = u_LocalMatrix*a_Position; \n"
	  	        +     "   vec4 myPos = vec4(tmppos.x+u_Offset.x,tmppos.y+u_Offset.y,tmppos.z+u_Offset.z,tmppos.w); \n"
	  	        + "   gl_Position = u_MVPMatrix   \n"			    // gl_Position contiene la posizione dei vertici in coordinate clip space
	            + "               * myPos;   \n" 		    // Moltiplica la matrice di trasformazione
	            + "}                              \n",
	            "precision mediump float;       \n"
	            + "uniform sampler2D s_Texture;      \n"    // Viene passata a shaders come input
	            + "uniform sampler2D s_Texture2;      \n"
	            + "varying vec2 v_Texture;          \n"     // Interpolare coordinate texture
	            + "uniform float f_Fader;\t\t\t\n"
	            + "void main()                    \n" 		// Inizio funzione principale del fragment shader
	            + "{                              \n"
	            + "   vec4 base  = texture2D(s_Texture, v_Texture);     \n" // Texture della cella
	            + "   vec4 base2  = texture2D(s_Texture2, v_Texture);     \n"
	            + "   base.a  = base2.r;     \n"
	            + "  gl_FragColor = vec4(base.x*f_Fader,base.y*f_Fader,base.z*f_Fader,base.w);\n"     		// Moltiplica pixels della texture
	            + "}                                \n" );

		// Classico shader. Per le carte che non hanno bisogno di accettare la mascherina.
		cardRegion = shaderManager.create( "BriscolaShader2", "uniform mat4 u_MVPMatrix;      \n"
	            + "uniform mat4 u_LocalMatrix;      \n"
	            + "attribute vec4 a_Position;     \n"	 // Posizione vertici
	            + "attribute vec2 a_Texture;        \n"	 // Coordinate texture per vertice
	            + "varying vec2 v_Texture;          \n"   // Interpolare coordinate texture
	            + "uniform vec3 u_Offset;\t\t\t\n"
	            + "uniform vec3 u_TOffset;\t\t\t\n"
	            + "void main()                    \n"	 // Inizio funzione principale del vertex shader
	            + "{                              \n"
	            + "   v_Texture = a_Texture; \n" // Assegna le coordinate della texture
	            +     "   vec4 tmppos = u_LocalMatrix*a_Position; \n"
	  	        +     "   vec4 myPos = vec4(tmppos.x+u_Offset.x,tmppos.y+u_Offset.y,tmppos.z+u_Offset.z,tmppos.w); \n"
	  	        + "   gl_Position = u_MVPMatrix   \n"			    // gl_Position contiene la posizione dei vertici in coordinate clip space
	            + "               * myPos;   \n" 		    // Moltiplica la matrice di trasformazione
	            + "}                              \n",
	            "precision mediump float;       \n"
	            + "uniform sampler2D s_Texture;      \n"    // Viene passata a shaders come input
	            + "varying vec2 v_Texture;          \n"     // Interpolare coordinate texture
	            + "uniform float f_Fader;\t\t\t\n"
	            + "void main()                    \n" 		// Inizio funzione principale del fragment shader
	            + "{                              \n"
	            + "   vec4 base  = texture2D(s_Texture, v_Texture);     \n" // Texture della cella
	            + "  gl_FragColor = vec4(base.x*f_Fader,base.y*f_Fader,base.z*f_Fader,base.w);\n"     		// Moltiplica pixels della texture
	            + "}                                \n" );

		// Shader per i pulsanti: scarta i pixel quasi trasparenti.
		backRegion = shaderManager.create( "BriscolaShaderUI2", "uniform mat4 u_MVPMatrix;      \n"
	            + "attribute vec4 a_Position;     \n"	 // Posizione vertici
	            + "attribute vec2 a_Texture;        \n"	 // Coordinate texture per vertice
	            + "varying vec2 v_Texture;          \n"   // Interpolare coordinate texture
	            + "uniform vec3 u_Offset;\t\t\t\n"
	            + "void main()                    \n"	 // Inizio funzione principale del vertex shader
	            + "{                              \n"
	            + "   v_Texture = vec2(a_Texture.x+u_Offset.x,a_Texture.y+u_Offset.y);          \n"
	            + "   gl_Position = u_MVPMatrix   \n"			    // gl_Position contiene la posizione dei vertici in coordinate clip space
	            + "               * a_Position;   \n" 		    // Moltiplica la matrice di trasformazione
	            + "}                              \n",
	            "precision mediump float;       \n"
	            + "uniform sampler2D s_Texture;      \n"    // Viene passata a shaders come input
	            + "varying vec2 v_Texture;          \n"     // Interpolare coordinate texture
	            + "uniform float f_Fader;\t\t\t\n"
	            + "void main()                    \n" 		// Inizio funzione principale del fragment shader
	            + "{                              \n"
	            + "   vec4 base  = texture2D(s_Texture, v_Texture);     \n" // Texture della cella
	            + "  if(base.a < 0.1){ discard; }\n"
	            + "  gl_FragColor = vec4(base.x*f_Fader,base.y*f_Fader,base.z*f_Fader,base.w);\n"     		// Moltiplica pixels della texture
	            + "}                                \n" );

		// Shader con colore di tinta, per i riquadri di dialogo della partita.
		buttonPlayer = shaderManager.create( "BriscolaShaderUI3", "uniform mat4 u_MVPMatrix;      \n"
	            + "uniform mat4 u_LocalMatrix;      \n"
	            + "attribute vec4 a_Position;     \n"	 // Posizione vertici
	            + "attribute vec2 a_Texture;        \n"	 // Coordinate texture per vertice
	            + "varying vec2 v_Texture;          \n"   // Interpolare coordinate texture
	            + "uniform vec3 u_Offset;\t\t\t\n"
	            + "uniform vec3 u_TOffset;\t\t\t\n"
	            + "void main()                    \n"	 // Inizio funzione principale del vertex shader
	            + "{                              \n"
	            + "   v_Texture = a_Texture; \n" // Assegna le coordinate della texture
	            +     "   vec4 tmppos = u_LocalMatrix*a_Position; \n"
	  	        +     "   vec4 myPos = vec4(tmppos.x+u_Offset.x,tmppos.y+u_Offset.y,tmppos.z+u_Offset.z,tmppos.w); \n"
	  	        + "   gl_Position = u_MVPMatrix   \n"			    // gl_Position contiene la posizione dei vertici in coordinate clip space
	            + "               * myPos;   \n" 		    // Moltiplica la matrice di trasformazione
	            + "}                              \n",
	            "precision mediump float;       \n"
	            + "uniform sampler2D s_Texture;      \n"    // Viene passata a shaders come input
	            + "varying vec2 v_Texture;          \n"     // Interpolare coordinate texture
	            + "uniform float f_Fader;\t\t\t\n"
	            + "uniform vec3 v_FColor;\t\t\t\n"
	            + "void main()                    \n" 		// Inizio funzione principale del fragment shader
	            + "{                              \n"
	            + "   vec4 base  = texture2D(s_Texture, v_Texture);     \n" // Texture della cella
	            + "  gl_FragColor = vec4(base.x*f_Fader*v_FColor.x,base.y*f_Fader*v_FColor.y,base.z*f_Fader*v_FColor.z,base.w);\n"     		// Moltiplica pixels della texture
	            + "}                                \n" );


		this.labelMaterial = createTableMaterial();

		// The same label material backs all three dialog groups. Each group gets its sprite before
		// being added to the scene.
		engine.getSpriteFactory().addSprite( "prova", this.labelMaterial, okButtonView, new Vector2( 100.0F, 170.0F ), new Vector2( 700.0F,  1120.0F ) );
		engine.getSpriteFactory().addSprite( "prova", this.labelMaterial, confirmButtonTask, new Vector2( 100.0F, 145.0F ), new Vector2( 700.0F,  700.0F ) );
		engine.getSpriteFactory().addSprite( "provaeg", this.labelMaterial, dealtCardGroup, new Vector2( 50.0F, 975.0F ), new Vector2( 800.0F,  450.0F ) );

	    loadStats();

		// Setup
	    Texture sourceMaskResource = resourceManager.loadCompressed("base/mask.pkm");
		// Bound to unit 1 so it can sit beside a card texture on unit 0. RetroMat below is the
		// material that takes both.
		maskTexture = new TextureBinding(sourceMaskResource, 1);

		// Play and input flags start cleared for every new game, before any turn begins.
		cardPlayed = false;
		confirmPending = false;
		inputLocked = false;
		deckLoaded = false;

		if(this.hasActivePlayer())
		{
			animateCards = this.currentPlayerSeat().sfxOn;
			musicEnabled = this.currentPlayerSeat().musicOn;
			autoPlay = this.currentPlayerSeat().accusaEnabled;
			autoMove = this.currentPlayerSeat().autoMove;
			guestFlag = false;
			targetScore = this.currentPlayerSeat().gamesToWin;
			// Any local multiplayer, online or invited match overrides the saved target with 5.
			if(this.currentPlayerSeat().localMultiplayerId != -1 || this.currentPlayerSeat().onlineGame || this.currentPlayerSeat().invitedGame)
			{
				targetScore = 5;
				// Bit 0 of multiplayerRules allows autoPlay in a match. When the player had it on
				// and the bit is clear, autoPlay is turned off and guestFlag records that it was
				// forced off.
				if(autoPlay && (this.currentPlayerSeat().multiplayerRules & 0x01) == 0)
				{
					autoPlay = false;
					guestFlag = true;
				}
			}
			cardTypeIndex = this.currentPlayerSeat().cardTypeIndex;
		}
		else
		{
			// Without an active player the target is 21 and card type 0.
			targetScore = 21;
			cardTypeIndex = 0;
		}

		// Giocatori
		if(this.hasActivePlayer())
		{
			String maleFolder = "avatars/mal";
			String femaleFolder = "avatars/fem";
			String imageFolder = currentPlayerSeat().playerGender == 0 ? maleFolder : femaleFolder;
			// Gender 0 with avatar 12 gives "avatars/mal12.png". Any gender other than 0 uses the
			// female folder.
			currentCard = this.createSprite("PlayerMat", imageFolder + Integer.toString(this.currentPlayerSeat().playerAvatar) + ".png");

			int genderData = currentPlayerSeat().opponentGender;
			int avatarData = currentPlayerSeat().opponentAvatar;

			// In multiplayer l'avatar dell'avversario arriva dalla partita
			if(currentPlayerSeat().localMultiplayerId != -1 || currentPlayerSeat().onlineGame || currentPlayerSeat().invitedGame)
			{
				genderData = currentPlayerSeat().multiplayerGender;
				avatarData = currentPlayerSeat().multiplayerAvatar;
			}

			imageFolder = genderData == 0 ? maleFolder : femaleFolder;

			menuSprite = this.loadSprite("OpponentMat", imageFolder + Integer.toString(avatarData) + ".png");
		}
		else
		{
			Random rand = new Random();
			// Avatar scelti a caso per entrambi i giocatori
			Texture menuRez = resourceManager.loadImage(((rand.nextInt(2) == 0) ? "avatars/mal" : "avatars/fem") + Integer.toString(rand.nextInt(31) + 1) + ".png");
			TextureBinding femaleCard = new TextureBinding( menuRez, 0 );

			currentCard = materialFactory.create("MaleMat", cardRegion, femaleCard);

			menuRez = resourceManager.loadImage(((rand.nextInt(2) == 0) ? "avatars/mal" : "avatars/fem") + Integer.toString(rand.nextInt(31) + 1) + ".png");
			femaleCard = new TextureBinding( menuRez, 0 );

			menuSprite = materialFactory.create("FemaleMat", cardRegion, femaleCard);
		}

		// Stella
		Texture fileResource = resourceManager.loadImage("elems/star.png");
	    TextureBinding backCard = new TextureBinding( fileResource, 0 );

	    this.backSprite = materialFactory.create("StarMat", cardRegion, backCard);

		// Moneta
		fileResource = resourceManager.loadImage("elems/coin.png");
	    backCard = new TextureBinding( fileResource, 0 );
	    cardSpriteB = materialFactory.create("CoinMat2", cardRegion, backCard);

	  	// Bandiere
		if(this.hasActivePlayer())
		{
			Settings flagCreator = currentPlayerSeat();
			Texture trash = resourceManager.loadCachedImage( "gplflag", "flags/" + flagCreator.playerFlag + ".png" );
			bottomPlayerName = flagCreator.playerFlag;

			// A missing flag falls back to flag_unk, and bottomPlayerName is rewritten so it names
			// the image actually shown.
			if(trash == null)
			{
				bottomPlayerName = "flag_unk";
				trash = resourceManager.loadImage("flags/flag_unk.png");
			}

			currentFlagOne = flagCreator.opponentFlag;

			Texture trash2;
			if(flagCreator.localMultiplayerId == -1 && !currentPlayerSeat().onlineGame && !currentPlayerSeat().invitedGame)
			{
				trash2 = resourceManager.loadCachedImage( "gopflag", "flags/" + flagCreator.opponentFlag + ".png" );
			}
			else
			{
				trash2 = resourceManager.loadCachedImage( "gopflag", "flags/" + flagCreator.multiplayerFlag + ".png" );
			}

			// The opponent flag falls back the same way, but no name is kept for it.
			if(trash2 == null)
			{
				trash2 = resourceManager.loadImage("flags/flag_unk.png");
			}

			// bandiera 1: avversario, bandiera 2: giocatore
			TextureBinding floater = new TextureBinding( trash2, 0 );
			TextureBinding floater3 = new TextureBinding( trash, 0 );

			flag1Material = materialFactory.create("Flag1Mat", cardRegion, floater);
			flag2Material = materialFactory.create("Flag2Mat", cardRegion, floater3);
		}
		else
		{
			// Uses the device locale country, lower-cased, so country "IT" looks for
			// "flags/it.png".
			bottomPlayerName = engine.getContext().getResources().getConfiguration().locale.getCountry();
			bottomPlayerName = bottomPlayerName.toLowerCase();

			Texture trash = resourceManager.loadImage("flags/" + bottomPlayerName + ".png" );

			if(trash == null)
			{
				bottomPlayerName = "flag_unk";
				trash = resourceManager.loadImage("flags/flag_unk.png");
			}

			Texture trash2 = resourceManager.loadImage("flags/flag_cpu.png");

			TextureBinding floater = new TextureBinding( trash2, 0 );
			TextureBinding floater3 = new TextureBinding( trash, 0 );

			flag1Material = materialFactory.create("Flag1Mat", cardRegion, floater);
			flag2Material = materialFactory.create("Flag2Mat", cardRegion, floater3);
		}

	  	// Tavolo
		Texture floater7 = null;

		if(this.hasActivePlayer())
		{
			// Only tableTheme values 0..4 select a texture, and tableName is set together with
			// each one.
			if(currentPlayerSeat().tableTheme == 0)
			{

				floater7 = resourceManager.loadCachedCompressed("TableTex2", "tables/tavoloazzurro.pkm" );
				tableName = "tavoloazzurro";
			}
			if(currentPlayerSeat().tableTheme == 1)
			{

				floater7 = resourceManager.loadCachedCompressed("TableTex2", "tables/tavoloblu.pkm" );
				tableName = "tavoloblu";
			}
			if(currentPlayerSeat().tableTheme == 2)
			{

				floater7 = resourceManager.loadCachedCompressed("TableTex2", "tables/tavolo.pkm" );
				tableName = "tavolo";
			}
			if(currentPlayerSeat().tableTheme == 3)
			{

				floater7 = resourceManager.loadCachedCompressed("TableTex2", "tables/tavolorosso.pkm" );
				tableName = "tavolorosso";
			}
			if(currentPlayerSeat().tableTheme == 4)
			{

				floater7 = resourceManager.loadCachedCompressed("TableTex2", "tables/menubkg6.pkm" );
				tableName = "menubkg6";
			}
		}
		else
		{
			// Without an active player the table texture is loaded uncached and tableName is not
			// set.
			floater7 = resourceManager.loadCompressed("tables/tavoloazzurro.pkm" );
		}

		TextureBinding floater9 = new TextureBinding( floater7, 0 );

		cpuPlayer = materialFactory.create("TableMat2", cardRegion, floater9);

		// Retro
		floater7 = null;
		if(this.hasActivePlayer())
		{
			String cardPos = currentPlayerSeat().cardTypeName + "/";

			if(currentPlayerSeat().cardBack == 0)
			{
				currentRetroPath = cardPos + "retromodred";
				floater7 = resourceManager.loadCachedCompressed("RetroTex", cardPos + "retromodred.pkm" );
			}
			if(currentPlayerSeat().cardBack == 1)
			{
				currentRetroPath = cardPos + "retromod";
				floater7 = resourceManager.loadCachedCompressed("RetroTex", cardPos + "retro.pkm" );
			}
			if(currentPlayerSeat().cardBack == 2)
			{
				currentRetroPath = cardPos + "retromodblu";
				floater7 = resourceManager.loadCachedCompressed("RetroTex", cardPos + "retromodblu.pkm" );
			}
		}
		else
		{
			// Without an active player the poker deck with the retromodred back is used.
			floater7 = resourceManager.loadCachedCompressed("RetroTex", "poker/" + "retromodred.pkm" );
			currentRetroPath = "poker/" + "retromodred";
		}

		floater9 = new TextureBinding( floater7, 0 );
		// The back uses the mask shader: colour comes from the back texture and alpha from the red
		// channel of the mask, so card corners can be transparent.
		firstHand = materialFactory.create("RetroMat", matRegion, floater9, maskTexture);

		// Carte
		engine.getContext().getResources().getConfiguration().locale.getCountry().toLowerCase();
		if(this.hasActivePlayer())
		{
			loadCardTextures(currentPlayerSeat().cardTypeName + "/");
		}
		else
		{
			loadCardTextures("poker/");
		}

		dealHand(firstHand);

		dealTrick(firstHand);

		// Inizializza il mazzo
		deck.setCards(handCards2);
		deck.prepare();
		resetCardPositions();

		// Inizializzazione scene
		Vector2 actualRender = new Vector2( 5.0F, 77.5F );
		Vector2 actualRender2 = new Vector2( 3.6F, 6.0F );
		Vector2 actualRender3 = new Vector2( 1.0F, 1.0F );
		Mesh renderingSquare2 = shapeFactory.createQuad( actualRender, actualRender2, actualRender3, "VT", true );
		MeshNode element4 = sceneFactory.createMeshNode( renderingSquare2, currentCard );

		actualRender = new Vector2( 5.0F, 150.5F );
		actualRender2 = new Vector2( 3.6F, 6.0F );
		actualRender3 = new Vector2( 1.0F, 1.0F );
		renderingSquare2 = shapeFactory.createQuad( actualRender, actualRender2, actualRender3, "VT", true );
		MeshNode element10 = sceneFactory.createMeshNode( renderingSquare2, menuSprite );

		actualRender = new Vector2( 45.0F, 80.0F );
		actualRender2 = new Vector2( 45.0F, 80.0F );
		actualRender3 = new Vector2( 2.0F, 3.0F );
		Mesh nextSquare = shapeFactory.createQuad( actualRender, actualRender2, actualRender3, "VT", true );
		MeshNode tableElement = sceneFactory.createMeshNode( nextSquare, cpuPlayer );
		nextSquare.offset[2] = 0.0F;

		actualRender = new Vector2( 13.0F, 154.0F );
		actualRender2 = new Vector2( 3.6F, 3.6F );
		actualRender3 = new Vector2( 1.0F, 1.0F );
		Mesh nextSquare2 = shapeFactory.createQuad( actualRender, actualRender2, actualRender3, "VT", true );

		nextSquare2.offset[2] = 5.0F;

		MeshNode element5 = sceneFactory.createMeshNode( nextSquare2, flag1Material );
		actualRender = new Vector2( 13.0F, 74.0F );
		actualRender2 = new Vector2( 3.6F, 3.6F );
		actualRender3 = new Vector2( 1.0F, 1.0F );
		nextSquare2 = shapeFactory.createQuad( actualRender, actualRender2, actualRender3, "VT", true );
		nextSquare2.offset[2] = 5.0F;
		MeshNode element6 = sceneFactory.createMeshNode( nextSquare2, flag2Material );

		// Inizializzazione grafica
		scene.clear(); // Elimina vecchi dati dallo scene manager
		scene.add( clearBlack ); // Comando per ripulire lo schermo
		scene.add( disableZBuffer );
		scene.add( camera );
		scene.add( disableFCulling );
		scene.add( tableElement );
		scene.add( disableZBuffer );
		scene.add( disableZBuffer );
		// Culling and depth test are on only around MediumTableSlots and are switched off again
		// right after it. Everything listed later draws flat in list order. The repeated
		// disableZBuffer entries before this change nothing.
		scene.add( enableFaceCulling );
		scene.add( enableZBuffer );
		scene.add( new MediumTableSlots() );
		scene.add( disableFCulling );
		scene.add( disableZBuffer );

		// Layouts are loaded with a 90x160 size, matching the world width and the 160 top edge
		// used by the camera.
		briscolaSprites = shapeFactory.loadLayout( R.raw.briscola, cardRegion, scene, 90, 160 );
		briscolaButtonSprites = shapeFactory.loadLayout( R.raw.briscola_btn, backRegion, scene, 90, 160 );
		messageList = shapeFactory.loadLayout( R.raw.jaldavan_agm, buttonPlayer, okButtonView, 90, 160 );
		hand = shapeFactory.loadLayout( R.raw.jaldavan_dgm, buttonPlayer, confirmButtonTask, 90, 160 );
		buttons = shapeFactory.loadLayout(R.raw.briscola_gameend, cardRegion, dealtCardGroup, 90, 160);

		actionButton = engine.getSpriteFactory().addSprite("provcoin", cardSpriteB, dealtCardGroup, new Vector2(400.0F, 675.0F), new Vector2(100.0F, 100.0F));

		// Flags, avatars and the dialog groups are added after the layout calls, so they come
		// later in the list than the layouts.
		scene.add( element5 );
		scene.add( element6 );
		scene.add( element4 );
		scene.add( element10 );
		scene.add( dealtCardGroup );
		scene.add( confirmButtonTask );
		scene.add( cancelButtonTask );
		scene.add( okButtonView );


		// Set only once all nodes are in the scene.
		sceneReady = true;

		okButtonView.setVisible( false );

		confirmPending = false;

		cancelButtonTask.setVisible( false );

		// confirmPending was just set false, so the confirm group starts hidden.
		confirmButtonTask.setVisible( confirmPending );

		endOfGameMode = false;
		dealtCardGroup.setVisible( false );
		// Indices are positions in the briscola_gameend layout. Entries 4 and 6 must be text
		// elements, since they are cast to TCUIBaseText below.
		engine.getSpriteFactory().register(buttons.get(1));
		engine.getSpriteFactory().register(buttons.get(2));
		engine.getSpriteFactory().register(buttons.get(4));
		engine.getSpriteFactory().register(buttons.get(6));
		engine.getSpriteFactory().register(buttons.get(7));

		updateResultTexts();

		Meld scoreData = new Meld();

		scoreData.count = 4;
		scoreData.slot = 0;
		scoreData.type = 3;

		((TCUIBaseText)buttons.get(4)).setText(engine.getContext().getString(R.string.menu_eg_rematch));
		((TCUIBaseText)buttons.get(6)).setText(engine.getContext().getString(R.string.menu_eg_exit));

		// Le partite in multiplayer iniziano quando arriva il mazzo
		if(currentPlayerSeat().localMultiplayerId == -1 && !currentPlayerSeat().onlineGame && !currentPlayerSeat().invitedGame)
		{
			// Only a game with no local multiplayer id that is neither online nor invited advances
			// the turn here.
			advanceTurn();
		}
		return true;
	}

	// Porta sul tavolo la prima carta della presa e passa il turno
	public class DealAction extends Action
	{
		public boolean firstPass = true;

		/**
		 * Runs in two phases. The first call plays the card sound, turns the card over when
		 * currentPlayer is 1, and starts moving it to slot 0 at y 120. Later calls poll until that
		 * move stops. Always returns true.
		 */
		@Override
		public boolean update(float deltaNs)
		{
			if(isFinished())
			{
				return true;
			}

			// Requires trickCards to hold at least one card, since get(0) throws on an empty list.
			Card flip = trickCards.get(0);

			if(firstPass)
			{
				getSounds(Game.this).getEffects().play(cardSoundName);
				if(currentPlayer == 1)
				{
					flip.turnOver();
				}
				flip.moveTo(new Vector2(TableLayout.cardSlotX[0], 120.0F));
				firstPass = false;
			}
			else
			{
				if(flip.getAnimation().isRunning() == false)
				{
					// Once the card lands it waits 2.0 before its next move, then the action
					// finishes and the turn passes.
					flip.setDelay(2.0F);
					setFinished(true);
					// 1 - currentPlayer swaps 0 and 1, and holds only while currentPlayer is one
					// of those two values.
					currentPlayer = 1 - currentPlayer;
				}
			}
			return true;
		}

		@Override
		public Action getNext()
		{
			// The chain continues with the first queued action, or ends with null when none is
			// queued.
			if(nextActions.size() != 0)
			{
				return nextActions.get(0);
			}
			else { return null; }
		}

		@Override
		public boolean onTouch3(View v, MotionEvent event)
		{
			// Returning true marks every touch as handled while this action is current.
			return true;
		}

		@Override
		public void resetAnimation()
		{
			// Clearing firstPass and the finished flag lets the same action run again from the
			// sound and the move.
			firstPass = true;
			setFinished(false);
		}
	}

	public boolean inputLocked = false;
	public boolean cardPlayed = false;
	public boolean confirmPending = false;
	public boolean fadingOut = false;
	public boolean deckLoaded = false;
	public String currentFlagOne;
	public String bottomPlayerName;
	public String currentRetroPath;
	public String tableName;
	public int targetScore = 21;
	public boolean             autoPlay    = false;
	public ArrayList<Card>   handCards2                     = null;

	public ArrayList<Sprite>    buttons                  = null;
	public NodeGroup          okButtonView                   = null;
	public ArrayList<Sprite>    messageList               = null;
	public NodeGroup          confirmButtonTask              = null;
	public NodeGroup          cancelButtonTask               = null;
	public ArrayList<Sprite>    hand          = null;
	public NodeGroup        dealtCardGroup      = null;

	public boolean           endOfGameMode                  = false;

	/**
	 * Exposes handCards2 as the group's children. Indexes must be in 0..size-1 or ArrayList
	 * throws.
	 */
	public class CardListAdapter extends NodeGroup {
		@Override
		public SceneNode getCard( int cardIndex )
		{
			return handCards2.get( cardIndex );
		}

		@Override
		public int getCount()
		{
			return handCards2.size();
		}
	}

	/**
	 * Default of 160 until the setup method recomputes it from the screen.
	 */
	public float tableHeight = 160.0F;

	// Messaggi ricevuti dall'avversario in rete
	@Override
	public void onNetworkMessage(TCBaseNetworkMessage message)
	{
		// Tags are found with contains, not as a prefix, and are checked in this order. A payload
		// holding both DECK^ and CARD^ is read as a deck.
		if(message.payload.contains("DECK^"))
		{
			// replace strips every occurrence of the tag, so "DECK^abc" gives "abc".
			String deckData = message.payload.replace("DECK^", "");
			deck.loadFromString(deckData);
			resetCardPositions();
			// Set only after the deck is loaded and card positions are reset.
			deckReceived = true;
		}
		else if(message.payload.contains("CARD^"))
		{
			playRemoteCard(message.payload.replace("CARD^", ""));
		}
		else if(message.payload.contains("REMATCH^"))
		{
			// These three requests only raise flags here; nothing in this method acts on them.
			actionReady = true;
		}
		else if(message.payload.contains("EXIT^"))
		{
			exitRequested = true;
		}
		else if(message.payload.contains("LEAVE^"))
		{
			leaveRequested = true;
		}
	}
}
