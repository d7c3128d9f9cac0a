package com.veltevio.cloudmachine.floatview;

/**
 * A view that DialogManager shows in its own window under an id (base.BaseDialog is the one kind).
 */
public interface FloatView {
    void setFloatViewTag(int tag);

    int getFloatViewTag();

    /**
     * False keeps the view up through closeDialog and hideAll (the floating icon).
     */
    boolean isDismissable();

    /**
     * Adds the view's window and calls its show hook.
     */
    void show();

    /**
     * Removes the view's window and calls its hide hook.
     */
    void hide();

    void setVisibility(int visibility);

    /**
     * The view became the top one (again).
     */
    void onActivated(boolean isPortrait);

    /**
     * Another view came on top of it.
     */
    void onDeactivated();

    /**
     * The screen size or orientation changed.
     */
    void onLayoutChanged();
}
