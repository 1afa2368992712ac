/*
 * Test helper that sets the two grants BubbleActivity checks: Robolectric's overlay-permission
 * flag and the AccessibilityManager's list of enabled services. chatServiceInfo resolves the app's
 * own accessibility service through the package manager, with its meta-data, and builds the
 * AccessibilityServiceInfo through a constructor that is not public. The enabled list therefore
 * holds the same info the bubble screen searches for.
 */
package com.privavex.chatstyle;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.accessibility.AccessibilityManager;

import java.util.Collections;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Grants or revokes the overlay permission and the app's accessibility service, as Settings would. */
final class Grants {

    /** The app's accessibility service as the system reads it from the manifest and its config. */
    static AccessibilityServiceInfo chatServiceInfo() {
        Context app = RuntimeEnvironment.getApplication();
        // Filtered to this package and requested with GET_META_DATA so that the service's config
        // reference is read. get(0) throws if no such service is declared.
        ResolveInfo resolved = app.getPackageManager().queryIntentServices(
                new Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(app.getPackageName()),
                PackageManager.GET_META_DATA).get(0);
        // The constructor that takes a ResolveInfo and a Context is not public, so reflection
        // calls it; it reads the config that the meta-data points to.
        return ReflectionHelpers.callConstructor(AccessibilityServiceInfo.class,
                ClassParameter.from(ResolveInfo.class, resolved), ClassParameter.from(Context.class, app));
    }

    static void set(boolean overlay, boolean accessibility) {
        ShadowSettings.setCanDrawOverlays(overlay);
        AccessibilityManager manager = RuntimeEnvironment.getApplication().getSystemService(AccessibilityManager.class);
        // A revoke sets an empty list rather than null, so the enabled check simply finds nothing.
        shadowOf(manager).setEnabledAccessibilityServiceList(accessibility
                ? Collections.singletonList(chatServiceInfo()) : Collections.<AccessibilityServiceInfo>emptyList());
    }
}
