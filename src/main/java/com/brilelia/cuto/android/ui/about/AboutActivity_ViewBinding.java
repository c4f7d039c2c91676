/*
 * Wires an AboutActivity to its donate, feedback and privacy buttons. The constructor finds each
 * view under a root view and gives it a click listener that calls the matching activity method.
 * unbind removes those listeners and drops every reference, and a second call throws. The view
 * fields exist only so unbind can reach them.
 */
package com.brilelia.cuto.android.ui.about;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brilelia.cuto.android.R;

public final class AboutActivity_ViewBinding implements Unbinder {
	
	private AboutActivity target;
	private View donateBtn;
	private View feedbackBtn;
	private View privacyBtn;
	
	@UiThread
	public AboutActivity_ViewBinding(AboutActivity activity) {
		// The decor view is the root of the whole window, so the lookups cover the full activity
		// layout.
		this(activity, activity.getWindow().getDecorView());
		
	}
	
	@UiThread
	public AboutActivity_ViewBinding(final AboutActivity target, View source) {
		this.target = target;
		// Throws if the layout has no view with this id; the quoted text names the handler in that
		// error message.
		View button = Utils.findRequiredView(source, R.id.btn_donate, "method \'onDonateBtnClick\'");
		this.donateBtn = button;
		// DebouncingOnClickListener ignores further clicks until a re-enable posted to the main
		// thread has run, so a fast double tap calls the handler only once.
		button.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onDonateBtnClick();
			}
		});
		button = Utils.findRequiredView(source, R.id.btn_feedback, "method \'onFeedbackBtnClick\'");
		this.feedbackBtn = button;
		button.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onFeedbackBtnClick();
			}
		});
		button = Utils.findRequiredView(source, R.id.btn_privacy, "method \'onPrivacyBtnClick\'");
		this.privacyBtn = button;
		button.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onPrivacyBtnClick();
			}
		});
	}
	
	public void unbind() {
		AboutActivity target = this.target;
		if (target != null) {
			this.target = null;
			this.donateBtn.setOnClickListener(null);
			this.donateBtn = null;
			this.feedbackBtn.setOnClickListener(null);
			this.feedbackBtn = null;
			this.privacyBtn.setOnClickListener(null);
			this.privacyBtn = null;
		} else {
			// Reached when unbind is called again, because the first call set target to null.
			throw new IllegalStateException("Bindings already cleared.");
		}
	}
}
