/*
 * Subclass of the shared launcher that adds no behavior of its own.
 */
package lorretra.activities;

public class Launcher extends quavotec.activities.Launcher {
}
