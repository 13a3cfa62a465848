/* Stand-in for the AndEngine GLES1 engine (not the real library): how the surface is sized (unused without rendering). */
package org.anddev.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
}
