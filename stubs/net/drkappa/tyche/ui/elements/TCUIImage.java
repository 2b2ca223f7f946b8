// Stand-in for the engine's image element: a textured rectangle.
package net.drkappa.tyche.ui.elements;

import app.engine.ui.TextureElement;

public class TCUIImage extends TextureElement {
}
