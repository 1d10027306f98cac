package cn.org.bjca.anysign.android.api.plugin.pcore.camera;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface.IDrawObj;

import java.util.ArrayList;

/**
 * 人脸识别响时的扫描线对象
 * 
 */
public class FaceBounds implements IDrawObj {

	/**
	 * Color and paint are static, so every FaceBounds draws with the same paint.
	 */
	private static int mGridFirmColor = 0xFF00FF00;
	private static final Paint frameFirmPaint = new Paint();
	private boolean isStarted = false;
	/**
	 * 每一帧绘制后的脏区域
	 */
	private Rect dirtyArea = new Rect();
	/**
	 * 保存开启多条扫描线时的位置信息
	 */
	private ArrayList<Rect> frameFirmRects = new ArrayList<Rect>();

	static {
		final Paint mPaint = frameFirmPaint;
		mPaint.setStrokeWidth(5);
		mPaint.setAntiAlias(true);
		mPaint.setColor(mGridFirmColor);
		mPaint.setStyle(Paint.Style.STROKE);
	}

	private int mWidth, mHeight;

	/**
	 * 顺应Camera用户绘制坐标系扩展的类
	 * 
	 * @param containerW
	 *            整个容器View的宽
	 * @param containerH
	 *            整个容器View的高
	 */
	public FaceBounds(int containerW, int containerH) {
		mWidth = containerW;
		mHeight = containerH;
	}

	@Override
	public Rect draw(Canvas canvas) {
		if (isStarted) {
			final Paint mPaint = frameFirmPaint;
			final ArrayList<Rect> frameFirmRects = this.frameFirmRects;
			/* 每次绘制完一帧以后，都需要更新脏区域 */
			Rect dirtyArea = this.dirtyArea;
			dirtyArea.setEmpty();
			int size = frameFirmRects.size();
			for (int i = 0; i < size; i++) {
				Rect tmp = frameFirmRects.get(i);
				canvas.drawRect(tmp, mPaint);
				dirtyArea.union(tmp);
			}
			// The reused dirtyArea is returned, and it is overwritten on the next draw.
			return dirtyArea;
		}
		return null;
	}

	@Override
	public void start() {
		if (!isStarted) {
			isStarted = true;
		}
	}

	public void setFrameColor(int color) {
		// Changes the color for every FaceBounds instance, not just this one.
		mGridFirmColor = color;
		frameFirmPaint.setColor(color);
	}

	/**
	 * @param faces
	 *            检测到的人脸数组
	 * @param mirror
	 *            是否为前置摄像头，false代表后置
	 */
	public void addFaces(Camera.Face[] faces, boolean mirror) {
		// An empty array clears the boxes and stops drawing, so old faces disappear once none are
		// detected.
		if (faces.length > 0) {
			frameFirmRects.clear();
			int width = mWidth, height = mHeight;
			for (int i = 0; i < faces.length; i++) {
				Rect r = new Rect();
				Rect hardwareRect = faces[i].rect;
				hardCoordToViewCoord(width, height, hardwareRect, r, mirror);
				frameFirmRects.add(r);
			}
			isStarted = true;
		} else {
			frameFirmRects.clear();
			isStarted = false;
		}
	}

	/**
	 * 通过Camera的矩阵测量系统来模幕坐标系 Camera Matrix System Rectangle for projecting space,Rect is
	 * defined in Viewport coordinates. And the coordinate system need i
	 * normalize z-axis ,be limited in [-1000,1000] X[-1000,1000] , Y[-1000,1000]
	 * 
	 * @param width
	 *            需要绘制View的宽
	 * @param height
	 *            需要绘制View的高
	 * @param src
	 *            源矩形框坐标对象
	 * @param dst
	 *            出变换以后的目标坐标
	 * @param mirror
	 *            True for Front Camera or False for back.
	 */
	private void hardCoordToViewCoord(int width, int height, Rect src, Rect dst, boolean mirror) {
		final Matrix mTransformMatrix = new Matrix();
		// Face rects span -1000..1000 on both axes. The X axis is mirrored first for the front
		// camera, then scaled by size/2000 and shifted by half the view. For width 1000, x=-1000
		// maps to 0, x=0 to 500 and x=1000 to 1000. mapRect returns sorted bounds, so the flipped
		// edges need no swap.
		mTransformMatrix.setScale(mirror ? -1 : 1, 1f);
		mTransformMatrix.postScale(width / 2000f, height / 2000f);
		mTransformMatrix.postTranslate(width / 2f, height / 2f);
		RectF rag = new RectF(src);
		mTransformMatrix.mapRect(rag);
		// Casting truncates toward zero.
		dst.left = (int) rag.left;
		dst.top = (int) rag.top;
		dst.right = (int) (rag.right);
		dst.bottom = (int) (rag.bottom);
	}

}
