/*
 * Common base letting both photo item types report their index.
 */
package com.elrilia.nextlauncher.widget.gallery.photo;

public abstract class PhotoItemBase {

	public abstract int getIndex();
}
