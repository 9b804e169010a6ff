package org.eclipse.swt.internal.win32;

/**
 * Stand-in for SWT's Windows binding, compiled only where the SWT jar lacks it (GTK builds).
 * MoGui calls SetWindowPos only when Utils.isWinOs() is true, so on other systems this plain
 * stand-in is never reached; it keeps no window on top and answers false, as a failed call does.
 */
public class OS {
	public static boolean SetWindowPos(long hWnd, long hWndInsertAfter, int x, int y, int cx, int cy, int uFlags) {
		return false;
	}
}
