/*
 * Declares an empty public class with no members.
 */
package com.garsazo.lovetest.basic;

public class TapJoy {
	
}
