/*
 * Supplies a Friend comparator that orders friends by their boolean status alone.
 */
package com.ralnenix.common;

import com.ralnenix.data.Friend;

import java.util.Comparator;

public class Utils {
	public static Comparator<Friend> friendComparator() {
		Comparator<Friend> aComparator = new Comparator<Friend> () {

			// friends whose status is set sort before the others
			@Override
			public int compare(Friend object1, Friend object2) {
				if (object1.getStatus() == object2.getStatus()) {
					return 0;
				}
				// For example, (false, true) returns 1 and puts object2 first, while (true, false)
				// falls through to -1.
				if (object2.getStatus()) {
					return 1;
				}
				
				return -1;
			}

		};

		return aComparator;
	}

}
