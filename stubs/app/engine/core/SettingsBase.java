// Stand-in for the engine's settings base: what a screen is given as its seat (Screen.gameData).
package app.engine.core;

public abstract class SettingsBase {
}
