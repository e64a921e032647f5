/*
 * Reads a raw resource fully into memory and tries to decode it as an animated Movie, falling back
 * to a Bitmap when that fails. Measuring keeps the content's aspect ratio, and drawing scales the
 * content to fit and centres it. For a movie, each draw picks the frame from elapsed time and then
 * invalidates again, so the view keeps redrawing while it is drawn.
 */
package sy.sawaisp.sawapp.controller.views.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF resource in a loop, scaled to fit the view. A resource that is not a GIF is shown
 * as a still image.
 */
public class GifImageView extends View {

    private Movie movie;
    private Bitmap still;
    /**
     * Uptime in ms at the first frame drawn. 0 means not started, and each new resource resets it.
     */
    private long start;

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie draws through a software canvas.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifImageResource(int id) {
        try {
            InputStream in = getResources().openRawResource(id);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            // read returns -1 at end of stream; the > 0 test also stops on a zero-length read.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            in.close();
            byte[] bytes = out.toByteArray();
            movie = Movie.decodeByteArray(bytes, 0, bytes.length);
            // A null Movie or one of zero width counts as not a GIF, so the same bytes are decoded
            // as a still.
            if (movie == null || movie.width() <= 0) {
                movie = null;
                still = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Restarts playback from the first frame.
        start = 0;
        // Layout is requested again because the content size may have changed.
        requestLayout();
        invalidate();
    }

    private int contentWidth() {
        return movie != null ? movie.width() : still != null ? still.getWidth() : 0;
    }

    private int contentHeight() {
        return movie != null ? movie.height() : still != null ? still.getHeight() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (contentWidth() <= 0 || contentHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = resolveSize(contentWidth(), widthMeasureSpec);
        // Height follows the width's scale. Example: a 200x100 GIF given an exact 400 px width
        // asks for 100*400/200 = 200 px of height, within what the height spec allows.
        int height = resolveSize(contentHeight() * width / contentWidth(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (contentWidth() <= 0 || contentHeight() <= 0) {
            return;
        }
        // Taking the smaller ratio keeps the whole image visible, and the translate splits the
        // leftover space evenly on both sides.
        float scale = Math.min(getWidth() / (float) contentWidth(), getHeight() / (float) contentHeight());
        canvas.save();
        canvas.translate((getWidth() - contentWidth() * scale) / 2f, (getHeight() - contentHeight() * scale) / 2f);
        canvas.scale(scale, scale);
        if (movie != null) {
            long now = SystemClock.uptimeMillis();
            if (start == 0) {
                start = now;
            }
            // A duration of 0 falls back to 1000 ms, so the modulo below never divides by zero.
            int duration = movie.duration() > 0 ? movie.duration() : 1000;
            // Example: 2500 ms after start, a 1000 ms GIF shows its frame at 500 ms.
            movie.setTime((int) ((now - start) % duration));
            movie.draw(canvas, 0, 0);
            // Schedules the next frame, so playback continues for as long as the view keeps being
            // drawn.
            invalidate();
        } else {
            canvas.drawBitmap(still, 0, 0, null);
        }
        canvas.restore();
    }
}
