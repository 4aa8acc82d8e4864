/*
 * Maps the app's integer filter ids to android.media.effect Effect instances with fixed tuning
 * parameters. getEffect creates a new Effect from the given factory on each call and sets any
 * parameters before returning it. Ids with no case, including FILTER_NONE and anything outside 1
 * to 19, return null, so callers must treat null as no filter. Nothing here keeps or releases the
 * returned Effect.
 */
package com.dravaro.quickslide.gles;

import android.graphics.Color;
import android.media.effect.Effect;
import android.media.effect.EffectFactory;

public class GlEffect {
	/**
	 * Ids run contiguously from 0 to 19, and each id from 1 to 19 has its own case below.
	 */
	public static final int FILTER_NONE = 0;
	public static final int FILTER_BLACKWHITE = 1;
	public static final int FILTER_BRIGHTNESS= 2;
	public static final int FILTER_CONTRAST = 3;
	public static final int FILTER_CROSSPROCESS = 4;
	public static final int FILTER_DOCUMENTARY = 5;
	public static final int FILTER_DUOTONE = 6;
	public static final int FILTER_FILLLIGHT = 7;
	public static final int FILTER_FISHEYE = 8;
	public static final int FILTER_GRAIN = 9;
	public static final int FILTER_GRAYSCALE = 10;
	public static final int FILTER_LOMOISH = 11;
	public static final int FILTER_NEGATIVE = 12;
	public static final int FILTER_POSTERIZE = 13;
	public static final int FILTER_SATURATE= 14;
	public static final int FILTER_SEPIA= 15;
	public static final int FILTER_SHARPEN= 16;
	public static final int FILTER_TEMPERATURE = 17;
	public static final int FILTER_TINT= 18;
	public static final int FILTER_VIGNETTE= 19;
	
	/**
	 * The factory comes from an EffectContext, which android.media.effect ties to a current GL
	 * context, so this must be called on that GL thread.
	 */
	public static Effect getEffect(final EffectFactory factory, final int filter) {
		Effect effect = null;
		switch (filter) {
		case FILTER_BLACKWHITE :
			effect = factory.createEffect(EffectFactory.EFFECT_BLACKWHITE);
			effect.setParameter("black", .1f);
            effect.setParameter("white", .7f);
			break;
		case FILTER_BRIGHTNESS :
			effect = factory.createEffect(EffectFactory.EFFECT_BRIGHTNESS);
			// A brightness of 1.0 leaves the image unchanged, so 1.5 brightens it.
			effect.setParameter("brightness", 1.5f);
			break;
		case FILTER_CONTRAST:
			effect = factory.createEffect(EffectFactory.EFFECT_CONTRAST);
            // A contrast of 1.0 is neutral, so 1.4 raises contrast.
            effect.setParameter("contrast", 1.4f);
			break;
		case FILTER_CROSSPROCESS:
			effect = factory.createEffect(EffectFactory.EFFECT_CROSSPROCESS);
			break;
		case FILTER_DOCUMENTARY:
			effect = factory.createEffect(EffectFactory.EFFECT_DOCUMENTARY);
			break;
		case FILTER_DUOTONE:
			effect = factory.createEffect(EffectFactory.EFFECT_DUOTONE);
            effect.setParameter("first_color", Color.YELLOW);
            // Duotone colours are ARGB ints; the second is opaque dark gray, with 0x44 in each
            // colour channel.
            effect.setParameter("second_color", 0xFF444444);
			break;
		case FILTER_FILLLIGHT:
			effect = factory.createEffect(EffectFactory.EFFECT_FILLLIGHT);
            effect.setParameter("strength", .5f);
			break;
		case FILTER_FISHEYE:
			effect = factory.createEffect(EffectFactory.EFFECT_FISHEYE);
			// Fisheye, saturate, temperature and vignette each take a float named scale, set to
			// 0.5 here and for saturate and vignette, and to 0.9 for temperature.
			effect.setParameter("scale", .5f);
			break;
		case FILTER_GRAIN:
			effect = factory.createEffect(EffectFactory.EFFECT_GRAIN);
            effect.setParameter("strength", .5f);
			break;
		case FILTER_GRAYSCALE:
			effect = factory.createEffect(EffectFactory.EFFECT_GRAYSCALE);
			break;
		case FILTER_LOMOISH:
			effect = factory.createEffect(EffectFactory.EFFECT_LOMOISH);
			break;
		case FILTER_NEGATIVE:
			effect = factory.createEffect(EffectFactory.EFFECT_NEGATIVE);
			break;
		case FILTER_POSTERIZE:
			effect = factory.createEffect(EffectFactory.EFFECT_POSTERIZE);
			break;
		case FILTER_SATURATE:
			effect = factory.createEffect(EffectFactory.EFFECT_SATURATE);
            effect.setParameter("scale", .5f);
			break;
		case FILTER_SEPIA:
			effect = factory.createEffect(EffectFactory.EFFECT_SEPIA);
			break;
		case FILTER_SHARPEN:
			effect = factory.createEffect(EffectFactory.EFFECT_SHARPEN);
			break;
		case FILTER_TEMPERATURE:
			effect = factory.createEffect(EffectFactory.EFFECT_TEMPERATURE);
            // Temperature scale runs from 0 to 1 with 0.5 neutral, so 0.9 shifts the image warm.
            effect.setParameter("scale", .9f);
			break;
		case FILTER_TINT:
			effect = factory.createEffect(EffectFactory.EFFECT_TINT);
            // Tint takes an ARGB colour int rather than a float.
            effect.setParameter("tint", Color.MAGENTA);
			break;
		case FILTER_VIGNETTE:
			effect = factory.createEffect(EffectFactory.EFFECT_VIGNETTE);
            effect.setParameter("scale", .5f);
			break;
		}
		return effect;
	}
}
