/*
 * Draws a crop mask over a constraint rectangle and turns drag gestures into new mask bounds. The
 * mask rectangle is held relative to the constraint's top-left corner; onDraw adds
 * constraintRect.left and top to place it in view pixels, then fills it and draws an inset border,
 * four corner brackets and a cancel icon on its top-right corner. A drag works from a snapshot:
 * the caller stores the region in maskRegionAtStartOfDrag when a gesture begins, and each
 * dragCorner call applies the total offset since then to that snapshot, clamps it and passes it to
 * setMaskRegion, which checks the size and redraws. All dp sizes become pixels once, in the
 * constructor.
 */
package app.ui.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.renvodor.playscore.R;
import com.renvodor.playscore.model.FeatureModelKt;

import app.gesture.DensityHelper;
import app.model.flow.PointFKt;

import androidx.appcompat.content.res.AppCompatResources;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class CropOverlayView extends View {
   // Resolves the class's simple name; the result is not kept.
   static {
      ((ClassReference) Reflection.getOrCreateKotlinClass(CropOverlayView.class)).getSimpleName();
   }

   /**
    * Its left and top place the mask in view pixels, and its width and height are the bounds the
    * drag clamps keep the mask within.
    */
   public final Rect constraintRect;
   /**
    * Relative to the constraint's top-left, so (0,0) is the constraint corner, not the view
    * corner.
    */
   public Rect maskRegion;
   /**
    * Base region that every dragCorner call offsets; only the constructor and
    * setMaskRegionAtStartOfDrag write it.
    */
   public Rect maskRegionAtStartOfDrag;

   public final DensityHelper sizer;

   public CropOverlayView(Context context,
                          Rect constraintRect,
                          Rect initialMaskRegion) {
      super(context);

      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(constraintRect, "constraintRect");
      Intrinsics.checkNotNullParameter(initialMaskRegion, "initialMaskRegion");

      this.constraintRect = constraintRect;

      sizer = new DensityHelper(context);
      final int touchRadius = sizer.dpToPxRounded(24);
      // Stored squared so isNearMask can compare it against a squared distance without a square
      // root.
      touchRadiusSquared = touchRadius * touchRadius;
      cornerInset = sizer.dpToPxRounded(5);
      cornerLength = sizer.dpToPxRounded(14);
      // At zero px this leaves the target point in isNearMask exactly on the mask corner.
      touchOffset = sizer.dpToPxRounded(0);
      handleSize = sizer.dpToPxRounded(16);
      minSize = sizer.dpToPxRounded(30);

      // Throws only when both sides are below minSize; a constraint small in just one direction,
      // such as 20 by 200 px with a 60 px minSize, is accepted.
      if (constraintRect.width() < minSize && constraintRect.height() < minSize) {
         throw new IllegalStateException("Constraint rect was smaller than the minimum mask size.");
      }

      // Assigned directly, so the initial region skips the size check that setMaskRegion applies.
      this.maskRegion = initialMaskRegion;

      maskPaint = new Paint();
      maskPaint.setStyle(Paint.Style.FILL);
      maskPaint.setColor(context.getColor(R.color.white_90));

      borderPaint = new Paint();
      borderPaint.setStyle(Paint.Style.STROKE);
      borderPaint.setColor(FeatureModelKt.resolveColorAttr(context, R.attr.colorPrimary));
      // 127 of 255 draws the border at about half opacity.
      borderPaint.setAlpha(127);
      borderPaint.setStrokeWidth(sizer.dpToPx(3.0F));
      // A stroke is centred on its geometry, so onDraw insets the border by half the stroke width
      // to keep it wholly inside the mask.
      halfStrokeWidth = borderPaint.getStrokeWidth() / 2;

      cornerPaint = new Paint();
      cornerPaint.setStyle(Paint.Style.STROKE);
      cornerPaint.setColor(FeatureModelKt.resolveColorAttr(context, R.attr.colorPrimary));
      cornerPaint.setStrokeWidth(sizer.dpToPx(2.0F));

      cancelIcon = AppCompatResources.getDrawable(context, R.drawable.baseline_cancel_24);
      // Fails here, before setTint, if the drawable could not be loaded.
      Intrinsics.checkNotNull(this.cancelIcon);
      cancelIcon.setTint(FeatureModelKt.resolveColorAttr(context, R.attr.colorError));

      handlePaint = new Paint();
      handlePaint.setStyle(Paint.Style.FILL);
      handlePaint.setColor(context.getColor(android.R.color.black));

      // Shares the initial Rect with maskRegion so a first drag works without a prior snapshot;
      // setMaskRegion later replaces maskRegion with a new Rect and leaves this one alone.
      maskRegionAtStartOfDrag = maskRegion;
   }

   /**
    * Only width and height are checked; position is left to the clamps in dragCorner. invalidate
    * schedules onDraw with the new region.
    */
   private void setMaskRegion(Rect maskRegion) {
      if (maskRegion.width() > constraintRect.width() || maskRegion.height() > constraintRect.height()) {
         throw new IllegalStateException("Mask region was bigger than the constraint region");
      }

      this.maskRegion = maskRegion;
      invalidate();
   }

   /**
    * Drag a corner (or the whole mask).
    * @param corner The corner to drag (or null to drag the whole mask)
    * @param pointStart The point relative to the object that the user started dragging with
    * @param pointNow The point relative to the object where the user is currently dragging
    */
   public final void dragCorner(Corner corner, PointF pointStart, PointF pointNow) {
      Intrinsics.checkNotNullParameter(pointStart, "pointStart");
      Intrinsics.checkNotNullParameter(pointNow, "pointNow");

      // Take the difference to drag by
      final PointF pendingDragF = new PointF(pointNow.x, pointNow.y);
      pendingDragF.offset(-pointStart.x, -pointStart.y);
      // The int casts truncate toward zero, so a delta of -7.5 px becomes -7.
      final Point pendingDrag = new Point((int) pendingDragF.x, (int) pendingDragF.y);

      Rect newMaskRegion;

      // A null corner moves the whole mask without resizing it.
      if (corner == null) {
         // Move the mask instead
         newMaskRegion = new Rect(maskRegionAtStartOfDrag);
         newMaskRegion = new Rect(newMaskRegion);
         // Applying the full delta to the snapshot rather than to the current region keeps
         // repeated calls during one gesture from compounding.
         newMaskRegion.offset(pendingDrag.x, pendingDrag.y);

         // Ensure the move does not move outside the bounds of the underlying view
         final Point topLeftAdjustment = newMaskRegion.left < 0
            ? new Point(-(newMaskRegion.left - 0), 0)
            : new Point();
         newMaskRegion = new Rect(newMaskRegion);
         newMaskRegion.offset(topLeftAdjustment.x, topLeftAdjustment.y);

         final Point topRightAdjustment = newMaskRegion.top < 0
            ? new Point(0, -(newMaskRegion.top - 0))
            : new Point();
         newMaskRegion = new Rect(newMaskRegion);
         newMaskRegion.offset(topRightAdjustment.x, topRightAdjustment.y);

         // Each edge in turn pushes the mask back inside. With a 50 px wide mask at left 10 in a
         // 100 px wide constraint, a +70 drag gives left 80 and right 130, and this check shifts
         // it back by 30 to left 50, right 100.
         final Point bottomRightAdjustment = newMaskRegion.right > this.constraintRect.width()
            ? new Point(-(newMaskRegion.right - this.constraintRect.width()), 0)
            : new Point();
         newMaskRegion = new Rect(newMaskRegion);
         newMaskRegion.offset(bottomRightAdjustment.x, bottomRightAdjustment.y);

         // Because the right and bottom shifts run last, a mask larger than the constraint ends
         // flush right or bottom with left or top below zero, and setMaskRegion then throws on its
         // size.
         final Point bottomLeftAdjustment = newMaskRegion.bottom > this.constraintRect.height()
            ? new Point(0, -(newMaskRegion.bottom - this.constraintRect.height()))
            : new Point();
         newMaskRegion = new Rect(newMaskRegion);
         newMaskRegion.offset(bottomLeftAdjustment.x, bottomLeftAdjustment.y);
      } else {
         // Drag one of the corners instead.
         switch (corner) {
            // Each corner is first kept at least minSize from the opposite edge of the starting
            // region and then clamped to the constraint bounds. Because the bounds clamp runs
            // last, it takes precedence, so the mask never leaves a constraint that is narrower
            // than minSize. With right = 100 and minSize = 60, left can be at most 40.
            case TopLeft:
               {
                  final Point origin = FeatureModelKt.topLeft(maskRegionAtStartOfDrag);
                  final Point newTopLeft = new Point(origin.x, origin.y);
                  newTopLeft.offset(pendingDrag.x, pendingDrag.y);
                  newTopLeft.x = Math.min(newTopLeft.x, maskRegionAtStartOfDrag.right - minSize);
                  newTopLeft.y = Math.min(newTopLeft.y, maskRegionAtStartOfDrag.bottom - minSize);
                  newTopLeft.x = Math.max(newTopLeft.x, 0);
                  newTopLeft.y = Math.max(newTopLeft.y, 0);
                  newMaskRegion = new Rect(maskRegionAtStartOfDrag);
                  newMaskRegion.left = newTopLeft.x;
                  newMaskRegion.top = newTopLeft.y;
                  break;
               }
            case TopRight:
               {
                  final Point origin = FeatureModelKt.topRight(maskRegionAtStartOfDrag);
                  final Point newTopRight = new Point(origin.x, origin.y);
                  newTopRight.offset(pendingDrag.x, pendingDrag.y);
                  // With a starting left of 20, minSize 30 and width 100, a right edge dragged to
                  // 40 becomes 50, and one dragged to 140 becomes 100.
                  newTopRight.x = Math.max(newTopRight.x, maskRegionAtStartOfDrag.left + minSize);
                  newTopRight.y = Math.min(newTopRight.y, maskRegionAtStartOfDrag.bottom - minSize);
                  newTopRight.x = Math.min(newTopRight.x, constraintRect.width());
                  newTopRight.y = Math.max(newTopRight.y, 0);
                  newMaskRegion = new Rect(maskRegionAtStartOfDrag);
                  newMaskRegion.right = newTopRight.x;
                  newMaskRegion.top = newTopRight.y;
                  break;
               }
            case BottomLeft:
               {
                  // The moving point starts at the snapshot's left and bottom; only those two
                  // edges change in this case.
                  final Point origin = new Point(maskRegionAtStartOfDrag.left, maskRegionAtStartOfDrag.bottom);
                  final Point newTopLeft = new Point(origin.x, origin.y);
                  newTopLeft.offset(pendingDrag.x, pendingDrag.y);
                  newTopLeft.x = Math.min(newTopLeft.x, maskRegionAtStartOfDrag.right - minSize);
                  newTopLeft.y = Math.max(newTopLeft.y, maskRegionAtStartOfDrag.top + minSize);
                  newTopLeft.x = Math.max(newTopLeft.x, 0);
                  newTopLeft.y = Math.min(newTopLeft.y, constraintRect.height());
                  newMaskRegion = new Rect(maskRegionAtStartOfDrag);
                  newMaskRegion.left = newTopLeft.x;
                  newMaskRegion.bottom = newTopLeft.y;
                  break;
               }
            case BottomRight:
               {
                  // Starting from (20,20,80,80) with minSize 30 in a 100 by 100 constraint, a drag
                  // of (-70,+50) gives x 10, raised to 50, and y 130, capped at 100, so the region
                  // becomes (20,20,50,100).
                  final Point origin = new Point(maskRegionAtStartOfDrag.right, maskRegionAtStartOfDrag.bottom);
                  final Point newTopLeft = new Point(origin.x, origin.y);
                  newTopLeft.offset(pendingDrag.x, pendingDrag.y);
                  newTopLeft.x = Math.max(newTopLeft.x, maskRegionAtStartOfDrag.left + minSize);
                  newTopLeft.y = Math.max(newTopLeft.y, maskRegionAtStartOfDrag.top + minSize);
                  newTopLeft.x = Math.min(newTopLeft.x, constraintRect.width());
                  newTopLeft.y = Math.min(newTopLeft.y, constraintRect.height());
                  newMaskRegion = new Rect(maskRegionAtStartOfDrag);
                  newMaskRegion.right = newTopLeft.x;
                  newMaskRegion.bottom = newTopLeft.y;
                  break;
               }
            default:
               // Reached only for a Corner value none of the four cases name.
               throw new NoWhenBranchMatchedException();
         }
      }

      // Every branch ends here, so moves and resizes both get the size check and the redraw.
      setMaskRegion(newMaskRegion);
   }

   /**
    * These holders give onDraw the same Rect, RectF and Path each frame instead of new objects per
    * draw.
    */
   public static final class RectHolder {
      public final Rect rect = new Rect();
   }
   public final RectHolder rectCache = new RectHolder();
   public static final class RectFHolder {
      public final RectF rectF = new RectF();
   }
   public final RectFHolder rectFCache = new RectFHolder();
   public static final class PathHolder {
      public final Path path = new Path();
   }
   public final PathHolder pathCache = new PathHolder();

   public final int touchRadiusSquared;
   public final int touchOffset;

   /**
    * Smallest mask width and height a corner drag allows, in pixels; the constructor also compares
    * the constraint against it.
    */
   public final int minSize;

   @Override
   public void onDraw(final Canvas canvas) {
      Intrinsics.checkNotNullParameter(canvas, "canvas");

      super.onDraw(canvas);

      // Mask in view pixels: a relative mask (5,5,45,45) in a constraint at left 10, top 20
      // becomes (15,25,55,65).
      final Rect maskPixelRect = rectCache.rect;
      maskPixelRect.set(
         constraintRect.left + maskRegion.left,
         constraintRect.top + maskRegion.top,
         constraintRect.left + maskRegion.right,
         constraintRect.top + maskRegion.bottom
      );

      canvas.drawRect(maskPixelRect, this.maskPaint);

      final RectF borderRect = rectFCache.rectF;
      borderRect.set(
         maskPixelRect.left + halfStrokeWidth,
         maskPixelRect.top + halfStrokeWidth,
         maskPixelRect.right - halfStrokeWidth,
         maskPixelRect.bottom - halfStrokeWidth);

      canvas.drawRect(borderRect, borderPaint);

      final Path cornerPath = pathCache.path;
      // reset clears the segments from the previous frame, since the Path object is reused.
      cornerPath.reset();
      // Each bracket is an L: start cornerLength along one edge, go to the inset corner point,
      // then go cornerLength along the other edge; the inset is halfStrokeWidth plus cornerInset
      // from the mask edge.
      cornerPath.moveTo(
         maskPixelRect.left + halfStrokeWidth + cornerInset,
         maskPixelRect.top + halfStrokeWidth + cornerInset + cornerLength);
      cornerPath.lineTo(
         maskPixelRect.left + halfStrokeWidth + cornerInset,
         maskPixelRect.top + halfStrokeWidth + cornerInset);
      cornerPath.lineTo(
         maskPixelRect.left + halfStrokeWidth + cornerInset + cornerLength,
         maskPixelRect.top + halfStrokeWidth + cornerInset);
      // moveTo starts a new subpath, so the four brackets are not joined to one another.
      cornerPath.moveTo(
         maskPixelRect.right - halfStrokeWidth - cornerInset,
         maskPixelRect.top + halfStrokeWidth + cornerInset + cornerLength);
      cornerPath.lineTo(
         maskPixelRect.right - halfStrokeWidth - cornerInset,
         maskPixelRect.top + halfStrokeWidth + cornerInset);
      cornerPath.lineTo(
         maskPixelRect.right - halfStrokeWidth - cornerInset - cornerLength,
         maskPixelRect.top + halfStrokeWidth + cornerInset);
      cornerPath.moveTo(
         maskPixelRect.left + halfStrokeWidth + cornerInset,
         maskPixelRect.bottom - halfStrokeWidth - cornerInset - cornerLength);
      cornerPath.lineTo(
         maskPixelRect.left + halfStrokeWidth + cornerInset,
         maskPixelRect.bottom - halfStrokeWidth - cornerInset);
      cornerPath.lineTo(
         maskPixelRect.left + halfStrokeWidth + cornerInset + cornerLength,
         maskPixelRect.bottom - halfStrokeWidth - cornerInset);
      cornerPath.moveTo(
         maskPixelRect.right - halfStrokeWidth - cornerInset,
         maskPixelRect.bottom - halfStrokeWidth - cornerInset - cornerLength);
      cornerPath.lineTo(
         maskPixelRect.right - halfStrokeWidth - cornerInset,
         maskPixelRect.bottom - halfStrokeWidth - cornerInset);
      cornerPath.lineTo(
         maskPixelRect.right - halfStrokeWidth - cornerInset - cornerLength,
         maskPixelRect.bottom - halfStrokeWidth - cornerInset);

      canvas.drawPath(cornerPath, cornerPaint);

      // Circle of radius handleSize/3 centred on the mask's top-right corner, drawn before the
      // icon so the icon paints over it.
      canvas.drawCircle(maskPixelRect.right, maskPixelRect.top, (float) handleSize / 3, handlePaint);
      // The bounds form a handleSize square centred on the same corner; with handleSize 32 px and
      // right 200, the icon spans 184 to 216 horizontally.
      cancelIcon.setBounds(
         (int)(maskPixelRect.right - ((float) handleSize / 2)),
         (int)(maskPixelRect.top - ((float) handleSize / 2)),
         (int)(maskPixelRect.right + ((float) handleSize / 2)),
         (int)(maskPixelRect.top + ((float) handleSize / 2)));
      cancelIcon.draw(canvas);
   }

   public final int cornerInset;
   public final int cornerLength;
   public final int handleSize;
   public final float halfStrokeWidth;
   public final Paint maskPaint;
   public final Paint borderPaint;
   public final Paint cornerPaint;
   public final Drawable cancelIcon;
   public final Paint handlePaint;

   public final Rect getConstraintRect() {
      return constraintRect;
   }

   public final Rect getMaskRegion() {
      return maskRegion;
   }

   public final Rect getMaskRegionAtStartOfDrag() {
      return maskRegionAtStartOfDrag;
   }

   /**
    * Call with the current maskRegion when a gesture starts; otherwise the drag offsets an older
    * region.
    */
   public final void setMaskRegionAtStartOfDrag(Rect rect) {
      Intrinsics.checkNotNullParameter(rect, "<set-?>");
      maskRegionAtStartOfDrag = rect;
   }

   /**
    * Picks which two edges dragCorner moves; a null Corner instead moves the whole mask.
    */
   public enum Corner {
      TopLeft,
      TopRight,
      BottomLeft,
      BottomRight
   }

   /**
    * Test whether a point is near the top-right corner of the crop mask.
    * @param point The point to check, in view coordinates
    * @return Whether or not the touch point is near the mask's top-right corner
    */
   public final boolean isNearMask(PointF point) {
      Intrinsics.checkNotNullParameter(point, "point");

      // Make the point relative to the constraint region.
      final Point topLeft = FeatureModelKt.topLeft(constraintRect);
      // The touch is moved into constraint-relative coordinates to match maskRegion; with a
      // topLeft of (10,20), a touch at (105,30) becomes (95,10).
      final PointF topLeftDistance = new PointF(topLeft);
      final PointF pointFromMinimum = new PointF(point.x, point.y);
      pointFromMinimum.offset(-topLeftDistance.x, -topLeftDistance.y);

      final Point mask = FeatureModelKt.topRight(maskRegion);
      final PointF maskPoint = new PointF(mask);
      final PointF touchOffset = new PointF(this.touchOffset, this.touchOffset);
      final PointF maskPoint2 = new PointF(maskPoint.x, maskPoint.y);
      maskPoint2.offset(touchOffset.x, touchOffset.y);

      // Strict less-than, so a touch exactly the touch radius away does not count as near.
      return PointFKt.distanceSquared(pointFromMinimum, maskPoint2) < touchRadiusSquared;
   }
}
