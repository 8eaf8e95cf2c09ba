/*
 * Two merge sides; getOppositeLocation returns SOURCE for TARGET, else TARGET.
 */
package t3.utils.merge;

public enum MergeSide{
	SOURCE, TARGET;
	
	public MergeSide getOppositeLocation() {
		if (this.equals(TARGET)) {
			return SOURCE;
		}else {
			return TARGET;
		}
	}
}
