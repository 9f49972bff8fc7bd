package gub.gp.filter;

import gub.gp.GamePiece;

import java.io.Serializable;

/**
 * Decides which game pieces are selected. Filters combine with and, or and not into new filters;
 * the originals are left unchanged.
 */
public abstract class Filter implements Serializable, Cloneable {
	private static final long serialVersionUID = 7094412183527335702L;

	/**
	 * Used by equals and hashCode, and built into the names of combined filters.
	 */
	String name;
	/** The answer of accept when isSelected throws, e.g. a script asking a piece for a missing attribute. */
	boolean selectedOnError;

	/**
	 * @param selectedOnError whether accept selects a piece for which isSelected throws
	 */
	public Filter(boolean selectedOnError) {
		this.selectedOnError = selectedOnError;
	}

	public abstract boolean isSelected(GamePiece gp) throws Exception;

	/**
	 * isSelected without the exception: a piece that makes isSelected throw gets the answer given
	 * to the constructor.
	 */
	public boolean accept(GamePiece gp) {
		try {
			return isSelected(gp);
		} catch (Exception e) {
			return selectedOnError;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Filter and(Filter f) {
		return new AndFilter(this, f);
	}

	public Filter or(Filter f) {
		return new OrFilter(this, f);
	}

	public Filter not() {
		return new NotFilter(this);
	}

	public Object clone() {
		try {
			// A shallow copy, so combined filters share their parts with the clone.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Not reached, since Filter implements Cloneable.
			throw new IllegalStateException(e.toString());
		}
	}

	/**
	 * Filters of the same class and name are equal; an unnamed filter only equals itself.
	 */
	public boolean equals(Object o) {
		if (o == this) return true;
		if (o == null || o.getClass() != getClass() || name == null) return false;
		return name.equals(((Filter)o).name);
	}

	public int hashCode() {
		// Matches equals: named filters hash by class and name, unnamed ones by identity.
		return name == null ? System.identityHashCode(this) : getClass().hashCode() ^ name.hashCode();
	}

	public String toString() {
		return name == null ? getClass().getName() : name;
	}

	static class AndFilter extends Filter {
		private static final long serialVersionUID = -1904227611036302751L;
		Filter f1, f2;

		AndFilter(Filter f1, Filter f2) {
			// An error in either part reaches accept of the whole, which then answers true only if
			// both parts would.
			super(f1.selectedOnError && f2.selectedOnError);
			this.f1 = f1;
			this.f2 = f2;
			// The name is fixed here. Renaming a part later leaves it unchanged.
			setName("(" + f1 + " AND " + f2 + ")");
		}

		public boolean isSelected(GamePiece gp) throws Exception {
			// f2 is not asked when f1 answers false.
			return f1.isSelected(gp) && f2.isSelected(gp);
		}
	}

	static class OrFilter extends Filter {
		private static final long serialVersionUID = 2254785830375366042L;
		Filter f1, f2;

		OrFilter(Filter f1, Filter f2) {
			super(f1.selectedOnError || f2.selectedOnError);
			this.f1 = f1;
			this.f2 = f2;
			setName("(" + f1 + " OR " + f2 + ")");
		}

		public boolean isSelected(GamePiece gp) throws Exception {
			return f1.isSelected(gp) || f2.isSelected(gp);
		}
	}

	static class NotFilter extends Filter {
		private static final long serialVersionUID = -6323866413914436164L;
		Filter f;

		NotFilter(Filter f) {
			// The answer on error is flipped like the result.
			super(!f.selectedOnError);
			this.f = f;
			setName("NOT " + f);
		}

		public boolean isSelected(GamePiece gp) throws Exception {
			return !f.isSelected(gp);
		}
	}
}
