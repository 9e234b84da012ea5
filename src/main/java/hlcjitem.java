/**
 * Holds one table-of-contents entry: a title, its text and a heading level, with getTitleText
 * joining title and text by a single space. topNum starts at -1, and no member here changes it.
 */
public class hlcjitem {
    private String Text;
    private String Title;
    private int Level;
    private int topNum = -1;

    public hlcjitem(String bTitle, String bText, int iLevel) {
            Title = bTitle;
            Text = bText;
            Level = iLevel;
    }

    /**
     * Maps the level name by its suffix, and each matching test overwrites Level. A name with no
     * listed suffix leaves Level at 0, so "SECTIONH2" gives 2 and "APPENDIX" gives 0.
     */
    public hlcjitem(String bTitle, String bText, String bLevel) {
            Title = bTitle;
            Text = bText;
            if (bLevel.endsWith("COVER")) Level = 0;
            if (bLevel.endsWith("NOTICES")) Level = 0;
            if (bLevel.endsWith("VNOTICE")) Level = 0;
            if (bLevel.endsWith("TOC")) Level = 0;
            if (bLevel.endsWith("PREFACE")) Level = 0;
            if (bLevel.endsWith("H0")) Level = 0;
            if (bLevel.endsWith("H1")) Level = 1;
            if (bLevel.endsWith("H2")) Level = 2;
            if (bLevel.endsWith("H3")) Level = 3;
            if (bLevel.endsWith("H4")) Level = 4;
            if (bLevel.endsWith("H5")) Level = 5;
            if (bLevel.endsWith("H6")) Level = 6;
    }

    public String getTitleText () {
            return Title+" "+Text;
    }
    public String getText () {
            return Text;
    }
    public String getTitle () {
            return Title;
    }
    public int getLevel () {
            return Level;
    }
    public int getTopNum () {
            return topNum;
    }
}
