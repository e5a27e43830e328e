/*
 * Stand-in for the device's display surface, used only under Robolectric. There a SurfaceView's
 * holder has no surface: getSurface() and lockCanvas() give null. This shadow hands every
 * SurfaceView a holder whose Surface is valid and whose lockCanvas() gives a Canvas over a
 * screen-size Bitmap, held by one thread until unlockCanvasAndPost(), as on a device.
 * Registered with shadows= in src/test/resources/robolectric.properties.
 */
package device;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.concurrent.locks.ReentrantLock;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDisplaySurface extends ShadowSurfaceView {

  private final DisplayHolder holder = new DisplayHolder();

  @Implementation
  @Override
  protected SurfaceHolder getHolder() {
    return holder;
  }

  /** A holder over one screen-size Bitmap, which is what the screen shows. */
  public static class DisplayHolder extends FakeSurfaceHolder {
    // Fair, so that a thread drawing in a loop cannot keep another one out.
    private final ReentrantLock lock = new ReentrantLock(true);
    private final Surface surface = new Surface() {
      @Override
      public boolean isValid() {
        return true;
      }
    };
    private final Bitmap screen;
    private final Canvas canvas;

    DisplayHolder() {
      DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
      screen = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
      canvas = new Canvas(screen);
    }

    public Bitmap getScreen() {
      return screen;
    }

    @Override
    public Surface getSurface() {
      return surface;
    }

    @Override
    public Canvas lockCanvas() {
      lock.lock();
      return canvas;
    }

    @Override
    public void unlockCanvasAndPost(Canvas drawn) {
      // Only releases the lock: the Canvas passed is ignored and nothing is posted, unlike a
      // device holder, which posts what was drawn to the surface.
      lock.unlock();
    }
  }
}
