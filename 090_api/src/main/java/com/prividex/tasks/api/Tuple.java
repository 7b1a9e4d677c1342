/*
 * Immutable pair of nullable values with value-based equality: two tuples are equal when each side
 * is null in both or equal by equals.
 */
package com.prividex.tasks.api;

public class Tuple<L, R> {

	private final L left;
	private final R right;

	public Tuple(L left, R right) {
		super();
		this.left = left;
		this.right = right;
	}

	public L getLeft() {
		return left;
	}

	public R getRight() {
		return right;
	}

	@Override
	public int hashCode() {
		// A null side hashes as the hash of the literal "left" or "right", so equal tuples,
		// including ones holding nulls, always get equal codes.
		return (left != null ? left.hashCode() : "left".hashCode()) ^ (right != null ? right.hashCode() : "right".hashCode());
	}

	@Override
	public String toString() {
		return super.toString() + "(L=" + getLeft() + "" + ", R=" + getRight() + "";
	}

	@Override
	public boolean equals(Object o) {
		if ((o == null) || !(o instanceof Tuple)) {
			return false;
		}

		Tuple<L, R> other = (Tuple) o;
		boolean left = (this.left == null && other.getLeft() == null)
				|| (this.left != null && this.left.equals(other.getLeft()));
		boolean right = (this.right == null && other.getRight() == null)
				|| (this.right != null && this.right.equals(other.getRight()));
		return left && right;
	}
}
