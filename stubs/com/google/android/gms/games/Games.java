// Stand-in for Google Play Games' Games entry point: its real-time multiplayer, invitations and achievements APIs
// (plain stand-ins that keep what they were asked to do).
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

public final class Games {
    public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();
    public static final Invitations Invitations = new Invitations();
    public static final Achievements Achievements = new Achievements();
}
