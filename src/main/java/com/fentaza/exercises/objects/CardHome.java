/*
 * Immutable pair of a drawable and a title; RecyclerAdapter copies both into a row when it binds.
 */
package com.fentaza.exercises.objects;

import android.graphics.drawable.Drawable;

/**
 * A home card that opens a list: its picture and title.
 */
public class CardHome {
	private final Drawable image;
	private final String title;

	public CardHome(Drawable image, String title) {
		this.image = image;
		this.title = title;
	}

	public Drawable getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}
}
