/* Stand-in for the camera QR scanner screen (not served by any registry): the scanned text is typed and handed back as extra "result". */
package com.example.qr_codescan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Opens no camera, unlike the real scanner; a blank entry just marks the field, and other text
 * finishes with RESULT_OK.
 */
public class MipcaActivityCapture extends Activity {

	private EditText text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("扫描二维码");
		root.addView(title);
		text = new EditText(this);
		text.setHint("二维码内容");
		text.setSingleLine(true);
		root.addView(text);
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
		root.addView(ok);
		setContentView(root);
	}

	private void done() {
		String result = text.getText().toString().trim();
		if (result.length() == 0) {
			text.setError("请输入二维码内容");
			return;
		}
		Intent data = new Intent();
		data.putExtra("result", result);
		setResult(RESULT_OK, data);
		finish();
	}
}
