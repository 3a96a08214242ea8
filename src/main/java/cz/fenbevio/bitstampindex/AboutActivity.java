/*
 * Shows the about screen from its layout; it holds no state and does nothing else.
 */
package cz.fenbevio.bitstampindex;

import android.app.Activity;
import android.os.Bundle;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}
}
