/*
 * Countdown that disables a verification-code button and shows the remaining seconds on each tick,
 * then restores its label, background, colour and clickability when time runs out.
 */
package com.valtetro.goodstudent.middle.util;

import android.os.CountDownTimer;
import android.widget.Button;

import com.valtetro.goodstudent.middle.MyApplication;
import com.valtetro.goodstudent.middle.R;

public class TimeCount extends CountDownTimer {
	private Button btnButton;
    public TimeCount(long millisInFuture, long countDownInterval, Button btn) {
         super(millisInFuture, countDownInterval);
         this.btnButton = btn;
    }

    @Override

    public void onFinish() {
    	 btnButton.setText("获取验证码");
    	 btnButton.setBackgroundResource(R.drawable.sign_moren); 
    	 // Clickability is restored here because every tick turned it off.
    	 btnButton.setClickable(true); 
    	 btnButton.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.white));
    }

    @Override

    public void onTick(long millisUntilFinished){
         btnButton.setClickable(false);
         btnButton.setBackgroundResource(R.drawable.sign_moren_p);
         // Integer division truncates, so 59999 ms left shows as 59 seconds.
         btnButton.setText(millisUntilFinished /1000 + "秒");
         btnButton.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.page_or));  
    }
}
