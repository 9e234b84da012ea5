/**
 hlcHTMLEncoder
 class used to help to translate resources (text+ images) to
 HTML (as a single string).
***********************************************************************/


public class hlcHTMLEncoder {

		/**
		 * Serves as a CSS size in startHTML and as a FONT SIZE attribute in startFont; a change
		 * affects only later calls.
		 */
		String fontSize = new String("14");
		String fontFamily = new String("Dialog");
		/**
		 * startHTML and clearHTML replace this buffer and the rest append to it, so anything added
		 * before startHTML is lost.
		 */
		private StringBuffer  HTMLString = new StringBuffer();


		public hlcHTMLEncoder() {
		}


		public void clearHTML() {

			HTMLString = new StringBuffer();
			}



		public void resetFontSize(String x) {

			fontSize = x;
			}


		public void resetFontFamily(String x) {

			fontFamily = x;
			}
			

		public void startHTML() {

			HTMLString = new StringBuffer("<HTML>");
			HTMLString.append("<BODY style=\"font-size:"+fontSize+";font-family:"+fontFamily+"\"><!-- MZ1 -->");
		
		}

		public void startPreformat(int width) {

			// A width of 200 gives the exact text that getHTML(int) looks for and replaces.
			HTMLString.append("<PRE width=").append(width).append(" ><!-- SP xx-->");
		}


		public void addBRLine(String text) {

			// Text is appended unescaped, so markup in it passes through.
			HTMLString.append(text).append("<BR>");
		}

		public void addLine(String text) {

			HTMLString.append(text).append("\n");
		}

		
		public void addHRLine() {

			HTMLString.append("<HR>");
		}


		public void startFont() {

			HTMLString.append("<FONT SIZE=").append(fontSize).append(">");
		}


		public void endFont(){

			HTMLString.append("</FONT>");
		}
		
		public void addImage(String fileName) {

			HTMLString.append("<IMG SRC=\"").append(fileName).append("\" BORDER=0>");
			
		}

		
		public void addLink(String text, String location) {

			HTMLString.append("<A HREF=\"").append(location).append("\">");
			HTMLString.append(text);
			HTMLString.append("</A>");
			}

			
		public void addLinkImage(String fileName, String location) {

			HTMLString.append("<A HREF=\"").append(location).append("\">");
			HTMLString.append("<IMG SRC=\"").append(fileName).append("\" BORDER=0>");
			HTMLString.append("</A>");
			
		}


		
		public void addBold(String text) {

			HTMLString.append("<B>");
			HTMLString.append(text);
			HTMLString.append("</B>");
			
		}
		
		public void addItalic(String text) {

			HTMLString.append("<I>");
			HTMLString.append(text);
			HTMLString.append("</I>");
			
		}
		
		public void addUnder(String text) {

			HTMLString.append("<U>");
			HTMLString.append(text);
			HTMLString.append("</U>");
			
		}

		
		public void endPreformat() {

			HTMLString.append("</PRE>");
			}
			


		public void endHTML() {
			
			HTMLString.append("</BODY>");
			HTMLString.append("</HTML>");
			
		}

			
		
		public String getHTML() {

			
			return HTMLString.toString();
			
		}


		public String getHTML(int predefineLength) {
			
			
			// E.g. 80 becomes 560, and each "PRE width=200" becomes "PRE width=560" in the buffer
			// itself, so later getHTML calls return it too.
			predefineLength *= 7 ;

			int k =0;
			String newPre = "PRE width=" + predefineLength ;
			String OldPre = "PRE width=200" ;
			String tmpStringPre = HTMLString.toString();
			int startFromLength = 0;
			
			while( (k = tmpStringPre.indexOf(OldPre, startFromLength)) != -1) {

				HTMLString.replace(k,k+OldPre.length(), newPre );
				// Reread because the replacement changes the buffer length and offsets.
				tmpStringPre = HTMLString.toString();
				// Resumes after the inserted text, so a new width such as 2000, whose text
				// contains the old one, is not matched again.
				startFromLength = k+newPre.length() ;
			}

					return HTMLString.toString();
			


		}

		


		
}
