/*
 * Holds static tables of float values used for frame layout, plus two public size fields that any
 * class can read and overwrite. The tables are final references, but their elements, like the size
 * fields, can still be changed by any caller.
 */
package com.elrilia.nextlauncher.widget.gallery.frame.resources;

public class FrameGeometry {

	/**
	 * Both start at -1 and are mutable static state shared across the whole process.
	 */
	public static int	cacheWidth	= -1;
	public static int	cacheHeight	= -1;

	/**
	 * thumbnailRatios and photoRatios hold 42 values each.
	 */
	public static final float[]	thumbnailRatios				= {0.090f,
			0.225f, 0.245f, 0.230f, 0.023f, 0.017f, 0.080f,
			0.478f, 0.244f, 0.176f, 0.021f, 0.015f, 0.360f,
			0.080f, 0.300f, 0.157f, 0.021f, 0.015f, 0.350f,
			0.250f, 0.330f, 0.350f, 0.029f, 0.021f, 0.335f,
			0.615f, 0.370f, 0.180f, 0.026f, 0.019f, 0.705f,
			0.210f, 0.230f, 0.176f, 0.021f, 0.015f, 0.725f,
			0.410f, 0.250f, 0.250f, 0.023f, 0.017f, };

	public static final float[]	photoRatios					= {0.101f,
			0.263f, 0.114f, 0.380f, 0.014f, 0.034f, 0.259f,
			0.145f, 0.111f, 0.278f, 0.013f, 0.030f, 0.244f,
			0.447f, 0.141f, 0.257f, 0.013f, 0.030f, 0.414f,
			0.145f, 0.160f, 0.539f, 0.017f, 0.042f, 0.614f,
			0.145f, 0.118f, 0.278f, 0.016f, 0.038f, 0.602f,
			0.447f, 0.141f, 0.257f, 0.013f, 0.030f, 0.770f,
			0.263f, 0.114f, 0.380f, 0.014f, 0.034f, };

	/**
	 * foldTopRects, foldBottomRects, shadowRects and shadowRectsAlt each hold eight values.
	 */
	public static final float[]	foldTopRects				= {0.1455f,
			0.002f, 0.100f, 0.180f, 0.7855f, 0.002f, 0.100f, 0.180f, };
	public static final float[]	foldBottomRects				= {0.1250f,
			0.002f, 0.063f, 0.280f, 0.7940f, 0.002f, 0.063f, 0.280f, };

	/**
	 * bigPhotoRectsLandscape and bigPhotoRectsPortrait hold 21 values each.
	 */
	public static final float[]	bigPhotoRectsLandscape		= { -27.5f,
			0.320f, 0.702f, -22.5f, 0.350f, 0.685f, -18.0f, 0.395f, 0.720f,
			35.0f, 0.520f, 0.683f, 26.00f, 0.490f, 0.682f, 20.0f, 0.435f,
			0.681f, 0.00f, 0.410f, 0.700f, };
	public static final float[]	bigPhotoRectsPortrait		= { -27.5f,
			0.320f, 0.602f, -22.5f, 0.350f, 0.585f, -18.0f, 0.395f, 0.620f,
			22.0f, 0.520f, 0.583f, 18.00f, 0.490f, 0.582f, 14.5f, 0.435f,
			0.581f, 0.00f, 0.410f, 0.600f, };

	public final static float[]	shadowRects					= {0.08f, 0.07f,
			0.90f, 0.82f, 0.115f, 0.12f, 0.83f, 0.65f, };
	public final static float[]	shadowRectsAlt				= {0.08f, 0.08f,
			0.90f, 0.70f, 0.120f, 0.14f, 0.83f, 0.53f, };

}
