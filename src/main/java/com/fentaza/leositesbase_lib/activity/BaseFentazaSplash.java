/*
 * Activity that builds its splash layout in code: a centred vertical column with the image above
 * white text, on the given background. The three setters only store values, and onCreate reads
 * them once, so they take effect only when set before super.onCreate; later calls change nothing
 * on screen.
 */
package com.fentaza.leositesbase_lib.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Splash screen: an image over a background colour with a line of text. Subclasses set the three
 * values before calling super.onCreate, which shows them.
 */
public class BaseFentazaSplash extends AppCompatActivity {
	private String _text;
	private Drawable _imgSplash;
	/**
	 * An ARGB colour int; left unset it is 0, which gives a fully transparent background.
	 */
	private int _backgroundSplash;

	public void setText(String text) {
		_text = text;
	}

	public void setImgSplash(Drawable imgSplash) {
		_imgSplash = imgSplash;
	}

	public void setBackgroundSplash(int backgroundSplash) {
		_backgroundSplash = backgroundSplash;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(_backgroundSplash);
		ImageView img = new ImageView(this);
		img.setImageDrawable(_imgSplash);
		layout.addView(img);
		TextView text = new TextView(this);
		text.setText(_text);
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		layout.addView(text);
		setContentView(layout);
	}
}
