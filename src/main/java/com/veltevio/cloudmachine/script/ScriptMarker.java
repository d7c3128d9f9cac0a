/*
 * Declares an empty class with no fields or methods.
 */
package com.veltevio.cloudmachine.script;

public class ScriptMarker {
}
