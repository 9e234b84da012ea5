/**
 * <B>BrowserControl</B> is a static class
 * to allow an easy display of a URL in a
 * default browser.  Note that under
 * Windows the "default browser" is considered
 * to be the one associated with HTML files; you
 * might not like this.
 */
public class hlcBrowserControl {

	
	public static void displayURL(String url) {

		boolean windows = isWindowsPlatform();
		String cmd = null;

		String browserName = new String("");

		try {
			if (windows) {
				cmd = WIN_PATH + " " + WIN_FLAG + escapeForCmd(url);
				Runtime.getRuntime().exec(cmd);
			}
			else {

	  				browserName = hlcBFrame.getBrowserName();

					if (browserName.indexOf("netscape") >= 0) {
						UNIX_PATH = "netscape";
						cmd = UNIX_PATH + " " + UNIX_FLAG + "(" + url + ")" ;
						Runtime.getRuntime().exec(cmd);
					} else if (browserName.indexOf("mozilla") >= 0) {
						UNIX_PATH = "mozilla";
						cmd = UNIX_PATH + " " + url;
						Runtime.getRuntime().exec(cmd);
					} else {
						UNIX_PATH = browserName;
						cmd = UNIX_PATH + " " + url;
						Runtime.getRuntime().exec(cmd);
					}
	  	  }
		} catch (Exception x) {
			x.printStackTrace();
			System.err.println("Browser is undefined or could not invoke browser, cmd='" + cmd + "'");
			System.err.println("Caught: " + x);
		}
	}

	private static String escapeForCmd(String s) {
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ("^&|<>()%!\"".indexOf(c) >= 0)
				sb.append('^');
			sb.append(c);
		}
		return sb.toString();
	}

	public static boolean isWindowsPlatform() {
		String os = System.getProperty("os.name");
		if ( os != null && os.startsWith(WIN_ID))
			return true;
		else
			return false;
	}

	public static void main(String[] args) {
		displayURL(args[0]);
	}

	private static final String WIN_ID = "Windows";
	private static final String WIN_PATH = "cmd.exe";
	private static final String WIN_FLAG = "/c start \"\" ";
	private static String UNIX_PATH = "mozilla";
	private static final String UNIX_FLAG = "-remote openURL";

}
