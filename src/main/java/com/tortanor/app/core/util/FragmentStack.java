/*
 * Keeps a navigation stack as three parallel lists of fragments, titles and levels that stay the
 * same length. The constructor seeds a root entry and pop never removes it, so the empty fallbacks
 * in the peek methods are not reached through these methods.
 */
package com.tortanor.app.core.util;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

public class FragmentStack {
	
	private ArrayList<Fragment>fragments = new ArrayList<Fragment>();
    private ArrayList<String>titles = new ArrayList<String>();
    private ArrayList<Integer>levels = new ArrayList<Integer>();
	
	public FragmentStack(Fragment frag, String title, int level) {
		fragments.add(frag);
        titles.add(title);
        levels.add(level);
	}
	
	public Fragment peek() {
		if (fragments.isEmpty()) return null;
		return fragments.get(fragments.size()-1);
	}

	/**
	 * A fragment whose class is already present replaces that entry in place, keeping its old
	 * title, level and position instead of moving to the top. Example: with A then B stacked,
	 * pushing a new A leaves it at index 0, so peek still returns B.
	 */
	public boolean push(Fragment frag, String title, int level) {

        // A fragment of the same class replaces the existing entry in place
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i).getClass() == frag.getClass()) {
                fragments.remove(i);
                fragments.add(i, frag);
                return true;
            }
        }

		if (!fragments.contains(frag)) {
            levels.add(level);
            titles.add(title);
            return fragments.add(frag);
		}

		return true;
	}
    public String peekTitle() {
        if (titles.isEmpty()) return "";
        return titles.get(titles.size()-1);
    }

    public int peekLevel() {
        if (levels.isEmpty()) return 0;
        return levels.get(levels.size()-1);
    }

	public boolean pop() {
		// With only the root left, nothing is removed and false is returned.
		if (fragments.size() > 1) {
            levels.remove(levels.size() - 1);
            titles.remove(titles.size() - 1); 
			if (fragments.remove(fragments.size()-1) != null) {
				return true;				
			}
		}
		return false;
	}

}
