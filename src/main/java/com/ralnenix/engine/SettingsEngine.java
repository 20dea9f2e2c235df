/*
 * Implements Runnable with a run method that returns immediately without doing any work.
 */
package com.ralnenix.engine;

public class SettingsEngine implements Runnable {

	@Override
	public void run() {

	}
}
