/*
 * Shows the about screen inside the base activity's frame. onCreate installs the layout, then
 * initView wires the back button and two rows to onClick and sets which version widgets are
 * visible. The server row opens ServerAgressActivity, the versions row only shows a fixed toast,
 * and back finishes the activity.
 */
package com.valtetro.goodstudent.middle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.util.MyToast;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener{
	private ImageView imageView_about_versions,imageView_about_new;
	private TextView textView_about_versions;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_about_us);

		initView();
	}

	private void initView() {
		setTitle(R.string.title_activity_about_us);

		getBtn_Left().setOnClickListener(this);
		findViewById(R.id.relativeLayout_about_server).setOnClickListener(this);
		findViewById(R.id.relativeLayout_about_versions).setOnClickListener(this);
		imageView_about_versions = (ImageView)findViewById(R.id.imageView_about_versions);
		imageView_about_new = (ImageView)findViewById(R.id.imageView_about_new);
		textView_about_versions = (TextView)findViewById(R.id.textView_about_versions);
		// Both image views are hidden and the text is shown on every start; nothing else in this
		// class changes them.
		imageView_about_new.setVisibility(View.GONE);
		imageView_about_versions.setVisibility(View.GONE);
		textView_about_versions.setVisibility(View.VISIBLE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.relativeLayout_about_server:
				Intent intent = new Intent(AboutUsActivity.this,ServerAgressActivity.class);
				startActivity(intent);
			break;
			case R.id.relativeLayout_about_versions:
				// No version check runs, so a tap always gives the same short toast.
				MyToast.showShort(AboutUsActivity.this, "已是最新版本");
			break;
			// This back button id belongs to the base title bar, and initView wires it through
			// getBtn_Left.
			case R.id.base_btn_back:
				this.finish();
			break;
		default:
			break;
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
