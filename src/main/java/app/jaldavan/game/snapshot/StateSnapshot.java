/*
 * Wraps its own copy of a key-to-integer map of saved values.
 */
package app.jaldavan.game.snapshot;

import java.util.HashMap;
import java.util.Map;

/**
 * Saved achievement state: the values the achievements keep under their keys ("acdone_1008",
 * "games_1008_<player id>", ...), possibly gathered from several player ids.
 */
public class StateSnapshot {

	public Map<String, Integer> values;

	public StateSnapshot(Map<String, Integer> values) {
		// Copied on construction, so later changes to the caller's map need a new snapshot to be
		// seen.
		this.values = new HashMap<String, Integer>(values);
	}

	public Map<String, Integer> getValues() {
		return values;
	}
}
