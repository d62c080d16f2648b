/*
 * Holds an empty main method, so running it has no effect.
 */
package com.norrifen.flow.controller;

public class TestFlowCOntroller {

	public static void main(String[] args) {
	}

}
