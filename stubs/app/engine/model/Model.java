// Stand-in for the engine's model: the faces a view shows.
package app.engine.model;

import java.util.ArrayList;

public class Model {
   public String name;
   public ArrayList<Face> faces = new ArrayList<Face>();

   public Model( String name ) {
      this.name = name;
   }
}
