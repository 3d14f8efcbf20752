// Host stand-in: an activity embedded by an ActivityGroup's LocalActivityManager answers getParent()
// with the group it was attached to, its finish() goes to that group's finishFromChild, and
// getCurrentFocus() answers its window's focused view, as on a device (Robolectric's own shadow keeps
// separate fields and only marks any activity finished).
package host;

import android.app.Activity;
import android.view.View;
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
		if (parent == null)
			super.finish();
		else
			parent.finishFromChild(real);
	}

	@Implementation
	protected View getCurrentFocus() {
		return real.getWindow() != null ? real.getWindow().getCurrentFocus() : null;
	}
}
