/*
 * An activity with no overrides, so it behaves exactly as a plain Activity.
 */
package cl.talvatra.appcine.activities;

import android.app.Activity;

public class FeedbackActivity extends Activity {
}
