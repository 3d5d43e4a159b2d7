/*
 * Button inflated from XML that shows the gold icon at its own size on the left and nothing on the
 * other sides.
 */
package app.telrilin.fkcaimi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import app.telrilin.fkcaimi.R;

/**
 * 金币按钮：左边是金币图标，右边是金币数量（setText）
 */
public class ImageTextButton extends Button {

	public ImageTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCompoundDrawablesWithIntrinsicBounds(R.drawable.game_gold_icon, 0, 0, 0);
	}
}
