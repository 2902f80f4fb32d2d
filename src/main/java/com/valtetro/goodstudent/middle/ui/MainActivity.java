/*
 * Lets the user pick a default grade from the grades of the second stage, open textbook selection,
 * and enter the home screen once a book type is chosen for that grade. The grade code lives in
 * preferences under default_grade_code, which LoginActivity also writes, and onResume rebuilds
 * every control's state from it and from the login globals in Constant. GradeDialog stores the
 * chosen code and calls onResume directly, so the screen refreshes without a lifecycle change.
 */
package com.valtetro.goodstudent.middle.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.adapter.GridView_GradeAdapter;
import com.valtetro.goodstudent.middle.bean.GradeEntity;
import com.valtetro.goodstudent.middle.bean.StageEntity;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;

import java.util.List;

/**
 * 设置页面
 * 
 */
public class MainActivity extends Activity implements View.OnClickListener{
	private View rlTextbook;
	private Button btnStart;
	private TextView tvGrade;
	private ImageView ivSelected;
	private GradeDialog gradeDialog;
	/**
	 * Cached by onResume and read by the start button; empty means no grade has been chosen yet.
	 */
	private String gradeCode;
	private TextView textView_account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findView();
	}

private void findView() {
	View rlGrade=findViewById(R.id.rl_grade);
	rlGrade.setOnClickListener(this);
	rlTextbook=findViewById(R.id.rl_textBook);
	rlTextbook.setOnClickListener(this);
	btnStart=(Button) findViewById(R.id.btn_start);
	btnStart.setOnClickListener(this);
	tvGrade=(TextView) findViewById(R.id.tv_grade);
	findViewById(R.id.rl_textBook).setOnClickListener(this);
	textView_account=(TextView) findViewById(R.id.hasAccount);
	textView_account.setOnClickListener(this);
	ivSelected=(ImageView) findViewById(R.id.iv_jiantou);
}

@Override
protected void onResume() {
	gradeCode = PreferenceUtils.getPrefString(MainActivity.this, "default_grade_code",
			"");
	// With no grade stored, the textbook row cannot be opened.
	if(gradeCode.equals("")){
		rlTextbook.setEnabled(false);
	}else{
		rlTextbook.setEnabled(true);
	}
	// Falls back to empty text when the service returns no name for the code.
	tvGrade.setText(Stage_Grade_Service.getInstance().getGradeName(gradeCode) == null ? "" : Stage_Grade_Service.getInstance().getGradeName(gradeCode));
	// The start button is enabled, and the arrow shows the selected radio image, only when the
	// service reports a book type chosen for this grade.
	boolean isSelected = Stage_Grade_Service.getInstance().SelectedBookType_Grade(gradeCode);
	if(isSelected){
		ivSelected.setImageResource(R.drawable.radio_p);
		btnStart.setEnabled(true);
	}else{
		ivSelected.setImageResource(R.drawable.ic_listview_item_right);
		btnStart.setEnabled(false);
	}
	// The existing-account link is hidden only when a login result exists, reports logged in, and
	// the profile that LoginActivity's last task loads is present.
	if(Constant.userLogin != null && Constant.userLogin.getLoginStatus() && Constant.userInfo != null){
		textView_account.setVisibility(View.GONE);
	}else{
		textView_account.setVisibility(View.VISIBLE);
	}
	super.onResume();
}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_grade:
			try {
				List<StageEntity> stages = Stage_Grade_Service.getInstance().getAllStage();
				// Needs at least two stages; with fewer, the get throws and the catch below leaves
				// the screen unchanged with no dialog.
				List<GradeEntity> list = Stage_Grade_Service.getInstance().getGradeByStage(stages.get(1).getCode());// 获得第二个学段的学年
				gradeDialog = new GradeDialog(this, "选择学年", list);
				gradeDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.rl_textBook:
			Intent tIntent = new Intent(MainActivity.this, SelectTextbooksActivity.class);
			startActivity(tIntent);
			break;
		case R.id.btn_start:
			// 跳转到首页
			String defaultSubject = Stage_Grade_Service.getInstance()
					.getSubjectWithConfig(gradeCode).get(0);
			// The default subject is the first one configured for the current grade, so that list
			// must hold at least one entry.
			PreferenceUtils.setPrefString(MainActivity.this, "default_subject_code",
					defaultSubject);
			Intent intent = new Intent(MainActivity.this, HomeActivity.class);
			startActivity(intent);
			// Finishing here means back from the home screen does not return to this setup screen.
			finish();
			break;
		case R.id.hasAccount:
			//已有账号跳转登录界面
			Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
			startActivity(loginIntent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Grid dialog of grades; picking one stores its code as the default grade and refreshes the
	 * owning activity's controls.
	 */
	class GradeDialog extends Dialog{
		private List<GradeEntity> mlist;
		private String title;
		private Context context;
		
		public GradeDialog(Context context, String title,
				List<GradeEntity> list) {
			super(context,R.style.Translucent_NoTitle);
			this.context=context;
			this.title=title;
			mlist=list;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			setContentView(R.layout.dialog_gridview);
			GridView myGridView=(GridView) findViewById(R.id.gv_dialog);
			TextView tvTitle=(TextView) findViewById(R.id.dialog_title);
			tvTitle.setText(title);
			GridView_GradeAdapter adapter = new GridView_GradeAdapter(context, mlist);
			myGridView.setAdapter(adapter);
			myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					//刷新按钮点击状态
					for(int i=0;i<parent.getCount();i++) {
						// Marks the tapped cell as pressed and every other child as unselected
						// before the dialog closes.
						View v = parent.getChildAt(i);
						if(position==i){
							view.setBackgroundResource(R.drawable.btn_option_p);
						}else{
							v.setBackgroundResource(R.drawable.option_clicked);
						}
				    } 
					GradeDialog.this.dismiss();
					// Enables the textbook row at once; the onResume call below then recomputes it
					// and the start button from the newly stored code.
					rlTextbook.setEnabled(true);
					tvGrade.setText(mlist.get(position).getGradeName());
					PreferenceUtils.setPrefString(context, "default_grade_code", mlist.get(position).getCode());
					//刷新界面状态
					onResume();
				}
			});
		}
	}

}
