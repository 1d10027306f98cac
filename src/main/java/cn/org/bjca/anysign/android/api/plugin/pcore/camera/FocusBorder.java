/*
 * Draws the tap-to-focus frame. The frame is one static 100x80 rect, shared by every instance just
 * like the paint. setCenterPos moves the rect so it stays inside the view. start records the start
 * time and sets the paint back to white. Each draw then pulses the frame outward and back over the
 * first 640 ms, measured against FRAME_TIME_SPAN, and returns the area to redraw. onFocusResult
 * colours the frame green or red, and the first draw more than 500 ms later ends the animation.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.camera;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface.IDrawObj;

/**
 * 触摸对焦的边框 : <code>CameraCover</code> Needed<br>
 * 本类支持动画插值回调实现，但是由于初始化需要的坐标参数比较复杂，要求预先设定边距<br>
 * 并且应该效率较低<br>
 * 如果对单位要求不高的话可以使用通过设置边框起始大小和对焦结果反馈时间实现中速<br>
 * 高速版对焦框的边框框
 * 
 * 
 */
public class FocusBorder implements IDrawObj {

	/**
	 * The animation rate is elapsed time divided by this value, and the pulse ends at rate 0.8,
	 * which is 640 ms.
	 */
	private static final int FRAME_TIME_SPAN = 800;
	/* 焦点颜色常量 */
	private static final int SUCCESS_BORDER_COLOR = 0xFF00FF00;
	private static final int FAILED_BORDER_COLOR = 0xFFFF0000;
	private static final int DEFAULT_BORDER_COLOR = 0xFFFFFFFF;
	/**
	 * 从对焦结果得到之后到对焦框完全消失的时间，单位为ms
	 */
	private static final int FRAME_TIME_SPAN_AFTER_FOCUS_RES = 500;
	/**
	 * 边框类图形对象
	 */
	private static final Rect BORDER = new Rect(0, 0, 100, 80);
	/**
	 * 对焦框画笔对象
	 */
	private static final Paint paint = new Paint();
	static {
		final Paint mPaint = paint;
		mPaint.setStrokeWidth(5);
		mPaint.setAntiAlias(true);
		mPaint.setColor(DEFAULT_BORDER_COLOR);
		mPaint.setStyle(Paint.Style.STROKE);
		// This second call wins, so the stroke is 2 px wide.
		mPaint.setStrokeWidth(2);
	}
	/* 当对焦框动画正在进行中时置为True */
	private boolean isStarted = false;
	/**
	 * Set by onFocusResult and cleared by start, so a result from an earlier tap can't end a new
	 * animation.
	 */
	private boolean isFocusResGained = false;
	private long focusGainedTimeMills;
	/* 触发动画开始时的系统时间 */
	private long startTimeMills;
	/**
	 * Used only to keep the frame inside the view in setCenterPos.
	 */
	private int width, height;
	/**
	 * 用于对外提供的Rect对象，不能直接外借内部的可变Rect对象
	 */
	private Rect border_copy = new Rect();

	/**
	 * 构造对焦框,在对焦框每完成一次焦点消失动画之后，应该手动调用
	 * {@link FocusBorder#setCenterPos(int, int)}方法指定新的焦点
	 * 
	 * @param coverWidth
	 *            绘制区域的宽
	 * @param coverHeight
	 *            绘制区域的高
	 */
	public FocusBorder(int coverWidth, int coverHeight) {
		this.width = coverWidth;
		this.height = coverHeight;
	}

	@Override
	public Rect draw(Canvas canvas) {
		final long startTime = this.startTimeMills;
		final long span = FRAME_TIME_SPAN;
		final Rect border = BORDER;
		final Rect copy = border_copy;
		if (isStarted) {
			float timeAfterBegin = System.currentTimeMillis() - startTime;
			if (isFocusResGained
					&& System.currentTimeMillis() - focusGainedTimeMills > FRAME_TIME_SPAN_AFTER_FOCUS_RES) {
				/* 表示本次对焦反馈结果已经等到 且 FRAME_TIME_SPAN_AFTER_FOCUS_RES 时间内执行动画消失操作 */
				isStarted = false;
				// The last call draws nothing but returns the base rect, so the area of the last
				// drawn frame is redrawn once more and cleared.
				copy.set(border);
				return copy;
			}

			/*
			 * 几乎可以肯定的是动画调用不可能是每秒30帧的刷新级别，所以在调帧间不能产生突兀之感
			 * ，所谓插值运算就是充分利用设备效能，在秒级的动画周期内通过插值花样显示复杂的动画变化
			 * ，不至于从一个状态突然变到另外一个状态，模拟人眼中看到的变化的真实视觉效果
			 */
			float rate = timeAfterBegin / span;

			// The interpolator's peak is 1.3 at rate 0.4, which gives an inset rate of -0.3. A
			// negative inset grows the frame: round(50 * -0.3) = -15 and round(40 * -0.3) = -12
			// turn the 100x80 base into 130x104.
			float mInsetRate = 1 - getInterpolatorValue(rate);

			copy.set(border);
			copy.inset(Math.round((border.width() >> 1) * mInsetRate), Math.round((border.height() >> 1) * mInsetRate));
			canvas.drawRect(copy, paint);
			/* 绘制完成之后再通过位移变换返回一个新copy对象以合理应对 脏矩阵的管理 */
			copy.set(border.left >> 1, border.top >> 1, border.right << 1, border.bottom << 1);
			return copy;
		}
		// When idle the rect is empty, so it adds nothing to the cover's redraw area.
		copy.setEmpty();
		return copy;
	}

	/**
	 * 设定一个对焦结果
	 * 
	 * @param res
	 */
	public void onFocusResult(boolean res) {
		if (res) {
			// The paint is static, so the colour changes for every instance.
			paint.setColor(SUCCESS_BORDER_COLOR);
		} else {
			paint.setColor(FAILED_BORDER_COLOR);
		}
		isFocusResGained = true;
		focusGainedTimeMills = System.currentTimeMillis();
	}

	@Override
	public void start() {
		// A start call during a running animation changes nothing, so the start time isn't reset.
		if (!isStarted) {
			isStarted = true;
			startTimeMills = System.currentTimeMillis();
			paint.setColor(DEFAULT_BORDER_COLOR);
			isFocusResGained = false;
		}
	}

	private float getInterpolatorValue(float input) {
		// Outside (0, 0.8) the value is 1, which means no inset and the frame at its base size.
		// Inside, for example, 0.2 gives -0.075 + 0.3 + 1 = 1.225.
		if (input >= 0.8 || input <= 0) {
			return 1.0f;
		} else {
			return -1.875f * input * input + 1.5f * input + 1.0f;
		}
	}

	/**
	 * @param centerX
	 *            中心点在容器中的X的坐标
	 * @param centerY
	 *            中心点在容器中的Y坐标
	 */
	public void setCenterPos(int centerX, int centerY) {
		final Rect border = BORDER;
		// The center is clamped so the frame stays inside the view. In a view 720 wide, a tap at x
		// = 20 gives left -30, clamped to 0, and a tap at x = 700 gives 650, clamped to 620.
		int left = centerX - (border.width() >> 1), top = centerY - (border.height() >> 1);
		if (left < 0) {
			left = 0;
		} else if (left > width - border.width()) {
			left = width - border.width();
		}
		if (top < 0) {
			top = 0;
		} else if (top > height - border.height()) {
			top = height - border.height();
		}
		// This moves the shared static rect, so every instance sees the new position.
		border.offsetTo(left, top);
	}

	public Rect getBorderRect() {
		// The live shared rect is returned rather than border_copy, so the caller sees any later
		// move by setCenterPos.
		return BORDER;
	}

}
