package com.ixlalor.logoolshop;

public class NavigationHelper
{
	/** The style names the look of the Up arrow; every style has one. */
	public boolean isParentReachable(AndromoActivity activity, String style) {
		return getParentClassName(activity) != null;
	}

	/** The first parent class name that names a screen other than the activity itself, else null. */
	public String getParentClassName(AndromoActivity activity) {
		for (String className : activity.getParentClassNamesArray()) {
			if (!className.equals(activity.getClass().getName())) {
				return className;
			}
		}
		return null;
	}
}
