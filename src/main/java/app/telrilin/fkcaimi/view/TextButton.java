/*
 * Builds a bold square button whose side equals the width of its background drawable. Type 1 uses
 * the text background, type 2 uses the answer background, and any other type keeps the default
 * look.
 */
package app.telrilin.fkcaimi.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.widget.Button;

import app.telrilin.fkcaimi.R;

public class TextButton extends Button{
	private static int text_width = 0;
	private static int answer_width = 0;
	public TextButton(Context context, String text, int type) {
		super(context);
		
		// Both drawables are decoded on every construction, and the widths are stored in static
		// fields shared by all instances.
		answer_width = BitmapFactory.decodeResource(getResources(), R.drawable.content_answer_bg).getWidth();
		text_width = BitmapFactory.decodeResource(getResources(), R.drawable.content_text_bg).getWidth();
		
		setText(text);
		
		this.setTypeface(null, Typeface.BOLD);
		
		switch (type) {
			case 1:
			{
				this.setBackgroundResource(R.drawable.content_text_bg);
				
				this.setWidth(text_width);
				this.setHeight(text_width);
				break;
			}
			case 2:
			{
				this.setBackgroundResource(R.drawable.content_answer_bg);
				
				this.setWidth(answer_width);
				this.setHeight(answer_width);
				break;
			}
		
		}
	}

	/**
	 * Blanks the label to two spaces and switches to the answer background; the returned text is
	 * read after that change.
	 */
	public CharSequence Selected(){
		CharSequence value = this.getText();
		this.setText("  ");

		this.setBackgroundResource(R.drawable.content_answer_bg);
		return getText();
	}
}
