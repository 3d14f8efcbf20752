// Host stand-in: an ActivityGroup keeps the real getCurrentActivity() and the embedded getParent().
package host;

import android.app.ActivityGroup;
import org.robolectric.annotation.Implements;

@Implements(ActivityGroup.class)
public class ShadowEmbeddedActivityGroup extends ShadowEmbeddedActivity {
}
