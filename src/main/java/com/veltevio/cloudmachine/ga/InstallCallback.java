package com.veltevio.cloudmachine.ga;

/**
 * Hears how a plugin install ended (ScriptService.installSeniorPluginWithCallback).
 */
public interface InstallCallback {
}
