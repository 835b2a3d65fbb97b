/*
 * Mutable pair with value equality: tuples match when their runtime classes are the same and both
 * fields are equal, with null equal to null.
 */
package com.valbetor.lib.generic;

public class Tuple<A, B> {

	public A a;

	public B b;

	public Tuple(A a, B b) {
		this.a = a;
		this.b = b;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Tuple tuple = (Tuple)o;

		if (a != null ? !a.equals(tuple.a) : tuple.a != null) return false;
		if (b != null ? !b.equals(tuple.b) : tuple.b != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = a != null ? a.hashCode() : 0;
		// Computed as 31*hash(a)+hash(b), with null counting as 0, so (null, null) hashes to 0.
		result = 31 * result + (b != null ? b.hashCode() : 0);
		return result;
	}
}
