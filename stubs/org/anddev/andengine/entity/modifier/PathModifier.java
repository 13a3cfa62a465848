/* Stand-in for the AndEngine GLES1 engine (not the real library): moves an entity along the points of a path; the time
 * on each leg is in proportion to its length. */
package org.anddev.andengine.entity.modifier;

import java.util.Arrays;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public class PathModifier extends BaseEntityModifier {
	public interface IPathModifierListener {
		void onPathStarted(PathModifier pPathModifier, IEntity pEntity);

		void onPathWaypointStarted(PathModifier pPathModifier, IEntity pEntity, int pWaypointIndex);

		void onPathWaypointFinished(PathModifier pPathModifier, IEntity pEntity, int pWaypointIndex);

		void onPathFinished(PathModifier pPathModifier, IEntity pEntity);
	}

	public static class Path {
		private float[] mXs, mYs;
		private int mCount;

		public Path(int pCapacity) {
			mXs = new float[Math.max(pCapacity, 2)];
			mYs = new float[mXs.length];
		}

		public Path to(float pX, float pY) {
			// Grows when full, unlike AndEngine's Path, whose fixed arrays overflow past the given
			// capacity.
			if (mCount == mXs.length) {
				mXs = Arrays.copyOf(mXs, mCount * 2);
				mYs = Arrays.copyOf(mYs, mCount * 2);
			}
			mXs[mCount] = pX;
			mYs[mCount] = pY;
			mCount++;
			return this;
		}

		float getLegLength(int pLeg) {
			return (float) Math.hypot(mXs[pLeg + 1] - mXs[pLeg], mYs[pLeg + 1] - mYs[pLeg]);
		}
	}

	private final Path mPath;
	private final IPathModifierListener mPathListener;
	private final float mLength;
	private int mWaypoint;

	public PathModifier(float pDuration, Path pPath, IEntityModifierListener pListener, IPathModifierListener pPathListener, IEaseFunction pEaseFunction) {
		super(pDuration, pListener, pEaseFunction);
		mPath = pPath;
		mPathListener = pPathListener;
		float length = 0;
		// Fewer than two points give zero length here; AndEngine's constructor rejects such a path
		// with IllegalArgumentException.
		for (int leg = 0; leg < pPath.mCount - 1; leg++) {
			length += pPath.getLegLength(leg);
		}
		mLength = length;
	}

	@Override
	protected void onStarted(IEntity pEntity) {
		if (mPathListener != null) {
			mPathListener.onPathStarted(this, pEntity);
			if (mPath.mCount > 1) {
				mPathListener.onPathWaypointStarted(this, pEntity, 0);
			}
		}
	}

	@Override
	protected void onSetValue(IEntity pEntity, float pPercentage) {
		int legs = mPath.mCount - 1;
		if (legs < 1) {
			if (legs == 0) {
				pEntity.setPosition(mPath.mXs[0], mPath.mYs[0]);
			}
			return;
		}
		// The ease applies across the whole path here, while AndEngine eases each leg separately.
		float distance = Math.max(0, Math.min(1, pPercentage)) * mLength;
		int leg = 0;
		float legLength = mPath.getLegLength(0);
		while (leg < legs - 1 && distance > legLength) {
			distance -= legLength;
			legLength = mPath.getLegLength(++leg);
		}
		while (mWaypoint < leg) {
			if (mPathListener != null) {
				mPathListener.onPathWaypointFinished(this, pEntity, mWaypoint);
				mPathListener.onPathWaypointStarted(this, pEntity, mWaypoint + 1);
			}
			mWaypoint++;
		}
		float f = legLength == 0 ? 1 : Math.min(1, distance / legLength);
		float[] xs = mPath.mXs, ys = mPath.mYs;
		pEntity.setPosition(xs[leg] + (xs[leg + 1] - xs[leg]) * f, ys[leg] + (ys[leg + 1] - ys[leg]) * f);
	}

	@Override
	protected void onFinished(IEntity pEntity) {
		if (mPathListener != null) {
			if (mPath.mCount > 1) {
				mPathListener.onPathWaypointFinished(this, pEntity, mWaypoint);
			}
			mPathListener.onPathFinished(this, pEntity);
		}
	}
}
