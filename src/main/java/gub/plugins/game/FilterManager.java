package gub.plugins.game;

import gub.gp.filter.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a game plugin's named piece filters, such as its default filters.
 */
public class FilterManager {
	List filters;

	public FilterManager(List filters) {
		// The list is copied, so later additions do not change the caller's list.
		this.filters = new ArrayList(filters);
	}

	/**
	 * Adds the filter, in place of one of the same name if there is one.
	 */
	public void addFilter(Filter f) {
		for (int i = 0; i < filters.size(); i++) {
			Filter old = (Filter)filters.get(i);
			// Filters without a name are never replaced; each one is appended.
			if (old.getName() != null && old.getName().equals(f.getName())) {
				filters.set(i, f);
				return;
			}
		}
		filters.add(f);
	}

	public Filter[] getFilterArray() {
		return (Filter[])filters.toArray(new Filter[filters.size()]);
	}
}
