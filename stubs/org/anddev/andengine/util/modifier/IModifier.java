/* Stand-in for the AndEngine GLES1 engine (not the real library): something that changes an item over time. */
package org.anddev.andengine.util.modifier;

public interface IModifier<T> {
	void onUpdate(float pSecondsElapsed, T pItem);
}
