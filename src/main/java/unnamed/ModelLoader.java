/*
 * Builds a static scene in a zero-gravity PhysicsWorld. The constructor creates boxes around the
 * origin and then calls buildShapes, which parses a vertex-and-face text resource into polygon
 * bodies. Walls go into bodyPool and face bodies into shapePool, and shapeCount counts the filled
 * slots of shapePool. Every body is type 0, and every fixture uses the same parameter values and
 * category and mask bits.
 */
package unnamed;

import midano.system.ResourceManager;

/**
 * Creates static bodies under physics: four wall boxes, then one polygon per face read from resource
 * 21.
 */
public final class ModelLoader {
   private int shapeCount;
   private RigidBody[] bodyPool = new RigidBody[4];
   private RigidBody[] shapePool = new RigidBody[128];
   public PhysicsWorld physics = new PhysicsWorld(new Vec2(0.0F, 0.0F));

   public ModelLoader() {
      // Top and bottom boxes (8 by 1) sit at y = -17 and y = 17, and side boxes (1 by 16) at x =
      // -9 and x = 9. Read as half extents, their inner faces lie at y = ±16 and x = ±8, enclosing
      // a 16 by 32 area around the origin.
      int[] halfWidths = new int[]{8, 1, 8, 1};
      int[] halfHeights = new int[]{1, 16, 1, 16};
      int[] offsetsX = new int[]{0, -9, 0, 9};
      int[] offsetsY = new int[]{-17, 0, 17, 0};

      for(int i = 0; i < 4; ++i) {
         BodyDef def = new BodyDef();
         SpriteParams params = new SpriteParams();
         params.offsetY = 1.0F;
         params.speed = 0.6F;
         params.offsetX = 0.2F;
         params.bounds.category = UnitManager.SIZE_DEFAULT;
         params.bounds.mask = UnitManager.SIZE_MAX;
         def.type = 0;
         PolygonShape shape = new PolygonShape();
         shape.setBox(halfWidths[i], halfHeights[i]);
         params.target = shape;
         def.position = new Vec2(offsetsX[i], offsetsY[i]);
         // The body must exist before a fixture can be attached to it.
         this.bodyPool[i] = this.physics.createBody(def);
         this.bodyPool[i].createFixture(params);
      }

      this.buildShapes();
   }

   // Reads "v" vertex and "f" face lines from resource 21 and adds one polygon body per face.
   private void buildShapes() {
      byte[] data = ResourceManager.readBytes(21);
      String text = "";

      // Each byte becomes one char. A signed byte of 0x80 or above becomes a char from 0xFF80 up,
      // so only ASCII text maps one to one.
      for(int i = 0; i < data.length; ++i) {
         char[] chars;
         (chars = new char[1])[0] = (char)data[i];
         text = text + new String(chars);
      }

      // There is room for 1024 vertices, since each takes two floats.
      float[] vertices = new float[2048];
      this.shapeCount = 0;
      String[] lines = TextUtil.split(text, "\n");
      int vertexCount = 0;

      int k;
      for(int line = 0; line < lines.length; ++line) {
         if (lines[line].startsWith("v")) {
            String[] parts = TextUtil.split(lines[line], " ");
            // x is read from token 2 and y from token 4 of the space-separated vertex line.
            float x = TextUtil.parseFloat(parts[2]);
            String yText = parts[4];
            // Drops the last char and any CR or LF from the y token; for example, "2.5\r" becomes
            // "2.5".
            if (parts[4].endsWith("\n") || parts[4].endsWith("\r")) {
               yText = "";

               for(k = 0; k < parts[4].length() - 1; ++k) {
                  if (parts[4].charAt(k) != '\r' && parts[4].charAt(k) != '\n') {
                     yText = yText + parts[4].charAt(k);
                  }
               }
            }

            float y = TextUtil.parseFloat(yText);
            vertices[vertexCount * 2 + 0] = x;
            vertices[vertexCount * 2 + 1] = y;
            ++vertexCount;
         }

         if (lines[line].startsWith("f")) {
            String[] parts = TextUtil.split(lines[line], " ");
            int pointCount = 0;
            // Only tokens 1 to length-2 are read as vertex indices; the leading "f" and the final
            // token are skipped.
            Vec2[] points = new Vec2[parts.length - 2];

            for(k = 1; k < parts.length - 1; ++k) {
               // Face indices are 1-based, so index 1 reads vertices[0] and vertices[1].
               int vertex = TextUtil.parseIntOr(parts[k], 0) - 1;
               // Points are stored from the end of the array backwards, which reverses the face's
               // vertex order. x is scaled by 1/64 and y by 1/32; for example, vertex (128, 64)
               // becomes (2, 2).
               points[parts.length - 2 - pointCount - 1] = new Vec2(vertices[vertex * 2 + 0] / 64.0F, vertices[vertex * 2 + 1] / 32.0F);
               ++pointCount;
            }

            // Faces with more than 8 points create no body, and shapeCount does not advance for
            // them.
            if (pointCount <= 8) {
               BodyDef def = new BodyDef();
               SpriteParams params = new SpriteParams();
               params.offsetY = 1.0F;
               params.speed = 0.6F;
               params.offsetX = 0.2F;
               params.bounds.category = UnitManager.SIZE_DEFAULT;
               params.bounds.mask = UnitManager.SIZE_MAX;
               def.awake = true;
               def.type = 0;
               PolygonShape shape = new PolygonShape();
               shape.setPolygon(points, pointCount);
               params.target = shape;
               this.shapePool[this.shapeCount] = this.physics.createBody(def);
               this.shapePool[this.shapeCount].createFixture(params);
               ++this.shapeCount;
            }
         }
      }

   }
}
