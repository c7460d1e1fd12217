// engine.Bitmap: a decoded image (PNG bytes) that Canvas2D draws as a GL texture.
package engine;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

public class Bitmap {
    /**
     * Kept decoded for the object's whole life, so the texture can be rebuilt on each new GL.
     */
    final android.graphics.Bitmap image;
    final int width, height;
    // Texture size: the image padded to powers of two (GL ES 1.x).
    final int texWidth, texHeight;
    /**
     * GL texture name, meaningful only while uploadedOn is the current GL.
     */
    int texture;
    // The GL the texture was uploaded on; a new surface brings a new GL, so it is uploaded again.
    GL10 uploadedOn;

    // Decodes data[0..length); an undecodable image throws (SpriteCache then keeps no image).
    public Bitmap(byte[] data, int length) {
        this(BitmapFactory.decodeByteArray(data, 0, length));
    }

    Bitmap(android.graphics.Bitmap image) {
        if (image == null) throw new IllegalArgumentException("image not decodable");
        this.image = image;
        width = image.getWidth();
        height = image.getHeight();
        // Rounds up to a power of two: highestOneBit(2w - 1) is the smallest power of two not
        // below w, so width 100 gives 128 and width 64 stays 64; max(1, ..) turns a zero size into
        // 1.
        texWidth = Integer.highestOneBit(Math.max(1, width * 2 - 1));
        texHeight = Integer.highestOneBit(Math.max(1, height * 2 - 1));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    // Binds the texture on the GL thread, uploading it on first use and after a new surface.
    void bind(GL10 gl) {
        // On the same GL the earlier upload is still valid, so the texture is only bound.
        if (uploadedOn == gl) {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
            return;
        }
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        texture = ids[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        // Nearest-neighbour sampling without mipmaps, and edge clamping so that sampling near the
        // border does not wrap to the opposite side.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        if (texWidth == width && texHeight == height) {
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, image, 0);
        } else {
            // A non-power-of-two image is copied into the top-left of a new, transparent padded
            // bitmap, and the copy is recycled once uploaded; Canvas2D divides source coordinates
            // by the padded size, so only the image part is sampled.
            android.graphics.Bitmap padded = android.graphics.Bitmap.createBitmap(texWidth, texHeight, android.graphics.Bitmap.Config.ARGB_8888);
            new Canvas(padded).drawBitmap(image, 0, 0, null);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, padded, 0);
            padded.recycle();
        }
        uploadedOn = gl;
    }

    // Deletes the texture (text cache eviction); a later bind uploads it again.
    void free(GL10 gl) {
        // The texture is deleted only on the GL that created it; in every case uploadedOn is
        // cleared so the next bind uploads again.
        if (uploadedOn != null && uploadedOn == gl) gl.glDeleteTextures(1, new int[] {texture}, 0);
        uploadedOn = null;
    }
}
