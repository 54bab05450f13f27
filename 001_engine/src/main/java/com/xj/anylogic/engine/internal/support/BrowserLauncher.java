/*
 * Opens a URL in a desktop browser via external commands. Windows runs rundll32's URL
 * file-protocol handler; elsewhere a running netscape is asked to open it remotely, and a nonzero
 * exit starts a new netscape. If starting a command throws IOException, the fallback uses
 * reflection on Mac OS, rundll32 on Windows, else the first browser `which` finds.
 */
package com.xj.anylogic.engine.internal.support;

import java.io.IOException;
import java.lang.reflect.Method;

public final class BrowserLauncher {

	public static void openUrl(String url) {
		String osName = System.getProperty("os.name");
		// A missing os.name counts as non-Windows, so the netscape path runs.
		boolean shouldRun = osName != null && osName.startsWith("Windows");
		Process p = null;
		try {
			String cmd;
			if (shouldRun) {
				cmd = RUNDLL_COMMAND + " " + FILE_PROTOCOL_ARG + " " + url;
				Runtime.getRuntime().exec(cmd);
			} else {
				cmd = NETSCAPE_COMMAND + " " + NETSCAPE_REMOTE_ARG + "(" + url + ")";
				// The Process is kept so the remote call's exit code can be checked; the Windows
				// branch does not wait.
				p = Runtime.getRuntime().exec(cmd);
				try {
					int exitCode = p.waitFor();
					if (exitCode != 0) {
					    // remote command failed, start a new browser instance
					    cmd = NETSCAPE_COMMAND + " " + url;
					    Runtime.getRuntime().exec(cmd);
					}
				} catch (InterruptedException x) {
					System.err.println("Error bringing up browser, cmd='" + cmd + "'");
					System.err.println("Caught: " + x);
				}
			}
		} catch (IOException x) {
			// couldn't exec browser
			String osname = System.getProperty("os.name");
			try {
				if (osname.startsWith("Mac OS")) {
					// Reflection avoids a compile-time link to the Apple class; a missing class or
					// method falls to the Throwable catch below.
					Class<?> fileMgr = Class.forName("com.apple.eio.FileManager");
					Method openURL = fileMgr.getDeclaredMethod("openURL", new Class[] { String.class });
					openURL.invoke(null, new Object[] { url });
				} else if (osname.startsWith("Windows")) {
					Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
				} else {
					// assume Unix or Linux
					String[] browsers = { "firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape" };
					String browser = null;
					// Names are tried in list order, stopping at the first that `which` finds; if
					// none is found, nothing launches and no error is raised.
					for (int count = 0; count < browsers.length && browser == null; count++) {
						if (Runtime.getRuntime().exec(new String[] { "which", browsers[count] }).waitFor() == 0) {
							browser = browsers[count];
							if (browser == null) {
								throw new Exception("Could not find web browser");
							}
							Runtime.getRuntime().exec(new String[] { browser, url });
						}
					}
				}
			} catch (Throwable t) {
				throw new RuntimeException("Error attempting to launch web browser:\n" + t.getLocalizedMessage());
			}
		}
	}

	private static boolean isWindows() {
		boolean result = false;
		String os = System.getProperty("os.name");
		if (os != null && os.startsWith("Windows"))
			result = true;
		return result;
	}
	
	private static final String WINDOWS_OS_NAME = "Windows";
	
	private static final String RUNDLL_COMMAND = "rundll32";
	private static final String FILE_PROTOCOL_ARG = "url.dll,FileProtocolHandler";
	private static final String NETSCAPE_COMMAND = "netscape";
	private static final String NETSCAPE_REMOTE_ARG = "-remote openURL";
}
