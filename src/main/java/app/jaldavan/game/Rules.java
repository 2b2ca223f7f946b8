/*
 * A single static matrix shared by all its users, so its contents last only until the next write.
 */
package app.jaldavan.game;

import com.badlogic.gdx.math.Matrix4;

/** Shared transform scratch space: CardView rebuilds its rotation here. */
public class Rules {

	public static final Matrix4 matrix = new Matrix4();
}
