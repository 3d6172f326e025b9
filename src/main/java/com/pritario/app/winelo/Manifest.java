/*
 * Holds the app's C2D_MESSAGE permission string as a constant for code to reference.
 */
package com.pritario.app.winelo;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.pritario.app.winelo.permission.C2D_MESSAGE";
	}
}
