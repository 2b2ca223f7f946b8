package app.jaldavan.game.screen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.math.Vector2;
import com.google.android.gms.games.multiplayer.Invitation;

import java.util.ArrayList;
import net.drkappa.game.jaldavan.R;
import net.drkappa.tyche.ui.elements.TCUIBaseText;

import app.jaldavan.engine.action.SceneAction;
import app.jaldavan.engine.graphics.TextureInfo;
import app.jaldavan.engine.graphics.TextureManager;
import app.jaldavan.engine.material.Material;
import app.jaldavan.engine.material.MaterialFactory;
import app.jaldavan.engine.mesh.MeshFactory;
import app.jaldavan.engine.model.Model;
import app.jaldavan.engine.scene.Node;
import app.jaldavan.engine.scene.group.NodeGroup;
import app.jaldavan.engine.scene.group.SceneCamera;
import app.jaldavan.engine.texture.Region;
import app.jaldavan.engine.ui.Widget;
import app.jaldavan.game.screen.deck.DeckView;

public class Game extends BaseScreen {
    // Management
    public float scaleX;
    public float scaleY;
    public SceneCamera camera;
    public int selectedCardType;
    public String tableName;
    public boolean deckReceived;

    // Panels
    public Model dealerPanel = null;
    public CardView cardAnchor = null;

    // Regions
    public Region cardRegion = null;
    public Region matRegion = null;
    public Region backRegion = null;
    public Region buttonPlayer = null;

    /****************** Entities ******************/

    public ArrayList<Material> handCards = null;

    public Model deckTable = null;
    public Model dealerSprite = null;
    public Material currentCard = null;

    public DeckView deck = null;

    public Widget actionButton = null;

    /** Score labels of the two players */
    public ArrayList<Widget> scoreLabels = null;
    public ArrayList<Widget> briscolaButtonSprites = null;
    /** End of game buttons and labels */
    public ArrayList<Widget> buttons = null;

    public NodeGroup okButtonView = null;
    public ArrayList<Widget> messageList = null;
    public NodeGroup cancelButtonTask = null;
    public NodeGroup dealtCardGroup = null;

    // Flags
    public boolean fadingOut = false;
    public boolean deckLoaded = false;

    // State
    public int transitionState = -1;
    public int gameMode = -1;
    public boolean isNetworkGame = false;
    public boolean isOnlineGame = false;
    public int roundCount = 0;
    public int screenHeight = 0;
    public boolean masterRule = false;

    // Objects
    public ArrayList<Round> players = null;
    public int pendingSelection = -1;
    public GameConfig statistics = null;
    public Material teamTurnCard = null;

    /** Base scores of the two players */
    public int cardCount = 0;
    public int playCount = 0;

    // Sounds
    public String cardSoundName = "Card";
    public String applauseSound = "Applause";
    public String clickSound = "Click";

    public float[] cardXPositions = new float[5];

    // Multiplayer state
    public boolean rematchPending = false;
    public boolean actionReady = false;
    public boolean exitRequested = false;
    public boolean leaveRequested = false;
    public boolean chatPending = false;
    public String pendingCardMessage = "";

    // Achievements
    public int achievementCount = 0;
    public ArrayList<Integer> achievementIndexes = null;
    public int achievementCursor = -1;

    public Handler achievementHandler = new Handler(){
        @Override
        public void handleMessage(Message msg1) {
            // The first pending index is handed on, but the list is not shortened here. With the
            // list empty, progress is saved to "achi" and submitted.
            if (achievementIndexes.size() != 0){
                setSeatIndex(achievementIndexes.get(0));
            }
            else {
                Globals.achievements().save(engine.getPreferences("achi"));
                Globals.achievements().submit();
            }
        }
    };

    public boolean animateCards = true;
    public boolean musicEnabled = true;

    // Threading
    public boolean isBlocked = false;
    public boolean dialogOpen = false;
    public boolean inputLocked = false;
    public boolean cardPlayed = false;
    public boolean endOfGameMode = false;
    public boolean resultShowing = false;

    public float tableHeight = 160.0F;
    public boolean humanTurn = false;

    public void scheduleAchievementUpdate() {
        // The handler ignores the message code. It runs on the thread whose looper was current
        // when the handler was built.
        achievementHandler.sendEmptyMessage(1);
    }

    public class CardListAdapter extends NodeGroup {
        @Override
        public Node getCard(final int position) {
            return handCards2.get(position);
        }

        @Override
        public int getCount() {
            return handCards2.size();
        }
    }

    /**
     * Returns false only when there are no players, and true once the labels are redrawn.
     */
    public boolean isTrickComplete() {
        if (players == null)
            return false;

        if (players.size() == 0)
            return false;
        boolean showExtendedScore = false;

        if (hasActivePlayer()) {
            showExtendedScore = (currentPlayerSeat().difficulty == 4 ||
                    currentPlayerSeat().difficulty == 3);
            if (currentPlayerSeat().onlineGame
                    || currentPlayerSeat().kolyGame
                    || currentPlayerSeat().localMultiplayerId != -1)
                showExtendedScore = false;

        }

        // Label 1 shows players[1] with playCount, and label 3 below shows players[0] with
        // cardCount.
        TCUIBaseText tr1 = ((TCUIBaseText)scoreLabels.get(1));
        int scores1_1;
        int scores1_2;
        // On difficulty 3 or 4, outside online, Koly and local multiplayer games, only the base
        // count is shown. Otherwise kinds, the four meld flags and currentTurn are added, and
        // seatIndex is shown as "n/3". For example, 5 and 2 gives "5 2/3", 0 and 2 gives "2/3",
        // and 5 and 0 gives "5".
        if (showExtendedScore) {
            scores1_1 = playCount;
            scores1_2 = 0;
        }
        else {
            scores1_1 = playCount +
                    players.get(1).getScore().kind0Count
                    + players.get(1).getScore().kind1Count
                    + players.get(1).getScore().kind2Count;
            for (int i=0; i<4; i++)
                scores1_1 += players.get(1).getScore().meldFlags[i];
            scores1_1 += players.get(1).currentTurn;
            scores1_2 = players.get(1).seatIndex;
        }
        if (scores1_2 == 0)
            tr1.setText(Integer.toString(scores1_1));
        else {
            if (scores1_1 == 0)
                tr1.setText(Integer.toString(scores1_2) + "/3");
            else
                tr1.setText(Integer.toString(scores1_1) + " " +
                        Integer.toString(scores1_2) + "/3");
        }
        tr1.layout(engine);

        TCUIBaseText tr2 = ((TCUIBaseText)scoreLabels.get(3));
        int scores2_1;
        int scores2_2;
        if (showExtendedScore) {
            scores2_1 = cardCount;
            scores2_2 = 0;
        }
        else {
            scores2_1 = cardCount +
                    players.get(0).getScore().kind0Count
                    + players.get(0).getScore().kind1Count
                    + players.get(0).getScore().kind2Count;
            for (int i=0; i<4; i++)
                scores2_1 += players.get(0).getScore().meldFlags[i];
            scores2_1 += players.get(0).currentTurn;
            scores2_2 = players.get(0).seatIndex;
        }
        if (scores2_2 == 0) {
            tr2.setText(Integer.toString(scores2_1));
        }
        else {
            if (scores2_1 == 0)
                tr2.setText(Integer.toString(scores2_2) + "/3");
            else
                tr2.setText(Integer.toString(scores2_1) + " " +
                        Integer.toString(scores2_2) + "/3");
        }
        tr2.layout(engine);

        return true;
    }

    /**
     * Saves the ads counter
     */
    public void saveGameScore() {
        SharedPreferences statPrefs = engine.getPreferences("game");
        SharedPreferences.Editor editor = statPrefs.edit();
        // apply() writes in the background, so the value can be lost if the process dies right
        // away.
        editor.putInt("tressetteads", currentPlayerSeat().adsShown);
        editor.apply();
    }

    /**
     * Saves sound preferences
     */
    public void saveSoundPrefs() {
        SharedPreferences prefs = engine.getPreferences("game");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("music", musicEnabled);
        editor.putBoolean("sfx", animateCards);
        editor.apply();
    }

    /**
     * Saves game statistics
     */
    public void resetRound() {
        SharedPreferences statPrefs = engine.getPreferences("stats");
        statistics.save(statPrefs);
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent me) {

        // dialog is open
        if (dialogOpen)
            return false;

        boolean handled = false;
        if (isBlocked)
            return false;

        // The pointer index sits in the action's high bits. Only touch-downs of the first two
        // pointers are hit-tested below; every other event goes straight to the current action.
        int pointerId = (me.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pointerCount = me.getPointerCount();
        int actionType = me.getAction() & MotionEvent.ACTION_MASK;

        if (pointerId <= 1 && ((actionType == MotionEvent.ACTION_DOWN) ||
                (actionType == MotionEvent.ACTION_POINTER_DOWN))) {
            float x = me.getX(pointerId);
            float y = me.getY(pointerId);

            // screen coordinates to game space
            x = me.getX(pointerId) / scaleX;
            // Android reports y growing downward, so it is flipped against screenHeight, scaled,
            // then offset so game y is measured from the camera's y minus half the table height.
            // With screenHeight 800, a touch at y 700, scaleY 5, camera y 100 and tableHeight 160,
            // game y is (100 - 80) + 100 / 5 = 40.
            y = (camera.getView().position.y - tableHeight / 2.0f)
                    + (screenHeight - me.getY(pointerId)) / scaleY;

            // Order matters. The OK button is checked first, then the result screen, then the
            // end-of-game buttons, and each consumes the touch-down. While resultShowing, every
            // touch-down is swallowed even when it misses the button.
            if (cardPlayed) {
                if (messageList.get(25).hitTest(0, (int) x, (int) y)) {
                    cardPlayed = false;
                    okButtonView.setVisible(false);
                    engine.getSound().play(clickSound);
                    return true;
                }
            }

            if (resultShowing) {
                if (buttons.get(5).hitTest(0, (int) x, (int) y)) {
                    fadingOut = true;
                    transitionState = 0;
                    dialogOpen = false;
                    isBlocked = false;

                    engine.getNavigator().leaveScreen();
                }
                return true;
            }

            if (endOfGameMode) {

                // New game button
                if (buttons.get(3).hitTest(0, (int) x, (int) y)) {

                    engine.getSound().play(clickSound);

                    if (gameMode == -1 && !isNetworkGame && !isOnlineGame) {
                        deckLoaded = true;
                    } else {
                        // ask the other party for a rematch once
                        if (!rematchPending) {
                            sendCommand("REMATCH^");

                            // freeze new game button and set wait
                            ((TCUIBaseText) buttons.get(1)).setText(engine.getActivity().getString(R.string.pregame_wait));
                            ((TCUIBaseText) buttons.get(2)).setText("");
                            actionButton.setVisible(false);
                            ((TCUIBaseText) buttons.get(7)).setText("");

                            rematchPending = true;
                        }
                    }

                    // This writes the statistics to the "stats" preferences. It does not clear
                    // round state.
                    resetRound();

                }

                // Exit button:
                else if (buttons.get(5).hitTest(0, (int) x, (int) y)) {
                    fadingOut = true;
                    transitionState = 0;

                    engine.getNavigator().leaveScreen();

                    // EXIT^ goes out only for local or remote sessions selected by gameMode, not
                    // for network or online games.
                    if (gameMode != -1 && !isNetworkGame && !isOnlineGame) {
                        sendCommand("EXIT^");
                    }

                    resetRound();

                    engine.getSound().play(clickSound);

                }

                return true;
            }
        }

        // Reached for moves, ups and touch-downs outside the branches above. inputLocked only
        // keeps them from the action, and the event is reported as handled either way.
        if (currentAction != null) {
            if (!inputLocked)
                handled = currentAction.onTouch(v, me);
            if (handled)
                return true;
        }
        return true;
    }

    /**
     * The first matching transport wins: online, then network, then gameMode 0 local, then
     * gameMode 1 remote. Any other gameMode sends nothing.
     */
    private void sendCommand(String messageText) {
        if (isOnlineGame) {
            sendOnlineMessage(messageText);
        }
        else if (isNetworkGame){
            sendNetworkMessage(messageText);
        }
        else if (gameMode == 0) {
            engine.getMultiplayer().getLocalSession().send(messageText);
        }
        else if (gameMode == 1) {
            engine.getMultiplayer().getRemoteSession().send(messageText);
        }
    }

    public boolean isRemoteGame() {
        return isNetworkGame || isOnlineGame;
    }

    @Override
    public void onPeerLeft() {
        super.onPeerLeft();
        if (!resultShowing)
            exitRequested = true;
    }

    public boolean isLocalNewGame() {
        return (gameMode == -1 && !isNetworkGame && !isOnlineGame && currentPlayerSeat().difficulty == 0);
    }

    @Override
    public void onPeerDisconnected() {
        super.onPeerDisconnected();
        if (!resultShowing)
            exitRequested = true;
    }

    /**
     * Polled state. EXIT^ and connection loss set exitRequested, while LEAVE^ sets leaveRequested.
     */
    public boolean opponentLeft() {
        return exitRequested || leaveRequested;
    }

    /**
     * Loads game statistics
     */
    public void loadStats() {
        SharedPreferences statPrefs = engine.getPreferences("stats");
        statistics.load(statPrefs);
    }

    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        notice.hide();
        if (!resultShowing)
            exitRequested = true;
    }

    public void resetRoundState() {
        chatPending = false;
        pendingCardMessage = new String("");
    }

    @Override
    public void onRoomLeft() {
        if (!resultShowing)
            exitRequested = true;
    }

    @Override
    public void onDisconnected() {
        if (!resultShowing)
            exitRequested = true;
    }

    @Override
    public void pauseAudio() {
        if (engine == null)
            return;

        if (engine.getSound() == null)
            return;

        // animateCards gates sound effects and is the value saved as "sfx". Effects and music are
        // only touched when enabled.
        if (animateCards) {
            engine.getSound().setEffectsActive(false);
        }
        if (musicEnabled) {
            engine.getSound().pauseMusic();
        }
    }

    @Override
    public void resumeAudio() {

        if (engine == null)
            return;

        if (engine.getSound() == null)
            return;

        if (animateCards) {
            engine.getSound().setEffectsActive(true);
        }
        if (musicEnabled) {
            engine.getSound().resumeMusic();
        }
    }

    @Override
    public void setSubtitle(final String messageText) {

        super.setSubtitle(messageText);

        networkMessage = messageText;
        // contains() is used rather than a prefix test, so the first of DECK, CARD, REMATCH, EXIT,
        // LEAVE found anywhere in the text wins. replace() strips every occurrence of the tag.
        // Only DECK and CARD clear the stored message; the other commands leave it in place.
        if (messageText.contains("DECK^")) {
            String deckData = networkMessage.replace("DECK^", "");

            deck.load(deckData);
            // Card positions are rebuilt only after the new deck is loaded, and deckReceived is
            // raised last, once both are done.
            resetCardPositions();
            networkMessage = "";
            deckReceived = true;
        } else if (networkMessage.contains("CARD^")) {
            sendCardMessage(networkMessage.replace("CARD^", ""));
            networkMessage = "";
        } else if (networkMessage.contains("REMATCH^")) {
            actionReady = true;
        } else if (networkMessage.contains("EXIT^")) {
            exitRequested = true;
        } else if (networkMessage.contains("LEAVE^")) {
            leaveRequested = true;
        }
    }

    @Override
    public void setOpponentName(final String messageText) {

        peerMessage = messageText;
        // This mirrors setSubtitle for the peer channel and follows the same tag order and
        // clearing rules.
        if (messageText.contains("DECK^")) {
            String deckData = peerMessage.replace("DECK^", "");

            deck.load(deckData);
            resetCardPositions();
            peerMessage = "";
            deckReceived = true;
        } else if (peerMessage.contains("CARD^")) {
            sendCardMessage(peerMessage.replace("CARD^", ""));
            peerMessage = "";
        } else if (peerMessage.contains("REMATCH^")) {
            actionReady = true;
        } else if (peerMessage.contains("EXIT^")) {
            exitRequested = true;
        } else if (peerMessage.contains("LEAVE^")) {
            leaveRequested = true;
        }
    }

    /**
     * Shows notification dialog to local player when other player fully leaves
     */
    public void showLeaveConfirm() {
        sendMatchStopEvent();

        dialogOpen = true;
        String actionName = engine.getActivity().getString(R.string.menu_sp_oleft);
        String messageBody = actionName;
        if (leaveRequested) {
            actionName = engine.getActivity().getString(R.string.menu_sp_oleft2);
            messageBody = actionName;
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(engine.getActivity());
        alertBuilder.setCancelable(true).setMessage(messageBody)
                .setPositiveButton(engine.getActivity().getString(R.string.generic_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        fadingOut = true;
                        transitionState = 0;
                        dialogOpen = false;

                        engine.getNavigator().leaveScreen();

                        // the leaving opponent counts as a loss for them
                        if (leaveRequested) {
                            if (!isNetworkGame && !isOnlineGame) {
                                statistics.localPlayed++;
                                statistics.localWon++;
                                statistics.localPoints += 11;
                            } else {
                                statistics.onlinePlayed++;
                                statistics.onlineWon++;
                                statistics.onlinePoints += 11;
                                statistics.onlineTotalPoints += 11;
                            }
                        }

                        leaveRequested = false;
                        exitRequested = false;

                        // Runs after the counters change so the new totals are written to the
                        // preferences.
                        resetRound();
                        Globals.achievements().submit();

                    }

                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {

                fadingOut = true;
                transitionState = 0;
                dialogOpen = false;

                engine.getNavigator().leaveScreen();

                if (leaveRequested) {
                    if (!isNetworkGame && !isOnlineGame) {
                        statistics.localPlayed++;
                        statistics.localWon++;
                        statistics.localPoints += 11;
                    } else {
                        statistics.onlinePlayed++;
                        statistics.onlineWon++;
                        statistics.onlinePoints += 11;
                        statistics.onlineTotalPoints += 11;
                    }
                }

                leaveRequested = false;
                exitRequested = false;

                resetRound();
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    public void showRules() {
        // isBlocked, not dialogOpen, is set here. Both OK and cancel must clear it or the board
        // stays frozen.
        isBlocked = true;
        String title = engine.getActivity().getString(R.string.game_rules);
        String ruleName = engine.getActivity().getString(R.string.menu_gk_master) + ": ";
        String messageBody = masterRule ? ruleName + engine.getActivity().getString(R.string.game_enabled)
                : ruleName + engine.getActivity().getString(R.string.game_disabled);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(engine.getActivity());
        alertBuilder.setTitle(title).setCancelable(true).setMessage(messageBody)
                .setPositiveButton(engine.getActivity().getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        isBlocked = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        isBlocked = false;
                    }
                });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    public void layoutCards() {

        // With no cards there is nothing to place.
        if (cancelButtonTask.getCount() == 0)
            return;

        float cardW = 1.5f;
        if (hasActivePlayer()) {
            Settings player = currentPlayerSeat();
            cardW = Globals.cardWidths[player.cardTypeIndex];
        }

        // The gap is shared out of a 70-unit strip where each card takes 2 * cardW, with count + 1
        // equal gaps. With 3 cards and cardW 1.5 the gap is (70 - 9) / 4 = 15.25, so the card
        // centres land at 26.75, 45 and 63.25 once the offset of 10 is added.
        float cardSpacingX = (70.0f - cardW * 2.0f * cancelButtonTask.getCount()) / (cancelButtonTask.getCount() + 1);

        // The first centre is one half-width plus one gap in. Each later card moves by a full
        // width plus a gap, so the last card's right edge plus a gap ends at exactly 70.
        float currentX = cardW + cardSpacingX;
        for (int i = 0; i < cancelButtonTask.getCount(); i++) {
            Card viewCard = (Card) cancelButtonTask.getCard(i);
            float finalX = 10 + currentX;
            viewCard.getCardView().getTransform().translation[0] = finalX;
            viewCard.getCardView().getTransform().translation[1] = 20f + 82.5f;
            viewCard.getCardView().getTransform().translation[2] = 2;
            currentX += cardW + cardW + cardSpacingX;
        }
    }

    public void collectAchievements() {
        // achievementCount is not reset, so points accumulate over repeated calls while the index
        // list starts fresh.
        achievementIndexes.clear();
        achievementCursor = 0;
        for (int i = 0; i < Globals.achievements().count(); i++) {
            if (Globals.achievements().get(i).unlocked && Globals.achievements().get(i).pending) {
                achievementIndexes.add(new Integer(i));
                achievementCount += Globals.achievements().get(i).points;
            }
        }
    }

    public void requestExit() {
        dialogOpen = true;
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(engine.getActivity());
        alertBuilder.setCancelable(true).setMessage(engine.getActivity().getString(R.string.game_warning))
                .setPositiveButton(engine.getActivity().getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        sendMatchStopEvent();

                        fadingOut = true;
                        transitionState = 0;
                        dialogOpen = false;

                        engine.getNavigator().leaveScreen();

                        // Quitting a match records a loss. A remote game also tells the peer with
                        // LEAVE^, which the peer counts as its own win.
                        if (gameMode != -1 || isNetworkGame || isOnlineGame) {
                            // leaving a match counts as a loss
                            if (isNetworkGame || isOnlineGame) {
                                statistics.onlinePlayed++;
                                statistics.onlineLost++;
                            } else {
                                statistics.localPlayed++;
                                statistics.localLost++;
                            }

                            sendCommand("LEAVE^");
                        } else {

                            // Single-player results are indexed by difficulty, and level 1 is used
                            // when no player is active.
                            int playerLevel = 1;
                            if (hasActivePlayer()) {
                                Settings player = currentPlayerSeat();
                                playerLevel = player.difficulty;
                            }

                            statistics.singlePlayed[playerLevel]++;
                            statistics.singleLost[playerLevel]++;
                        }

                        resetRound();
                    }
                }).setNegativeButton(engine.getActivity().getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel() also fires the cancel listener, which clears dialogOpen again.
                        dialog.cancel();
                        dialogOpen = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        dialogOpen = false;
                    }
                });

        AlertDialog alert = alertBuilder.create();
        alert.show();

    }

    /**
     * Creates the transparent in-game table material
     * @return The created material
     */
    public Material createTableMaterial() {

        TextureManager cardManager = engine.getTextures();
        MaterialFactory factory = engine.getMaterials();

        TextureInfo matDescriptor = new TextureInfo(
                cardManager.load("ingame/transp3.png"),
                0);

        return factory.create("InGameTraspMat", cardRegion, matDescriptor);
    }

    public Model createTableModel() {

        MeshFactory cardManager = engine.getMeshFactory();

        float widthFactor = 1.5f;
        if (hasActivePlayer()) {
            Settings player = currentPlayerSeat();
            widthFactor = Globals.cardWidths[player.cardTypeIndex];
        }

        // Height stays 12.5 and width shrinks by the card width factor. With the default 1.5 the
        // quad is 8.33 by 12.5.
        float cardW = 12.5f / widthFactor;
        Model tableModel = cardManager.createQuad(new Vector2(0, 0), new Vector2(cardW, 12.5f),
                new Vector2(1, 1), "VT", true);

        positionCards(cardW);

        return tableModel;
    }

    /**
     * Creates the deck model
     * @return The created model
     */
    public Model createDeckModel() {

        MeshFactory cardManager = engine.getMeshFactory();

        float widthFactor = 1.5f;
        if (hasActivePlayer()) {
            Settings player = currentPlayerSeat();
            widthFactor = Globals.cardWidths[player.cardTypeIndex];
        }

        // With the default factor 1.5 the deck quad is 6 by 9.
        Model tableModel = cardManager.createQuad(new Vector2(0, 0), new Vector2(9.0f / widthFactor, 9.0f),
                new Vector2(1, 1), "VT", true);

        return tableModel;
    }

    @Override
    public void onInvitationReceived(Invitation invitation) {
        // The flag is static on BaseScreen, so it is visible to every screen and is set before the
        // round is ended.
        BaseScreen.invitationPending = true;
        endRound();
    }

    public int getCardValue(final int playerIndex) {
        if (players == null)
            return -1;

        if (players.size() < 2)
            return -1;

        // Indexes 0 and 1 are valid. 2 and above give -1, and a negative index is not guarded.
        // With fewer than two players the result is always -1.
        if (playerIndex < 2) {
            return players.get(playerIndex).currentTurn;
        }

        return -1;
    }

    public boolean changeSelection(final int selection) {

        // The quad is resized only when the selection changes and the stored type's width differs
        // from the active player's card width. The selection is stored and true returned in every
        // case.
        if (selectedCardType != selection && Globals.cardWidths[selectedCardType] != Globals.cardWidths[currentPlayerSeat().cardTypeIndex]) {
            MeshFactory cardManager = engine.getMeshFactory();

            float widthFactor = 1.5f;
            if (hasActivePlayer()) {
                Settings player = currentPlayerSeat();
                widthFactor = Globals.cardWidths[player.cardTypeIndex];
            }

            float cardW = 12.5f / widthFactor;
            cardManager.resizeQuad(new Vector2(0, 0), new Vector2(cardW, 12.5f),
                    new Vector2(1, 1), "VT", dealerSprite, true);
            drawPlayerMarker(selection);
            positionCards(cardW);
        }
        selectedCardType = selection;
        return true;
    }

    public class DealAnimationB  extends SceneAction
    {
        public boolean firstPass = true;
        /**
         * Touches are swallowed while the deal animation runs.
         */
        @Override public boolean onTouch(View v, MotionEvent me) {
            return true;
        }

        @Override
        public boolean update(final float dt)
        {
            if (isDone())
                return true;

            Card deckCard = trickCards.get(1);
            // The first update starts the sound and the slide. Later updates wait until the card
            // stops moving, then finish the step.
            if (firstPass) {
                Game.this.engine.getSound().play(cardSoundName);
                // The opponent's card, dealt while currentPlayer is 1, is shown face down.
                if (currentPlayer == 1)
                    deckCard.showBack();

                deckCard.slideTo(new Vector2(Globals.cardSlotX[1], 120));
                firstPass = false;
            }
            else {
                if (!deckCard.getCardView().isMoving()) {
                    deckCard.turnTo(3);
                    setDone(true);
                    // Alternates the deal between players 0 and 1, so currentPlayer must hold only
                    // those values.
                    currentPlayer = 1 - currentPlayer;
                }
            }

            return true;
        }
        @Override
        public void reset() {
            // Restores the first pass so the action can be replayed.
            firstPass = true;
            setDone(false);
        }
        @Override
        public SceneAction getNext()
        {
            // Only the first queued follow-up is run.
            if (nextActions.size() != 0)
                return nextActions.get(0);
            return null;
        }
    }

    public class DealLeftAction  extends SceneAction
    {
        public boolean firstPass = true;
        @Override public boolean onTouch(View v, MotionEvent me) {
            return true;
        }
        @Override
        public boolean update(final float dt)
        {
            if (isDone())
                return true;

            Card deckCard = trickCards.get(0);
            // Same two-phase deal as DealAnimationB, targeting slot 0 instead of slot 1.
            if (firstPass) {
                Game.this.engine.getSound().play(cardSoundName);
                if (currentPlayer == 1)
                    deckCard.showBack();


                deckCard.turnTo(6);
                deckCard.slideTo(new Vector2(Globals.cardSlotX[0], 120));
                deckCard.turnTo(2);

                firstPass = false;
            }
            else {
                if (!deckCard.getCardView().isMoving()) {
                    setDone(true);
                    currentPlayer = 1 - currentPlayer;
                }
            }

            return true;
        }
        @Override
        public void reset() {
            firstPass = true;
            setDone(false);
        }
        @Override
        public SceneAction getNext()
        {
            if (nextActions.size() != 0)
                return nextActions.get(0);
            return null;
        }
    }
}
