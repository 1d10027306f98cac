/*
 * One drawing pad and the dialog it sits in, for a single input object. The constructor registers
 * this panel as the object's input, so SignatureAPI reuses it on every later show. show clears the
 * pad, has the subclass build its view, and wraps that view in an uncancelable dialog without a
 * title, sized by the object. confirm stores a scaled bitmap on the object and reports it, while
 * cancel only closes; either close reaches the listener through the dismiss listener.
 */
package cn.org.bjca.anysign.android.api.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.core.domain.SignResult;

/**
 * The input panel of one SignatureObj or CommentObj: a pad to draw on (getDoodleView) and the
 * confirm, dismiss and cancel steps. The subclass builds the panel around the pad
 * (showSignatureDialog, getMySingleView); SignatureAPI shows it in a dialog and reports to its
 * listener.
 */
public abstract class AbsSingleInputApi {
	final Activity activity;
	final AbsInputObj obj;
	private final DoodleView doodle;
	private Dialog dialog;

	/**
	 * @param obj the SignatureObj or CommentObj this panel is for: SignatureAPI shows this panel for
	 *            it from now on
	 */
	public AbsSingleInputApi(Activity activity, Object obj) throws Throwable {
		this.activity = activity;
		// The cast throws ClassCastException for anything that is not an AbsInputObj, before the
		// object is changed.
		this.obj = (AbsInputObj) obj;
		// Registering here means a panel the app makes replaces the default one, as long as it is
		// made before the object's first show.
		this.obj.input = this;
		// The pen colour is read once, here, so a later change to the object's colour does not
		// reach this pad.
		this.doodle = new DoodleView(activity, this.obj.penColor());
	}

	public abstract void showSignatureDialog() throws Throwable;

	public abstract View getMySingleView();

	public View getDoodleView() {
		return doodle;
	}

	public boolean isDrawn() {
		return doodle.drawn;
	}

	/** Takes what was drawn as the image, closes the panel and reports it; a required pad must not be empty. */
	public void confirm() {
		// A required object with nothing drawn keeps the dialog open and only shows a short toast.
		// An optional one may confirm an empty pad, which gives a white image.
		if (obj.nessesary && !isDrawn()) {
			Toast.makeText(activity, "\u8bf7\u7b7e\u540d", Toast.LENGTH_SHORT).show();
			return;
		}
		// Renders the pad at its on-screen size and then scales it to the object's image size. For
		// example, a 1000×500 pad with a 200×100 image halves each side; when the two ratios
		// differ, the drawing is stretched.
		obj.image = doodle.toBitmap(obj.imageWidth(), obj.imageHeight());
		// dialog is set by show, so confirm and cancel may only be reached from a panel that is
		// shown.
		dialog.dismiss();
		SignResult result = new SignResult();
		result.signature = obj.image;
		result.signIndex = obj.index;
		// The listener may be null; the image is still kept on the object for the request.
		if (listener() != null) {
			listener().onSignResult(result);
		}
	}

	/** Throws away what was drawn; the panel stays open. */
	public void dismiss() {
		doodle.clear();
	}

	/** Closes the panel without an image. */
	public void cancel() {
		dialog.dismiss();
		if (listener() != null) {
			listener().onCancel(obj.index, obj.type());
		}
	}

	/** Builds the panel through the subclass and shows it in a dialog; its closing gives onDismiss. */
	void show() throws Throwable {
		// Cleared on every show, so a reopened panel starts from an empty pad even after a
		// confirm; the stored image is untouched until the next confirm.
		doodle.clear();
		// The subclass builds its view here, and getMySingleView then returns it for
		// setContentView.
		showSignatureDialog();
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so neither the back key nor a touch outside closes the dialog; only
		// confirm or cancel do.
		dialog.setCancelable(false);
		dialog.setContentView(getMySingleView());
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (listener() != null) {
					listener().onDismiss(obj.index, obj.type());
				}
			}
		});
		dialog.show();
		// Sized after show(). The values may be pixel sizes or LayoutParams constants, as
		// CommentObj returns.
		dialog.getWindow().setLayout(obj.dialogWidth(), obj.dialogHeight());
	}

	private OnSignatureResultListener listener() {
		// Read at each report, so a listener set after the panel opened still hears the result.
		return obj.api.listener;
	}

	/** The pad: finger strokes in the pen colour on white. */
	private static class DoodleView extends View {
		private final Path path = new Path();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private boolean drawn;

		DoodleView(Context context, int penColor) {
			super(context);
			setBackgroundColor(Color.WHITE);
			paint.setColor(penColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// DOWN only starts a new sub-path, and drawn turns true on the first MOVE. A tap
			// without movement therefore leaves the pad counted as empty.
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				path.moveTo(event.getX(), event.getY());
			} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				path.lineTo(event.getX(), event.getY());
				drawn = true;
			}
			invalidate();
			// Returning true claims the whole gesture, so the MOVE events keep arriving.
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		void clear() {
			path.reset();
			drawn = false;
			invalidate();
		}

		/** What is on the pad, scaled to width × height. */
		Bitmap toBitmap(int width, int height) {
			// Before layout the view measures 0, and max(1, ...) keeps createBitmap from being
			// given a zero dimension.
			Bitmap pad = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
			// draw, unlike onDraw, paints the white background too, so the image is not
			// transparent behind the strokes.
			draw(new Canvas(pad));
			return Bitmap.createScaledBitmap(pad, width, height, true);
		}
	}
}
