/*
 * Fluent builder for Snackbars: parent() starts a Builder bound to a view, the setters record
 * message, duration and extra bottom padding, and build() creates the Snackbar and pads its view
 * above the system bottom inset. show() is build() followed by showing it, so each call produces a
 * new Snackbar.
 */
package com.brilelia.cuto.android.utils;

import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.view.View;

public final class SnackbarUtils {

    public static final SnackbarUtils INSTANCE = new SnackbarUtils();

    private SnackbarUtils() {
    }

    public final Builder parent(View view) {
        return new Builder(view);
    }

    public static final class Builder {

        private final View view;
        /**
         * -1 marks that no string resource is set, so build() falls back to the plain message.
         */
        @StringRes private int messageRes = -1;
        private String message = null;
        private int duration = Snackbar.LENGTH_SHORT;
        private int paddingBottom = 0;

        public Builder(View view) {
            this.view = view;
        }

        public final Builder text(@StringRes int messageRes) {
            this.messageRes = messageRes;
            return this;
        }

        /**
         * Clears any resource id so this string is used; text(int) does not clear the string, but
         * a set resource id still takes priority in build().
         */
        public final Builder text(String message) {
            this.messageRes = -1;
            this.message = message;
            return this;
        }

        public final Builder duration(int duration) {
            this.duration = duration;
            return this;
        }

        public final Builder paddingBottom(int paddingBottom) {
            this.paddingBottom = paddingBottom;
            return this;
        }

        public final Snackbar build() {
            Snackbar snackbar = messageRes != -1
                    ? Snackbar.make(view, messageRes, duration)
                    : Snackbar.make(view, message == null ? "" : message, duration);
            View snackbarView = snackbar.getView();
            ViewCompat.setOnApplyWindowInsetsListener(snackbarView, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    // Recomputed on each inset dispatch: a bottom inset of 48 with paddingBottom
                    // 16 gives a bottom padding of 64, while the other sides keep their current
                    // padding.
                    v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), insets.getSystemWindowInsetBottom() + paddingBottom);
                    return insets;
                }
            });
            snackbarView.requestLayout();
            return snackbar;
        }

        public final void show() {
            build().show();
        }

    }

}
