package com.valtetro.goodstudent.middle.ui;

import android.os.Bundle;
import android.view.View;

import com.valtetro.goodstudent.middle.R;

/**
 * 服务协议，协议正文在布局里
 */
public class ServerAgressActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_server_agress);
		initView();
	}

	private void initView() {
		setTitle(R.string.title_activity_server_agress);
		getBtn_Left().setOnClickListener(this);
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
