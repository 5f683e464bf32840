package sgt.endville.com.compoundbuttonview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import sgt.endville.com.R;

/**
 * On/off switch: a CheckBox that toggles on click and shows checkswitch_btn_pressed when on,
 * checkswitch_btn_unpressed when off.
 */
public class CheckSwitchButton extends CheckBox {

	public CheckSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setButtonDrawable(null);
		showState();
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		showState();
	}

	private void showState() {
		setBackgroundResource(isChecked() ? R.drawable.checkswitch_btn_pressed : R.drawable.checkswitch_btn_unpressed);
	}
}
