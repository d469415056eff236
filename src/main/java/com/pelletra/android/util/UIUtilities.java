/*
 * Shows long and short toasts whose text is a string resource formatted with the given arguments
 * through Context.getString(id, args). It also shows a long toast whose view, inflated from a
 * layout, holds a cover image and that formatted message.
 */
package com.pelletra.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelletra.android.scout.R;

/**
 * Toasts whose text is a string resource formatted with arguments.
 */
public final class UIUtilities {

	private UIUtilities() {}

	public static void showFormattedToast(Context context, int id, Object... args) {
		Toast.makeText(context, context.getString(id, args), Toast.LENGTH_LONG).show();
	}

	public static void showFormattedShortToast(Context context, int id, Object... args) {
		Toast.makeText(context, context.getString(id, args), Toast.LENGTH_SHORT).show();
	}

	public static void showFormattedImageToast(Context context, int id, Drawable drawable, Object... args) {
		// Inflated with no parent because the toast takes the view. The layout must have an
		// ImageView with id cover and a TextView with id message, or the casts or lookups below
		// fail.
		View view = LayoutInflater.from(context).inflate(R.layout.fbap_notification, null);
		((ImageView) view.findViewById(R.id.cover)).setImageDrawable(drawable);
		((TextView) view.findViewById(R.id.message)).setText(context.getString(id, args));

		// A custom view needs a Toast built with its constructor rather than makeText, so the
		// duration must be set explicitly.
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}
}
