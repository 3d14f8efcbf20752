// Host stand-in: the app runs on a TV, which has no touch screen, so views start out of touch mode
// (a TV build sets config_defaultInTouchMode to false) and a button can take focus from the remote.
package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Resources.class)
public class ShadowTvResources extends ShadowResources {
	@RealObject Resources real;

	@Implementation
	protected boolean getBoolean(int id) {
		if (id == Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android"))
			return false;
		return reflector(ResourcesReflector.class, real).getBoolean(id);
	}

	@ForType(Resources.class)
	interface ResourcesReflector {
		@Direct
		boolean getBoolean(int id);
	}
}
