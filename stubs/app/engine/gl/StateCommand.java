// Stand-in for the engine's state command: a scene node that sets a GL state when drawn
// (renderer only; holds the state).
package app.engine.gl;

import app.engine.widget.ListItem;

public class StateCommand extends ListItem {
   public GLState state;

   public StateCommand( GLState state ) {
      this.state = state;
   }
}
