// Host stand-in: an activity embedded by an ActivityGroup's LocalActivityManager answers getParent()
// with the group it was attached to, and finishes through that group, as on a device (Robolectric's own
// shadow keeps a separate field, and its finish only marks the activity finished).
package host;

import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@Implements(Activity.class)
public class ShadowEmbeddedActivity extends ShadowActivity {
	@RealObject Activity real;

	@Implementation
	protected Activity getParent() {
		return ReflectionHelpers.getField(real, "mParent");
	}

	@Implementation
	protected void finish() {
		Activity parent = getParent();
		if (parent == null) {
			super.finish();
		} else {
			parent.finishFromChild(real);
		}
	}
}
