/*
 * Batches 2D quads into client-side vertex, texture-coordinate and color arrays and draws them
 * with glDrawArrays as triangles, two per quad. Screen coordinates are converted to normalized
 * device coordinates from Graphics' screen size. Colors are premultiplied by alpha to match the
 * ONE, ONE_MINUS_SRC_ALPHA blend set in resetState. prepareState tracks the current mode (0
 * untextured, 1 textured) and the bound texture, and flushes the batch before either changes or
 * when it nears capacity. init must run before any draw, and resetState after GL state is changed
 * elsewhere, so the cached state matches GL.
 */
package midano.system;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class QuadRenderer {

	private static ByteBuffer vertexBytes;
	private static ByteBuffer colorBytes;
	private static ByteBuffer texCoordBytes;
	
	private static FloatBuffer vertexFloats;
	private static FloatBuffer texCoordFloats;
	
	private static IntBuffer colorInts;
	
	/**
	 * Vertices queued since the last flush; each takes two floats in the position and texture
	 * arrays and one int in the color array, so this count is also the write offset into all
	 * three.
	 */
	private static int vertexCount;
	
	/**
	 * 0 for untextured fills, 1 for textured quads; currentTexture is -1 while in mode 0.
	 */
	private static int textureMode;
	private static int currentTexture;
	
	/**
	 * Whether GL scissor test is on, so setScissor can skip GL calls when nothing changes.
	 */
	private static boolean scissorActive;

	/**
	 * Texture that setTargetTexture(-1) copies the screen into.
	 */
	private static int targetTexture;
	private static boolean linearFilter;
	
	/**
	 * Scratch arrays reused by each call instead of allocating per quad.
	 */
	private static int[] sourceRect = new int[4];
	
	private static float[] quadPositions = new float[8];
	private static float[] quadTexCoords = new float[8];
	private static int[] vertexOrder = new int[4];
	private static int[] texOrder = new int[4];

	/**
	 * Maps 0..screen width to -1..1; for example, with width 480, x 120 gives 0.25 * 2 - 1 = -0.5.
	 */
	private final static float toNdcX(final float x) {

		return (((x / Graphics.getScreenWidth()) * 2f) - 1f);
	}
	/**
	 * Flips y so the screen top (0) maps to 1 and the bottom (height) to -1.
	 */
	private final static float toNdcY(final float y) {
		return (((1f - (y / Graphics.getScreenHeight())) * 2f) - 1f);
	}

	public static void init() {

		// 16000 bytes hold 4000 floats, which is 2000 two-float vertices, for positions and for
		// texture coordinates.
		int size = 1000 * 16;
		
		vertexBytes = ByteBuffer.allocateDirect(size);
		vertexBytes.order(ByteOrder.nativeOrder());
		texCoordBytes = ByteBuffer.allocateDirect(size);
		texCoordBytes.order(ByteOrder.nativeOrder());
		
		// The color array gets a quarter of that size: 4000 bytes, or 1000 four-byte vertex
		// colors, the cap that prepareState checks against.
		size = size >> 2;
		
		colorBytes = ByteBuffer.allocateDirect(size);
		colorBytes.order(ByteOrder.nativeOrder());
		
		vertexFloats = vertexBytes.asFloatBuffer();
		vertexFloats.position(0);
		
		texCoordFloats = texCoordBytes.asFloatBuffer();
		texCoordFloats.position(0);
		
		colorInts = colorBytes.asIntBuffer();
		colorInts.position(0);
	}

	public static void setTargetTexture(final int texture) {

		GL10 gl = GlContext.getGl();
		
		// -1: copy the current screen into the target texture
        if(texture==-1){
    		// Flushes the pending quads first so they reach the framebuffer before it is copied.
    		endRendering();
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, targetTexture);
    		// Copies a screen-sized rectangle from the lower-left corner of the framebuffer into
    		// level 0 of the target texture as RGB.
    		gl.glCopyTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGB, 0, 0, Graphics.getScreenWidth(), Graphics.getScreenHeight(), 0);
    		
    		int err = gl.glGetError();
    		
            if(err!=GL10.GL_NO_ERROR){
            	String error = "GL ERROR: "+err;
            }
            // endRendering left the arrays and blending disabled, so resetState restores them for
            // further drawing.
            resetState();
    		
        } else {
            // Only records the texture after ending the batch; nothing is copied until a later
            // call with -1.
            endRendering();
            resetState();
            targetTexture = texture;
        }		
	}

	/**
	 * Queues one quad as six vertices (two triangles) with one color. Coordinates are already NDC
	 * unless a matrix is given; in that case they are raw screen coordinates that are transformed
	 * here and then converted.
	 */
	private static void addQuad(final int texture, final float x1, final float y1, final float x2, final float y2, float u1, float v1, float u2, float v2, final float[] affineTransMatrix, int color, final int transform) {
		
		int textureName = Graphics.getTextureName(texture);
		// May flush and rebind first, so the vertices are written only after the batch has room
		// and the right texture is bound.
		prepareState(1, textureName);
		
		// With a matrix, the corners are written raw and each of the six vertices is then mapped
		// by x' = m0*x + m1*y + m2 and y' = m3*x + m4*y + m5 before NDC conversion; texture
		// corners keep the plain order and transform is ignored.
		if (affineTransMatrix != null) {
			//affine transformation
			vertexFloats.position(vertexCount << 1); //= vertexCount * 2;
			//ensimmäinen kolmio 
			vertexFloats.put(x1);	vertexFloats.put(y1); // V1-ensimmäinen kolmio
			vertexFloats.put(x2);	vertexFloats.put(y1); // V2
			vertexFloats.put(x1);	vertexFloats.put(y2); // V3
			//toinen kolmio
			vertexFloats.put(x1); 	vertexFloats.put(y2); // V1-toinen kolmio
			vertexFloats.put(x2);	vertexFloats.put(y1); // V2
			vertexFloats.put(x2); 	vertexFloats.put(y2); // V3
			
			texCoordFloats.position(vertexCount << 1);			
			//ensimmäinen kolmio
			texCoordFloats.put(u1); texCoordFloats.put(v1); // V1-ensimmäinen kolmio
			texCoordFloats.put(u2); texCoordFloats.put(v1); // V2
			texCoordFloats.put(u1); texCoordFloats.put(v2); // V3
			//toinen kolmio
			texCoordFloats.put(u1); texCoordFloats.put(v2); // V1-toinen kolmio
			texCoordFloats.put(u2); texCoordFloats.put(v1); // V2
			texCoordFloats.put(u2); texCoordFloats.put(v2); // V3
			
			int i=0;
			// Reads back the six vertices just written at this quad's offset and overwrites them
			// in place; absolute puts leave the buffer position at the end of the quad.
			for(i = 0; i < 6; i++) {
				// vertex positions.
				float x = vertexFloats.get(((vertexCount + i) << 1) + 0);
				float y = vertexFloats.get(((vertexCount + i) << 1) + 1);
				
				float newX = affineTransMatrix[0] * x + affineTransMatrix[1] * y + affineTransMatrix[2];
				float newY = affineTransMatrix[3] * x + affineTransMatrix[4] * y + affineTransMatrix[5];
				
				vertexFloats.put(((vertexCount + i) << 1) + 0, toNdcX(newX));
				vertexFloats.put(((vertexCount + i) << 1) + 1, toNdcY(newY));
			}
			
		} else {
			// Corners are indexed 0 = (x1,y1), 1 = (x2,y1), 2 = (x2,y2), 3 = (x1,y2); the two
			// triangles use corners 0,1,3 and 3,1,2.
			quadPositions[0] = x1;
			quadPositions[1] = y1;
			quadPositions[2] = x2;
			quadPositions[3] = y1;
			quadPositions[4] = x2;
			quadPositions[5] = y2;
			quadPositions[6] = x1;
			quadPositions[7] = y2;
	         
			quadTexCoords[0] = u1;
			quadTexCoords[1] = v1;
			quadTexCoords[2] = u2;
			quadTexCoords[3] = v1;
			quadTexCoords[4] = u2;
			quadTexCoords[5] = v2;
			quadTexCoords[6] = u1;
			quadTexCoords[7] = v2;
	         
			if(transform!=0) {
	         
				// Positions stay in order and only texture corners are permuted, so the image
				// turns or mirrors inside a fixed rectangle.
				vertexOrder[0] =0;
				vertexOrder[1] =1;
				vertexOrder[2] =2;
				vertexOrder[3] =3;
	           
				texOrder[0] =0;
				texOrder[1] =1;
				texOrder[2] =2;
				texOrder[3] =3;	            
				// texture corner order for the transform
				switch(transform){
					// 2 swaps the left and right texture corners (horizontal mirror), 3 swaps each
					// corner with its opposite (half turn), and 5 and 6 shift the corners one
					// place in opposite directions (quarter turns). Any other value keeps the
					// plain order.
					case 2:
						texOrder[0] = 1;
						texOrder[1] = 0;
						texOrder[2] = 3;
						texOrder[3] = 2;
						break;
					
					case 5:
						texOrder[0] = 3;
						texOrder[1] = 0;
						texOrder[2] = 1;
						texOrder[3] = 2;
						break;
					case 6:
						texOrder[0] = 1;
						texOrder[1] = 2;
						texOrder[2] = 3;
						texOrder[3] = 0;
						break;
						
					case 3:
						texOrder[0] = 2;
						texOrder[1] = 3;
						texOrder[2] = 0;
						texOrder[3] = 1;							
						break;
				}
				
			} else {
				vertexOrder[0] = 0;
				vertexOrder[1] = 1;
				vertexOrder[2] = 2;
				vertexOrder[3] = 3;
				
				texOrder[0] = 0;
				texOrder[1] = 1;
				texOrder[2] = 2;
				texOrder[3] = 3;			
			} 
			
			// Writes the six vertices in the orders chosen above, two floats per vertex from
			// vertexCount.
			vertexFloats.position(vertexCount << 1);
			
			//ensimmäinen kolmio
			vertexFloats.put(quadPositions[vertexOrder[0]<<1]);vertexFloats.put(quadPositions[(vertexOrder[0]<<1)+1]); // V1-ensimmäinen kolmio
			vertexFloats.put(quadPositions[vertexOrder[1]<<1]);vertexFloats.put(quadPositions[(vertexOrder[1]<<1)+1]); // V2
			vertexFloats.put(quadPositions[vertexOrder[3]<<1]);vertexFloats.put(quadPositions[(vertexOrder[3]<<1)+1]); // V3
			//toinen kolmio
			vertexFloats.put(quadPositions[vertexOrder[3]<<1]);vertexFloats.put(quadPositions[(vertexOrder[3]<<1)+1]); // V1-toinen kolmio
			vertexFloats.put(quadPositions[vertexOrder[1]<<1]);vertexFloats.put(quadPositions[(vertexOrder[1]<<1)+1]); // V2
			vertexFloats.put(quadPositions[vertexOrder[2]<<1]);vertexFloats.put(quadPositions[(vertexOrder[2]<<1)+1]); // V3
			
			texCoordFloats.position(vertexCount << 1);
			
			//ensimmäinen kolmio
			texCoordFloats.put(quadTexCoords[texOrder[0]<<1]);texCoordFloats.put(quadTexCoords[(texOrder[0]<<1)+1]); // V1-ensimmäinen kolmio
			texCoordFloats.put(quadTexCoords[texOrder[1]<<1]);texCoordFloats.put(quadTexCoords[(texOrder[1]<<1)+1]); // V2
			texCoordFloats.put(quadTexCoords[texOrder[3]<<1]);texCoordFloats.put(quadTexCoords[(texOrder[3]<<1)+1]); // V3
			//toinen kolmio
			texCoordFloats.put(quadTexCoords[texOrder[3]<<1]);texCoordFloats.put(quadTexCoords[(texOrder[3]<<1)+1]); // V1-toinen kolmio
			texCoordFloats.put(quadTexCoords[texOrder[1]<<1]);texCoordFloats.put(quadTexCoords[(texOrder[1]<<1)+1]); // V2
			texCoordFloats.put(quadTexCoords[texOrder[2]<<1]);texCoordFloats.put(quadTexCoords[(texOrder[2]<<1)+1]); // V3			
		}
		
		// One color int per vertex, at the same vertex offset as the positions.
		colorInts.position(vertexCount);
		// premultiply the color channels by alpha
		int a = (color & 0xff000000) >>> 24;
		// Opaque colors skip the multiply. Alpha 0x80 scales each channel to about half, and alpha
		// 0 gives a color that is black and fully transparent.
		if (a != 255) {
			float f = (float) a / 255.0f;
			color = (((a << 24) & 0xff000000) | (((int)(((color & 0x00ff0000) >> 16) * f) << 16) & 0xff0000)
			| (((int)(((color & 0x0000ff00) >> 8) * f) << 8) & 0xff00) | ((int)(((color & 0x000000ff) ) * f) & 0xff));
		}
		// swap red and blue for the GL byte order
		int iColor = ((color & 0xff000000) | ((color << 16) & 0xff0000) | (color & 0xff00) | ((color >> 16) & 0xff));
		
		// 0xAARRGGBB becomes 0xAABBGGRR, which, stored in native order on a little-endian device,
		// reads as bytes R, G, B, A for the GL_UNSIGNED_BYTE color array.
		colorInts.put(iColor);
		colorInts.put(iColor);
		colorInts.put(iColor);
		colorInts.put(iColor);
		colorInts.put(iColor);
		colorInts.put(iColor);
		
		// vertexCount stays below 1000 because prepareState flushes whenever adding six would
		// reach it.
		vertexCount += 6;
	}

	/**
	 * Without a matrix the destination corners are converted to NDC here; with one they stay in
	 * screen units for addQuad to transform. Texture coordinates come from the image's bounds
	 * inside its texture plus the region offset.
	 */
	public static void drawTextureRegion(
			final int texture, float x, float y, final int regionX, final int regionY, final int regionWidth, final int regionHeight, 
			final float[] affineTransMatrix, final int color, final int transform) {
		final float x1, y1, x2, y2;
		y1 = (affineTransMatrix == null) ? toNdcY(y) : y;
		y2 = (affineTransMatrix == null) ? toNdcY(regionHeight + y) : (y + regionHeight);
		x1 = (affineTransMatrix == null) ? toNdcX(x) : x;
		x2 = (affineTransMatrix == null) ? toNdcX(regionWidth + x) : (x + regionWidth);
		
		
		Graphics.getImageBounds(texture, sourceRect); //sourceRect[0,1] toimii x,y-kontit.
		int texWidth = Graphics.getTextureWidth(texture);
		int texHeight = Graphics.getTextureHeight(texture);

		// Each of u and v is source offset plus region corner, divided by the values from
		// getTextureWidth and getTextureHeight. For example, offset 64, regionX 16 and 256 give u1 = 80
		// / 256 = 0.3125.
		addQuad(texture, x1, y1, x2, y2, ((float)(sourceRect[0] + regionX) )/ texWidth, ((float)(sourceRect[1] + regionY ) )/ texHeight, ((float) (sourceRect[0] + regionX + regionWidth ) )/ texWidth, ((float)(sourceRect[1] + regionY + regionHeight))/ texHeight, affineTransMatrix, color, transform);		
	}

	/**
	 * Flushes the batch before the next quad when six more vertices would reach 1000, when the
	 * mode changes, or when a textured quad uses another texture. After flushing it switches GL
	 * texturing and the arrays for the new mode, binds the texture with the current filter, and
	 * records the mode and texture.
	 */
	private static void prepareState(final int mode, final int textureName) {

		boolean commit = false;
		boolean flush = false;

		GL10 gl = GlContext.getGl(); 
		final boolean modeChanged = mode != textureMode;
		final boolean textureChanged = mode == 1 && textureName != currentTexture;
		// For example, at 994 queued vertices, 994 + 6 = 1000 triggers a flush; at 993 the quad
		// still fits.
		if (vertexCount + 6 >= 1000) {
			flush = true;
			commit = true;
		}

		if (modeChanged && !commit) {
			flush = true;
			commit = true;
		}

		if (textureChanged) {
			flush = true;
			commit = true;
		}

		if (flush) {
			flush();
		}

		if (commit) {
			//mode changeds!
			if (modeChanged) {
				if (mode == 0) {
					gl.glDisable(GL10.GL_TEXTURE_2D);
					gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
					gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
				} else {
					gl.glEnable(GL10.GL_TEXTURE_2D);
					gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
					gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
				}
			}
			if (textureChanged || (modeChanged && mode == 1)) {
				// -1 means there is nothing to bind.
				if (textureName != -1) {
					//texture changed
					gl.glActiveTexture(GL10.GL_TEXTURE0);		
					gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName);
					
					// The filter is set only when a texture is bound, so setLinear affects
					// textures bound after it.
					if (!linearFilter) {
						gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
						gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
					} else {
						gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
						gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);					
					}
				}
			}
			// The cache is updated only when committing; an unchanged mode and texture leave it as
			// it is.
			textureMode = mode;
			if (mode == 1) {
				currentTexture = textureName;
			} else {
				currentTexture = -1;
			}
		}
	}

	/**
	 * A full-screen rectangle means no clipping; when clipping is off and stays off, nothing is
	 * flushed or changed.
	 */
	public static void setScissor(final int x, final int y, final int w, final int h) {

		boolean activate = !(x == 0 && y == 0 && w == Graphics.getScreenWidth() && h == Graphics.getScreenHeight());
		
		if (activate || scissorActive) {
			// Flushes first because the scissor applies at draw time, so queued quads must be
			// drawn with the old clip.
			flush();
			
			GL10 gl = GlContext.getGl(); 
			
			// Clip rectangles are given in screen units and scaled to pixels by Graphics.scale.
			final int scsx = Graphics.scale * x;
			final int scsy = Graphics.scale * y;
			final int scsw = Graphics.scale * w;
			final int scsh = Graphics.scale * h;
				
			if (!activate) {
				if (scissorActive) {
					gl.glDisable(GL10.GL_SCISSOR_TEST);
				}
			} else {
				// GL's scissor origin is bottom-left, so y is flipped: with screen height 320,
				// scale 2, y 10 and h 50, the bottom edge is 640 - (20 + 100) = 520.
				gl.glScissor(scsx, Graphics.getScreenHeight() * Graphics.scale - (scsy + scsh), scsw, scsh);
				if (!scissorActive) {
					gl.glEnable(GL10.GL_SCISSOR_TEST);
				}
			}
			scissorActive = activate;
		}
	}

	/**
	 * Queues an untextured rectangle in mode 0, so no texture coordinates are written and flush
	 * skips the texture array.
	 */
	public static void fillRect(final int x, final int y, final int w, final int h, int color) {
		prepareState(0, -1);
		
		final float x1 = toNdcX(x);
		final float y1 = toNdcY(y);
		final float x2 = toNdcX(x + w);
		final float y2 = toNdcY(y + h);

		vertexFloats.position(vertexCount << 1);
		//ensimmäinen kolmio
		vertexFloats.put(x1);	vertexFloats.put(y1); // V1-ensimmäinen kolmio
		vertexFloats.put(x2);	vertexFloats.put(y1); // V2
		vertexFloats.put(x1);	vertexFloats.put(y2); // V3
		//toinen kolmio
		vertexFloats.put(x1); 	vertexFloats.put(y2); // V1-toinen kolmio
		vertexFloats.put(x2);	vertexFloats.put(y1); // V2
		vertexFloats.put(x2); 	vertexFloats.put(y2); // V3
		
		// premultiply the color channels by alpha
		int a = (color & 0xff000000) >>> 24;
		if (a != 255) {
			float f = (float) a / 255.0f;
			color = (((a << 24) & 0xff000000) | (((int)(((color & 0x00ff0000) >> 16) * f) << 16) & 0xff0000)
			| (((int)(((color & 0x0000ff00) >> 8) * f) << 8) & 0xff00) | ((int)(((color & 0x000000ff) ) * f) & 0xff));
		}
		// swap red and blue for the GL byte order
		int iColor = ((color & 0xff00ff00) | ((color << 16) & 0xff0000) | ((color >> 16) & 0xff));
		
		// Six copies of the swapped color, one per vertex; the mask 0xff00ff00 keeps alpha and
		// green, as addQuad does with two masks.
		colorInts.position(vertexCount);
		colorInts.put(iColor);
		colorInts.put(iColor);
		colorInts.put(iColor);
		colorInts.put(iColor);
		colorInts.put(iColor);
		colorInts.put(iColor);
		
		vertexCount += 6;
	}

	/**
	 * Draws an untinted region: color -1 is 0xFFFFFFFF, opaque white, which premultiply and swap
	 * leave unchanged.
	 */
	public static void drawTexture(final int texture, final int x, final int y, final int srcX, final int srcY, final int w, final int h, final int trans) {
		drawTextureRegion(texture, x, y, srcX, srcY, w, h, null, -1, trans);
	}

	/**
	 * Draws the texture's whole image rect (x, y, width, height from getImageRect) stretched to
	 * the region size, with no corner transform.
	 */
	public static void drawTransformedRegion(
			final int texture, final int x, final int y, final int regionWidth, final int regionHeight,
			final float affineTransMtx[], final int color) {

		final float x1, y1, x2, y2;
		y1 = (affineTransMtx == null) ? toNdcY(y) : y;
		y2 = (affineTransMtx == null) ? toNdcY(y + regionHeight) : (y + regionHeight);
		x1 = (affineTransMtx == null) ? toNdcX(x) : x;
		x2 = (affineTransMtx == null) ? toNdcX(x + regionWidth) : (x + regionWidth);
		
		Graphics.getImageRect(texture, sourceRect); //sourceRect[0,1] toimii x,y-kontit.
		
		int texWidth = Graphics.getTextureWidth(texture);
		int texHeight = Graphics.getTextureHeight(texture);

		addQuad(texture, x1, y1, x2, y2, ((float)(sourceRect[0] + 0) )/ texWidth, ((float)(sourceRect[1] + 0 ) )/ texHeight, ((float) (sourceRect[0] + sourceRect[2]) )/ texWidth, ((float)(sourceRect[1] + sourceRect[3]))/ texHeight, affineTransMtx, color, 0);	
	}

	/**
	 * Only param[1] is read; 1 selects linear filtering and any other value nearest.
	 */
	public static void setLinear(final int[] param) {
		linearFilter = (param[1] == 1);			
	}
	
	/**
	 * Puts GL into the state that textureMode 0 with no texture describes, so the next textured
	 * draw rebinds. The ONE, ONE_MINUS_SRC_ALPHA blend expects the premultiplied colors this class
	 * writes.
	 */
	public static void resetState() {

		scissorActive = false;
		currentTexture = -1;
		textureMode = 0;

		GL10 gl = GlContext.getGl(); 
		
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glDisable(GL10.GL_SCISSOR_TEST);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);		
	}
	
	/**
	 * Draws what is queued, then turns off blending, texturing and the client arrays and unbinds
	 * the texture; the vertex array stays disabled until resetState enables it again.
	 */
	public static void endRendering() {
		
		GL10 gl = GlContext.getGl();
		flush();
		GL10 glState = GlContext.getGl();
		
		glState.glDisable(GL10.GL_DEPTH_TEST);
		glState.glDisable(GL10.GL_SCISSOR_TEST);
		glState.glDisable(GL10.GL_BLEND);
		glState.glDisable(GL10.GL_CULL_FACE);
		glState.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		glState.glDisable(GL10.GL_TEXTURE_2D);

		gl.glDepthMask(true);
		
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}
	
	/**
	 * Does nothing when the batch is empty.
	 */
	public static void flush() {
		
		if (vertexCount == 0) {
			return;
		}
		
		GL10 gl = GlContext.getGl(); 
		
		// flip limits each buffer to the written data and rewinds it to 0, so the pointers start
		// at the first vertex; clear afterwards resets the limit for the next batch, while the
		// draw count comes from vertexCount.
		vertexFloats.flip();
		colorInts.flip();
		
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexFloats);
		gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, colorInts);
		
		vertexFloats.clear();
		colorInts.clear();
		
		// Texture coordinates are bound only for textured batches, since mode 0 disables the
		// texture array.
		if (QuadRenderer.textureMode == 1) {
			texCoordFloats.flip();
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordFloats);
			texCoordFloats.clear();
		}
		
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, vertexCount);
		// Resetting vertexCount starts the next batch at offset 0 in every array.
		vertexCount = 0;
		
		GlContext.checkGlError();
	}
}
