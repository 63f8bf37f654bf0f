/*
 * Enum singleton that loads the three font weights from the app assets on first request. It then
 * returns the same Typeface object on later calls.
 */
package se.talrimex.one.utils;

import android.content.Context;
import android.graphics.Typeface;

public enum TypefaceFactory {

	INSTANCE;

	private Typeface light;
	private Typeface regular;
	private Typeface bold;

	/**
	 * The context is only used on the first call, when the font file is read from assets.
	 */
	public Typeface getLight(Context context) {
		if (light == null) {
			light = Typeface.createFromAsset(context.getAssets(), "fonts/TelenorLight.otf");
		}
		return light;
	}

	public Typeface getRegular(Context context) {
		if (regular == null) {
			regular = Typeface.createFromAsset(context.getAssets(), "fonts/Telenor.otf");
		}
		return regular;
	}

	public Typeface getBold(Context context) {
		if (bold == null) {
			bold = Typeface.createFromAsset(context.getAssets(), "fonts/Telenor-Bold.otf");
		}
		return bold;
	}
}
