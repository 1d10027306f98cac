/*
 * Not the vendor's SignatureAPI: the vendor encrypts the request data with its certificate
 * algorithm and sends it to its signing server, and neither the encryption nor the server can be
 * had here. genSignRequest therefore returns the request data as plain JSON text, unencrypted, and
 * nothing is sent anywhere.
 */
package cn.org.bjca.anysign.android.api.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the signatures and comments of one document: shows a handwriting dialog for each by
 * its index, reports to the listener, and builds the sign request from what was drawn.
 */
public class SignatureAPI {
	/**
	 * Must be an Activity: show casts it to run the panels on its UI thread and to own their
	 * dialogs.
	 */
	private final Context context;
	private String channel;
	private OriginalContent originalContent;
	/**
	 * Keyed by index in insertion order, so the request lists objects in the order they were
	 * added. Adding an object under an index already used replaces the earlier object but keeps
	 * that earlier position.
	 */
	private final Map<Integer, AbsInputObj> objs = new LinkedHashMap<Integer, AbsInputObj>();
	/**
	 * Package-private so AbsSingleInputApi can read it at report time; null means nothing is
	 * reported.
	 */
	OnSignatureResultListener listener;

	/** @param context the Activity the dialogs are shown over */
	public SignatureAPI(Context context) {
		this.context = context;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	/**
	 * Optional: when it is unset, the request has no originalContent key.
	 */
	public void setOrigialContent(OriginalContent originalContent) {
		this.originalContent = originalContent;
	}

	public void addSignatureObj(SignatureObj obj) {
		add(obj);
	}

	public void addCommentObj(CommentObj obj) {
		add(obj);
	}

	public void setOnSignatureResultListener(OnSignatureResultListener listener) {
		this.listener = listener;
	}

	/** @return how many required signatures and comments are not drawn yet; 0 when the request can be made */
	public int isReadyToGen() {
		// Counts only objects marked nessesary. For example, with two required objects and one
		// optional, and one required object confirmed, the result is 1; a required object never
		// shown also counts.
		int missing = 0;
		for (AbsInputObj obj : objs.values()) {
			if (obj.nessesary && obj.image == null) {
				missing++;
			}
		}
		return missing;
	}

	/** @return the request data as JSON text: channel, original content, and each signature's signer, rule and PNG image */
	public Object genSignRequest() throws JSONException {
		JSONObject request = new JSONObject();
		// JSONObject.put with a null value removes the key, so an unset channel, businessId,
		// contentId or serverConfigRule is simply absent.
		request.put("channel", channel);
		// The algorithm name is read from the static build setting at the time of the call.
		request.put("certEncAlg", AnySignBuild.Default_Cert_EncAlg);
		// content is Base64-encoded without line breaks, so it stays a single JSON string line.
		if (originalContent != null) {
			request.put("originalContent", new JSONObject()
					.put("contentType", originalContent.contentType)
					.put("content", Base64.encodeToString(originalContent.content, Base64.NO_WRAP))
					.put("businessId", originalContent.businessId)
					.put("contentId", originalContent.contentId));
		}
		JSONArray signatures = new JSONArray();
		for (AbsInputObj obj : objs.values()) {
			// signer() must not be null; its name and ID go under signer in each entry.
			Signer signer = obj.signer();
			JSONObject signature = new JSONObject()
					.put("index", obj.index)
					.put("type", obj.type().name())
					.put("signer", new JSONObject().put("name", signer.name).put("idNumber", signer.idNumber))
					.put("rule", new JSONObject().put("type", obj.rule.type.name())
							.put("serverConfigRule", obj.rule.serverConfigRule))
					.put("IsTSS", obj.IsTSS);
			// Objects not yet confirmed are still listed, just without an image key. PNG is
			// lossless, so the quality value has no effect and the white background is kept.
			if (obj.image != null) {
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				obj.image.compress(Bitmap.CompressFormat.PNG, 100, png);
				signature.put("image", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
			}
			signatures.put(signature);
		}
		request.put("signatures", signatures);
		// Returns the JSON text as a String, under the declared type Object.
		return request.toString();
	}

	public void showSignatureDialog(int index) {
		// Both dialog methods behave the same: the object's own type, not the method called,
		// decides what is shown.
		show(index);
	}

	public void showCommentDialog(int index) {
		show(index);
	}

	private void add(AbsInputObj obj) {
		// Setting api first lets the panel find the listener; adding the same object to another
		// SignatureAPI sends its reports there instead.
		obj.api = this;
		objs.put(obj.index, obj);
	}

	/** Shows the object's panel (the SDK's own unless an AbsSingleInputApi was made for it) on the UI thread. */
	private void show(int index) {
		// The index must have been added. Otherwise obj is null, and the Runnable throws on the UI
		// thread with a NullPointerException wrapped in RuntimeException.
		final AbsInputObj obj = objs.get(index);
		final Activity activity = (Activity) context;
		// runOnUiThread runs the Runnable at once on the UI thread and posts it otherwise, so show
		// may be called from any thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (obj.input == null) {
						// The constructor registers the new panel on obj.input, so the result need
						// not be kept; it is made once and reused on later shows.
						new DefaultInput(activity, obj);
					}
					obj.input.show();
				} catch (Throwable e) {
					// Any failure while building or showing the panel is rethrown unchecked on the
					// UI thread.
					throw new RuntimeException(e);
				}
			}
		});
	}

	/** The SDK's own panel: the text, the signer, the pad and the OK / clear / cancel buttons. */
	private static class DefaultInput extends AbsSingleInputApi {
		/**
		 * Rebuilt on each show by showSignatureDialog; getMySingleView returns the latest one.
		 */
		private View view;

		DefaultInput(Activity activity, AbsInputObj obj) throws Throwable {
			super(activity, obj);
		}

		@Override
		public void showSignatureDialog() {
			LinearLayout root = new LinearLayout(activity);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setBackgroundColor(Color.WHITE);
			TextView text = new TextView(activity);
			text.setText(obj.text());
			text.setTextColor(Color.BLACK);
			root.addView(text);
			TextView signer = new TextView(activity);
			signer.setText("\u7b7e\u540d\u4eba\uff1a" + obj.signer().name);
			signer.setTextColor(Color.DKGRAY);
			root.addView(signer);
			View pad = getDoodleView();
			// The same pad is reused across shows. It has to leave the previous layout first,
			// because addView rejects a view that already has a parent.
			if (pad.getParent() != null) {
				((ViewGroup) pad.getParent()).removeView(pad);
			}
			// A padHeight of 0 gives height 0 with weight 1, so the pad takes the space the texts
			// and buttons leave. A positive height fixes the pad at that size, with weight 0.
			root.addView(pad, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, obj.padHeight(),
					obj.padHeight() == 0 ? 1 : 0));
			LinearLayout buttons = new LinearLayout(activity);
			addButton(buttons, "\u786e\u5b9a", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirm();
				}
			});
			addButton(buttons, "\u6e05\u9664", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			addButton(buttons, "\u53d6\u6d88", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancel();
				}
			});
			root.addView(buttons);
			view = root;
		}

		@Override
		public View getMySingleView() {
			return view;
		}

		private void addButton(LinearLayout row, String label, View.OnClickListener onClick) {
			Button button = new Button(activity);
			button.setText(label);
			button.setOnClickListener(onClick);
			// Width 0 with weight 1 gives the buttons equal shares of the row.
			row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
