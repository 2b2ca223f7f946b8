// Stand-in for the engine's button: a text element touched by its rectangle.
package net.drkappa.tyche.ui.elements;

public class TCUIButton extends TCUIBaseText {
}
