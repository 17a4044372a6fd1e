package com.elvalio.itelmobiledialer;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's built-in ShadowTabHost / ShadowTabActivity / ShadowActivityGroup are fakes (addTab only
 * records the spec, getTabHost() returns a detached new TabHost, no child activity is ever launched).
 * ShadowTabHost.ShadowTabSpec also fakes setIndicator/setContent.
 * These empty shadows replace them (@Config(shadows=...) wins over the built-in shadow of the same class),
 * so the real framework code runs: TabHost -> LocalActivityManager -> ActivityThread.startActivityNow.
 */
public final class RealTabShadows {
    private RealTabShadows() {}

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    /**
     * ShadowActivity.getParent() returns a shadow-only field (set by ShadowActivity.setParent), not the
     * mParent that Activity.attach() got from LocalActivityManager; fall back to the real field.
     */
    @Implements(Activity.class)
    public static class RealParentActivity extends ShadowActivity {
        @RealObject private Activity self;

        @Implementation
        @Override
        protected Activity getParent() {
            Activity p = super.getParent();
            return p != null ? p : (Activity) ReflectionHelpers.getField(self, "mParent");
        }
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealParentActivity {}

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends RealParentActivity {}

    /**
     * ActivityThread.performLaunchActivity (API 35, used by LocalActivityManager.startActivity) calls
     * SdkSandboxActivityAuthority.isSdkSandboxActivityIntent(mSystemContext, intent), and Robolectric leaves
     * ActivityThread.mSystemContext null -> NPE. An app's own child activity is never an SDK-sandbox one.
     */
    @Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
    public static class NoSdkSandboxActivities {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
