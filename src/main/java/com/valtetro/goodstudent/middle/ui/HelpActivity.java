/*
 * Shows the help layout under its title string. The base back button is the only click handled,
 * and it finishes the activity.
 */
package com.valtetro.goodstudent.middle.ui;

import android.os.Bundle;
import android.view.View;

import com.valtetro.goodstudent.middle.R;

public class HelpActivity extends BaseActivity implements View.OnClickListener {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_help);
		initView();
	}
	
	private void initView() {
		setTitle(R.string.title_activity_help);
		// Only the back button gets this listener, so onClick handles just that id.
		this.getBtn_Left().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_btn_back:
			this.finish();
			break;
		}
	}

}
