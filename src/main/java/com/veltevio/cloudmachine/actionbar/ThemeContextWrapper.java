/*
 * Context wrapper that gives views inflated through it their own theme. The theme is built lazily
 * from the base context's theme, with a chosen style layered on top. The layout inflater is cloned
 * into this wrapper so that inflation sees that theme. Resources are resolved once and cached,
 * then shared by theme creation and asset lookup.
 */
package com.veltevio.cloudmachine.actionbar;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.v7.appcompat.R;
import android.view.LayoutInflater;

public class ThemeContextWrapper extends ContextWrapper {
    private int themeResId;
    private Resources.Theme theme;
    private LayoutInflater inflater;

    private Configuration overrideConfiguration;
    private Resources overrideResources;

    /**
     * The base is null here, so attachBaseContext must supply one before any theme, inflater or
     * service call, since all of them read the base context.
     */
    public ThemeContextWrapper() {
        super(null);
    }
    public ThemeContextWrapper(Context base, int themeResId) {
        super(base);
        this.themeResId = themeResId;
    }

    public ThemeContextWrapper(Context base, Resources.Theme theme) {
        super(base);
        this.theme = theme;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    public Resources getResources() {
        return resolveResources();
    }

    private Resources resolveResources() {
        // The first result is cached and reused by getResources, getAssets and theme creation.
        if (overrideResources == null) {
            if (overrideConfiguration == null) {
                overrideResources = super.getResources();
            } else {
                if (Build.VERSION.SDK_INT >= 17) {
                    final Context localizedContext = createConfigurationContext(overrideConfiguration);
                    overrideResources = localizedContext.getResources();
                }
            }
        }
        return overrideResources;
    }

    @Override
    public void setTheme(int resid) {
        // Setting the same id again does nothing; a new id is layered onto the existing theme
        // rather than replacing it.
        if (themeResId != resid) {
            themeResId = resid;
            applyTheme();
        }
    }

    public int getThemeResId() {
        return themeResId;
    }

    @Override
    public Resources.Theme getTheme() {
        if (theme != null) {
            return theme;
        }

        // With no id set, the appcompat light theme is used.
        if (themeResId == 0) {
            themeResId = R.style.Theme_AppCompat_Light;
        }
        applyTheme();
        return theme;
    }

    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (inflater == null) {
                // Cloned into this context so that inflated views resolve attributes against this
                // wrapper's theme; it is cached after the first call.
                inflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
            }
            return inflater;
        }
        return getBaseContext().getSystemService(name);
    }

    protected void onApplyThemeResource(Resources.Theme theme, int resId, boolean first) {
        // Force is true, so the style's values overwrite those copied from the base theme; the
        // first flag is ignored.
        theme.applyStyle(resId, true);
    }

    private void applyTheme() {
        boolean needsThemeSetup = theme == null;
        if (needsThemeSetup) {
            theme = getResources().newTheme();

            final Resources.Theme baseTheme = getBaseContext().getTheme();
            if (baseTheme != null) {
                theme.setTo(baseTheme);
            }
        }

        onApplyThemeResource(theme, themeResId, needsThemeSetup);
    }

    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }
}
