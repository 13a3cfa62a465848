/* Stand-in for the AndEngine GLES1 engine (not the real library): what a scene shows behind its children. */
package org.anddev.andengine.entity.scene.background;

public interface IBackground {
}
