package com.ralnenix;

import java.security.Permission;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * The activities' onDestroy and MainCatch end the process with System.exit: while
 * the tests run, an exit is refused (it throws a SecurityException in the exiting thread).
 */
public class ExitTrap extends RunListener {

	@Override
	public void testRunStarted(Description description) {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("System.exit(" + status + ") refused in a test");
			}

			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}
		});
	}

	@Override
	public void testRunFinished(Result result) {
		System.setSecurityManager(null);
	}
}
