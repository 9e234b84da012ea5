public class hlcpdf {
	
	String pdfName;
	/**
	 * Static, so all instances share one result slot, and it has to be read right after the native
	 * call.
	 */
	private static String pdfMetaValue=new String();

	public hlcpdf(String pdfN) {
	    pdfName = new String(pdfN);
	}

	// Native lookup of a metadata key; on success the value is left in pdfMetaValue
	private native int printMetaData(String fileName, String key);

	public String getKeyValue(String key)
	{
	    if(printMetaData(pdfName, key) > 0)
	        return pdfMetaValue;
	    return "";
	}

	/**
	 * Turns a PDF date of the form D:YYYYMMDDHHmmSS into MM/DD/YY HH:mm:SS; values without the D:
	 * prefix give an empty string.
	 */
	public String getDate(String whichDate)
	{
	    // a key that the PDF lacks gives "", not the value of an earlier lookup
	    String date = new String(getKeyValue(whichDate));
	    if(date.toUpperCase().startsWith("D:"))
	    {
	        date = date.substring(2);
	        // the parts after the year may be left out: month and day then count as 01, the time as 00
	        if (date.length() < 14)
	            date = date + "00000101000000".substring(date.length());
	        
	        String year = new String(date.substring(0, 4));
	        String month = new String(date.substring(4, 6));
	        String day = new String(date.substring(6, 8));
	        String seconds = new String(date.substring(8, 10)+":"
	                                    +date.substring(10, 12)+":"
	                                    +date.substring(12, 14));
	        
	        String downgradedDate = new String (month+"/"+day+"/"
	                                            +year.substring(2)+" "+seconds);
	        return downgradedDate;
	    }
	    else
	        return "";
	}
}
