package com.branerio.integrator.internal.helper;

import java.util.Vector;

/**
 * Small static utilities of the library.
 */
public class Helper {

	/**
	 * Marks unfinished work in the code; does nothing.
	 */
	public static void toDo(String description) {
	}

	/**
	 * A null array gives an empty Vector.
	 */
	public static Vector vectorFromArray(Object[] array) {
		Vector vector = new Vector();
		if (array == null) {
			return vector;
		}
		for (int index = 0; index < array.length; index++) {
			vector.addElement(array[index]);
		}
		return vector;
	}
}
