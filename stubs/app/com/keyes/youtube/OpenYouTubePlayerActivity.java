/*
 * STAND-IN for the outside YouTube player library's activity (com.keyes.youtube, not served):
 * it takes the ytv://ID data and the messages that the app sends, and shows which video it would play.
 */
package com.keyes.youtube;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OpenYouTubePlayerActivity extends Activity {
	private String mVideoId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getData() == null || !"ytv".equals(getIntent().getData().getScheme())) {
			finish();
			return;
		}
		mVideoId = getIntent().getData().getSchemeSpecificPart().replaceFirst("^//", "");
		TextView status = new TextView(this);
		status.setText(getIntent().getStringExtra("com.keyes.video.msg.init") + " " + mVideoId);
		setContentView(status);
	}

	public String getVideoId() {
		return mVideoId;
	}
}
