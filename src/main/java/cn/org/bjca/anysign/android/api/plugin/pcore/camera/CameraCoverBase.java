/*
 * A view laid over the camera preview that animates a tap-to-focus frame and draws boxes around
 * detected faces. Each object in drawObjList draws itself and returns the area it touched. onDraw
 * joins these areas and schedules the next redraw of only that part, so the view keeps redrawing
 * itself frame by frame. A tap turns on a focusing bit in flags, moves the focus border to the tap
 * and asks the preview to autofocus on that rect. The bit is cleared when the focus callback
 * arrives or when the preview refuses the request. setDetectedFaces reads the camera id from
 * mPreview, so setCameraPreview has to run before faces are passed in.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface.ICameraCover;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface.ICameraPreview;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface.IDrawObj;

import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class CameraCoverBase extends View implements ICameraCover {

	private static final int FPS = 30;
	/**
	 * Integer division gives 1000 / 30 = 33 ms between redraws.
	 */
	private static final int frame_span_mills = 1000 / FPS;
	/* ************State ********************************************************************* */
	private static final int MASK_STATE = 0xFF;
	private static final int STATE_NONE_FOCUSING = 0x00;
	private static final int STATE_FOCUSING = 0x01 << 0;
	/* ************State End***************************************************************** */
	/**
	 * 底层Camera控制类的引用
	 */
	private ICameraPreview mPreview;
	private int flags = 0;
	private FocusBorder mFocusBorder;
	private FaceBounds mFaceBounds;
	/**
	 * Objects draw in list order. The list stays empty until the task posted by addDrawObjects has
	 * run.
	 */
	private ArrayList<IDrawObj> drawObjList = new ArrayList<IDrawObj>();
	private Rect drawRect = new Rect();

	public CameraCoverBase(Context context) {
		super(context);
		addDrawObjects();
	}

	public CameraCoverBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		addDrawObjects();
	}

	public CameraCoverBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addDrawObjects();
	}

	@Override
	public void setCameraPreview(ICameraPreview mPreview) {
		this.mPreview = mPreview;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The same Rect is reused for every frame instead of creating a new one.
		final Rect union = drawRect;
		union.setEmpty();
		final ArrayList<IDrawObj> drawObjList = this.drawObjList;
		int size = drawObjList.size();
		for (int i = 0; i < size; i++) {
			IDrawObj mDrawObj = drawObjList.get(i);
			Rect tmp = mDrawObj.draw(canvas);
			if (tmp != null) {
				// Rect.union ignores an empty rect, so an idle FocusBorder, which returns an empty
				// rect, doesn't widen the area.
				union.union(tmp);
			}
		}
		/* 只更新需要刷新的部分 */
		this.postInvalidateDelayed(frame_span_mills, union.left, union.top, union.right, union.bottom);
	}

	private void addDrawObjects() {
		// The sizes are read in a posted task rather than in the constructor, because width and
		// height are still zero there.
		post(new Runnable() {
			public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

			@Override
			public void run() {
				NBSRunnableInstrumentation.preRunMethod(this);
				int width = getWidth(), height = getHeight();
				/* 1、 焦点区域的抽象视图 */
				drawObjList.add(mFocusBorder = new FocusBorder(width, height));
				/* 2、 人脸识别的区域的抽象视图 */
				drawObjList.add(mFaceBounds = new FaceBounds(width, height));
				NBSRunnableInstrumentation.sufRunMethod(this);
			}
		});
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tap before the posted setup has run finds mFocusBorder null. The exception is caught
		// and logged here instead of escaping, and the focusing state is cleared again.
		try {
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				// Touch coordinates are floats and are rounded to the nearest pixel.
				int x = Math.round(event.getX());
				int y = Math.round(event.getY());
				int flags = this.flags;
				// Only one focus request runs at a time. The state bits are set here and cleared
				// in the autofocus callback, or at once when the request fails or is refused, so
				// taps in between are ignored.
				if ((flags & MASK_STATE) == STATE_NONE_FOCUSING && mPreview != null) {
					// Only the state bits are replaced; the other bits of flags are kept.
					this.flags = (flags & ~MASK_STATE) | STATE_FOCUSING;
					mFocusBorder.setCenterPos(x, y);
					mFocusBorder.start();
					requestPreviewFocus();
				}
			}
		} catch (Exception e) {
			AnySignLogger.e("Please wait for the page to load before your operation");
			flags &= ~MASK_STATE;
		}
		// Invalidating restarts the onDraw loop, so the frame animation shows up right after the
		// tap.
		invalidate();
		// Returning true for every event, ACTION_DOWN included, is what makes the view receive the
		// later ACTION_UP.
		return true;
	}

	private void requestPreviewFocus() {
		final ICameraPreview previewRef = mPreview;
		// The focus area is the border's rect in view coordinates, after setCenterPos has moved it
		// to the tap.
		Rect focusRect = mFocusBorder.getBorderRect();
		// A refused request calls back no result, so it ends the focusing state at once.
		if (!previewRef.autoFocus(focusRect, new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera mCamera) {
				mFocusBorder.onFocusResult(success);
				flags &= ~MASK_STATE;
			}
		})) {
			flags &= ~MASK_STATE;
		}
	}

	@Override
	public void setDetectedFaces(Camera.Face[] faces) {
		if (mFaceBounds != null) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			// The camera's facing tells FaceBounds whether to mirror the boxes horizontally, which
			// it does for a front camera.
			int cameraId = mPreview.getCameraId();
			Camera.getCameraInfo(cameraId, info);
			mFaceBounds.addFaces(faces, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
			invalidate();
		}
	}

}
