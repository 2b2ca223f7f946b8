// Stand-in for the engine's resource factories (textures, shaders, materials, meshes, models,
// sprites, layouts). Textures are placeholders kept by name; no file is read and nothing drawn.
// A layout (res/raw) has one element a line: kind (text, image or button), index, x, y, width,
// height in table units (x, y the lower left corner, y up, on a 90 by 160 table), then the text.
package app.engine.host;

import com.badlogic.gdx.math.Vector2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import app.engine.model.Face;
import app.engine.model.Model;
import app.engine.region.TextureRegion;
import app.engine.scene.DealerPanel;
import app.engine.scene.node.SceneObject;
import app.engine.texture.Texture;
import app.engine.ui.TextureElement;
import app.engine.view.BaseView;
import app.engine.widget.list.ListModel;
import app.engine.wrapper.RawWrapper2D;
import net.drkappa.tyche.ui.elements.TCUIBaseText;
import net.drkappa.tyche.ui.elements.TCUIButton;
import net.drkappa.tyche.ui.elements.TCUIImage;

public class Assets {
   public HashMap<String, Texture> textures = new HashMap<String, Texture>();
   public HashMap<String, DealerPanel> models = new HashMap<String, DealerPanel>();
   public ArrayList<TextureElement> registered = new ArrayList<TextureElement>();
   private final GameHost host;

   Assets( GameHost host ) {
      this.host = host;
   }

   /** The texture kept under the key, made for the file the first time. */
   public Texture loadCachedImage( String key, String path ) {
      Texture t = textures.get(key);
      if (t == null)
         textures.put(key, t = new Texture(key, path));
      return t;
   }

   public Texture loadCachedCompressed( String key, String path ) {
      return loadCachedImage(key, path);
   }

   public Texture loadImage( String path ) {
      return loadCachedImage(path, path);
   }

   public Texture loadCompressed( String path ) {
      return loadCachedImage(path, path);
   }

   /** Forgets the textures kept so far. */
   public void resetCache() {
      textures.clear();
   }

   /** The model kept under the name, made the first time. */
   public DealerPanel load( String name ) {
      DealerPanel m = models.get(name);
      if (m == null)
         models.put(name, m = new DealerPanel(new Vector2(), new Vector2(), new Vector2(1f, 1f)));
      return m;
   }

   /** Points the texture at another file. */
   public boolean loadTexture( Texture texture, String path ) {
      texture.path = path;
      return true;
   }

   /** A shader, kept by name like a texture. */
   public Texture create( String name, String vertexSource, String fragmentSource ) {
      return loadCachedImage(name, name);
   }

   /** A material: a shader with its textures. */
   public TextureRegion create( String name, Texture shader, RawWrapper2D... textures ) {
      return new TextureRegion(name, shader, textures);
   }

   public DealerPanel createQuad( Vector2 center, Vector2 halfSize, Vector2 uvScale, String format, boolean fixed ) {
      return new DealerPanel(center, halfSize, uvScale);
   }

   public void resizeQuad( Vector2 center, Vector2 halfSize, Vector2 uvScale, String format, DealerPanel mesh, boolean fixed ) {
      mesh.center.set(center);
      mesh.halfSize.set(halfSize);
      mesh.uvScale.set(uvScale);
   }

   /** Gives the view the mesh, and a model whose one face shows the material. */
   public void build( BaseView view, DealerPanel mesh, TextureRegion material ) {
      view.setMesh(mesh);
      view.model = new Model(material == null ? "" : material.name);
      view.model.faces.add(new Face(material));
   }

   /** A scene node that draws the mesh with the material. */
   public SceneObject createMeshNode( DealerPanel mesh, TextureRegion material ) {
      SceneObject node = new SceneObject();
      node.setView(new BaseView());
      build(node.getView(), mesh, material);
      return node;
   }

   /** An image in the group, placed in pixels of a 900 by 1600 screen (y down). */
   public TextureElement addSprite( String name, TextureRegion material, ListModel group, Vector2 position, Vector2 size ) {
      TCUIImage image = new TCUIImage();
      image.setRect(position.x / 10f, 160f - (position.y + size.y) / 10f, size.x / 10f, size.y / 10f);
      image.texture = material.shader;
      group.add(image);
      return image;
   }

   /** Keeps the element among those whose texts are redrawn when they change. */
   public void register( TextureElement element ) {
      if (!registered.contains(element))
         registered.add(element);
   }

   public void remove( TextureElement element ) {
      registered.remove(element);
   }

   /** Builds the elements of a res/raw layout into the group, fitted to width by height. */
   public ArrayList<TextureElement> loadLayout( int resId, Texture shader, ListModel group, float width, float height ) {
      ArrayList<TextureElement> list = new ArrayList<TextureElement>();
      try (BufferedReader in = new BufferedReader(new InputStreamReader(
            host.getContext().getResources().openRawResource(resId), "UTF-8"))) {
         for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
               continue;
            String[] f = line.split("\\s+", 7);
            TextureElement e = f[0].equals("text") ? new TCUIBaseText()
                  : f[0].equals("button") ? new TCUIButton() : new TCUIImage();
            e.index = Integer.parseInt(f[1]);
            if (e.index != list.size())
               throw new IllegalStateException("layout element " + e.index + " out of order");
            float sx = width / 90f, sy = height / 160f;
            e.setRect(Float.parseFloat(f[2]) * sx, Float.parseFloat(f[3]) * sy,
                  Float.parseFloat(f[4]) * sx, Float.parseFloat(f[5]) * sy);
            if (e instanceof TCUIBaseText && f.length > 6)
               ((TCUIBaseText) e).setText(f[6]);
            e.texture = shader;
            group.add(e);
            list.add(e);
         }
      } catch (IOException ex) {
         throw new IllegalStateException(ex);
      }
      return list;
   }
}
