/*
 * Prints an object's string form to standard output, only when Config.DEBUG is true.
 */
package com.Elmelia.signals_strategies2018;

public class Debug {
	
	public static void output(Object obj) {
		
		if(Config.DEBUG) {
			System.out.println(obj);
		}
		
	}

}
