package app.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * An animation that applies alpha, rotation, scale and translation to a view through its transformation.
 * Keeps a weak reference to the animated view to avoid memory leaks.
 */
public final class AnimatorProxy extends Animation {
  /**
   * Build.VERSION.SDK is a string, so it is parsed before comparing against API level 11.
   */
  public static final boolean PRE_HONEYCOMB = Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.HONEYCOMB;

  /**
   * Weak keys let a view be collected even while its proxy is cached here.
   */
  private static final WeakHashMap<View, AnimatorProxy> PROXIES =
      new WeakHashMap<View, AnimatorProxy>();

  private final WeakReference<View> viewRef;
  private float alpha = 1;
  private float pivotX;
  private float pivotY;
  private boolean hasPivot;
  private float rotationX;
  private float rotationY;
  private float rotation;
  private float scaleX = 1;
  private float scaleY = 1;
  private float translationX;
  private float translationY;
  private final Camera camera = new Camera();
  private final RectF before = new RectF();
  private final RectF after = new RectF();
  private final Matrix matrix = new Matrix();

  private AnimatorProxy(View view) {
    // A zero duration with fill-after keeps the transformation applied permanently rather than
    // animating it over time.
    setDuration(0); //perform transformation immediately
    setFillAfter(true); //persist transformation beyond duration
    // Registering as the view's animation is what makes applyTransformation run for this view.
    view.setAnimation(this);
    viewRef = new WeakReference<View>(view);
  }

  /**
   * Creates a proxy for the supplied view, or returns the current proxy if it exists.
   * @param view the view you wish to proxy for
   * @return the proxy
   */
  public static AnimatorProxy of(View view) {
    final AnimatorProxy proxy;
    final AnimatorProxy oldProxy = PROXIES.get(view);
    // The cached proxy is reused only while it is still the view's current animation; if another
    // animation replaced it, a new proxy is created and cached.
    final boolean needsCreate = (oldProxy == null || oldProxy != view.getAnimation());
    if (needsCreate) {
      proxy = new AnimatorProxy(view);
      PROXIES.put(view, proxy);
    } else {
      proxy = oldProxy;
    }
    return proxy;
  }

  /**
   * Change the alpha property of the view.
   * @param alpha the new value.
   */
  public void setAlpha(float alpha) {
    if (this.alpha != alpha) {
      this.alpha = alpha;
      final View view = viewRef.get();
      if (view != null) {
        view.invalidate();
      }
    }
  }

  public float getAlpha() {
    return alpha;
  }

  public float getTranslationX() {
    return translationX;
  }

  /**
   * A translation of the view along the X axis.
   * @param translationX the new offset.
   */
  public void setTranslationX(float translationX) {
    if( this.translationX != translationX ) {
      // Bounds are captured before the value changes, so invalidateParent can repaint both the old
      // and the new area.
      captureBounds();
      this.translationX = translationX;
      invalidateParent();
    }
  }

  public float getTranslationY() {
    return translationY;
  }

  /**
   * A translation of the view along the Y axis.
   * @param translationY the new offset.
   */
  public void setTranslationY(float translationY) {
    if( this.translationY != translationY ) {
      captureBounds();
      this.translationY = translationY;
      invalidateParent();
    }
  }

  public float getX() {
    final View view = viewRef.get();
    if (view != null) {
      return view.getLeft() + translationX;
    }
    return 0f;
  }

  public void setX(float x) {
    final View view = viewRef.get();
    if (view != null) {
      // X is stored as an offset from the layout position; for example left 100 and x 130 give
      // translationX 30.
      setTranslationX(x - view.getLeft());
    }
  }

  public float getY() {
    final View view = viewRef.get();
    if (view != null) {
      return view.getTop() + translationY;
    }
    return 0f;
  }

  public void setY(float y) {
    final View view = viewRef.get();
    if (view != null) {
      setTranslationY(y - view.getTop());
    }
  }

  /**
   * A rotation of the view around the Z axis.
   * @return rotation value, in degrees.
   */
  public float getRotation() {
    return rotation;
  }

  /**
   * A rotation of the view around the Z axis.
   * @param rotation the new rotation value, in degrees.
   */
  public void setRotation( float rotation ) {
    if( this.rotation != rotation ) {
      captureBounds();
      this.rotation = rotation;
      invalidateParent();
    }
  }

  /**
   * A rotation of the view around the Y axis.
   * @return rotation value, in degrees.
   */
  public float getRotationY() {
    return rotationY;
  }

  /**
   * A rotation of the view around the Y axis.
   * @param rotationY the new rotation value, in degrees.
   */
  public void setRotationY( float rotationY ) {
    if( this.rotationY != rotationY ) {
      captureBounds();
      this.rotationY = rotationY;
      invalidateParent();
    }
  }

  /**
   * A rotation of the view around the X axis.
   * @return the rotation value, in degrees.
   */
  public float getRotationX() {
    return rotationX;
  }

  /**
   * A rotation of the view around the X axis.
   * @param rotationX the new rotation value, in degrees.
   */
  public void setRotationX(float rotationX){
    if( this.rotationX != rotationX ) {
      captureBounds();
      this.rotationX = rotationX;
      invalidateParent();
    }
  }

  /**
   * Scaling along the X axis
   * @return the scale factor along the X axis
   */
  public float getScaleX() {
    return scaleX;
  }

  public void setScaleX( float scaleX ) {
    if( this.scaleX != scaleX ) {
      captureBounds();
      this.scaleX = scaleX;
      invalidateParent();
    }
  }

  public float getScaleY() {
    return scaleY;
  }

  public void setScaleY(float scaleY) {
    if( this.scaleY != scaleY ) {
      captureBounds();
      this.scaleY = scaleY;
      invalidateParent();
    }
  }

  public float getPivotX() {
    return pivotX;
  }

  /**
   * The x location of the point around which the view is rotated and scaled.
   * @param pivotX the x coordinate of the pivot point.
   */
  public void setPivotX(float pivotX) {
    // The first pivot call always applies, even with a value of 0, because until then the pivot
    // defaults to the view centre.
    if( ! hasPivot || this.pivotX != pivotX ) {
      captureBounds();
      hasPivot = true;
      this.pivotX = pivotX;
      invalidateParent();
    }
  }

  public float getPivotY() {
    return pivotY;
  }

  /**
   * The y location of the point around which the view is rotated and scaled.
   * @param pivotY the y coordinate of the pivot point.
   */
  public void setPivotY(float pivotY) {
    if( ! hasPivot || this.pivotY != pivotY ) {
      captureBounds();
      hasPivot = true;
      this.pivotY = pivotY;
      invalidateParent();
    }
  }

  /**
   * Current horizontal scroll origin.
   * @return scroll x in pixels
   */
  public int getScrollX() {
    final View view = viewRef.get();
    if (view == null) {
      return 0;
    }
    return view.getScrollX();
  }

  /**
   * Current vertical scroll origin.
   * @return scroll y in pixels
   */
  public int getScrollY() {
    final View view = viewRef.get();
    if (view == null) {
      return 0;
    }
    return view.getScrollY();
  }

  /**
   * Invalidates the union of the previous and current transformed bounds in parent coordinates, so
   * no stale pixels stay behind.
   */
  private void invalidateParent() {
    final View view = viewRef.get();
    if (view == null) {
      return;
    }
    if (view.getParent() != null) {
      computeBounds(after, view);
      after.union(before);
      final View parent = (View) view.getParent();
      // Floor and ceil round outward, so fractional bounds are still fully covered.
      parent.invalidate((int) Math.floor(after.left), (int) Math.floor(after.top),
              (int) Math.ceil(after.right), (int) Math.ceil(after.bottom));
    }
  }

  private void captureBounds() {
    final View view = viewRef.get();
    if (view == null) {
      return;
    }
    computeBounds(before, view);
  }

  /**
   * Computes the view's transformed rectangle in parent coordinates, using the shared matrix as
   * scratch space.
   */
  private void computeBounds(final RectF bounds, final View view) {
    bounds.left = 0;
    bounds.top = 0;
    bounds.right = view.getWidth();
    bounds.bottom = view.getHeight();

    final Matrix matrix = this.matrix;
    matrix.reset();
    transformMatrix(matrix, view);
    matrix.mapRect(bounds);

    bounds.offset(view.getLeft(), view.getTop());

    // Negative scale or rotation can flip the mapped rectangle, so its edges are swapped back into
    // order.
    if (bounds.right < bounds.left) {
      final float f = bounds.right;
      bounds.right = bounds.left;
      bounds.left = f;
    }
    if (bounds.bottom < bounds.top) {
      final float f = bounds.top;
      bounds.top = bounds.bottom;
      bounds.bottom = f;
    }
  }

  /**
   * Order matters: rotate around the pivot, then scale around the pivot, then translate.
   */
  private void transformMatrix(Matrix m, View view) {
    final float w = view.getWidth();
    final float h = view.getHeight();
    final boolean hasPivot = this.hasPivot;
    final float rX = hasPivot ? pivotX : w / 2f;
    final float rY = hasPivot ? pivotY : h / 2f;
    final float rotationX = this.rotationX;
    final float rotationY = this.rotationY;
    final float rotation = this.rotation;
    final float sX = this.scaleX;
    final float sY = this.scaleY;

    if (rotationX != 0 || rotationY != 0 || rotation != 0) {
      final Camera camera = this.camera;
      camera.save();
      camera.rotateX(rotationX);
      camera.rotateY(rotationY);
      // Z rotation is negated to match the view rotation direction used by setRotation.
      camera.rotateZ(-rotation);
      camera.getMatrix(m);
      camera.restore();
      // Pre and post translation by the pivot makes the camera rotation turn around it rather than
      // around the origin.
      m.preTranslate(-rX, -rY);
      m.postTranslate(rX, rY);
    }
    if (sX != 1.0f || sY != 1.0f) {
      m.postScale(sX, sY);
      // The extra translation keeps the pivot fixed; for example w 100, rX 50 and sX 2 give
      // -(0.5)*100 = -50.
      final float sPX = -(rX / w) * ((w * sX) - w);
      final float sPY = -(rY / h) * ((h * sY) - h);
      m.postTranslate(sPX, sPY);
    }
    // Translation is applied last, so it is not scaled or rotated.
    m.postTranslate(translationX, translationY);
  }

  /**
   * Applies the current alpha and matrix of this proxy to the animated view.
   *
   * @param interpolatedTime how much the animation has interpolated
   * @param t the Transformation object to fill in with the current transforms
   */
  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
    final View view = viewRef.get();
    if (view != null) {
      t.setAlpha(alpha);
      transformMatrix(t.getMatrix(), view);
    }
  }
}
