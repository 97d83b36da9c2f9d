package com.elrilia.nextlauncher.widget.gallery;

/**
 * The floor of the widget's 3D scene.
 */
public class FullFloor {

	/**
	 * Twice the distance from the screen plane back to the plane the photos are laid out on, so that
	 * -depth / 2 is that plane's z; GalleryFullView sets it at layout.
	 */
	public static float depth;
}
